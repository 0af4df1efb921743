/*
 * Exposes the dialog's root LinearLayout through getRoot; the public rootView field receives its
 * value only from outside this class.
 */
package com.baidu.dumate.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * 执行详情弹窗
 */
public final class DialogExecutionDetailBinding implements ViewBinding {

    @NonNull
    public LinearLayout rootView;

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
