/*
 * Exposes the dialog's root RelativeLayout via getRoot; the public rootView field must be set from
 * outside, since this class never assigns it.
 */
package com.baidu.dumate.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * 输入框展开弹窗
 */
public final class DialogInputExpandBinding implements ViewBinding {

    @NonNull
    public RelativeLayout rootView;

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }
}
