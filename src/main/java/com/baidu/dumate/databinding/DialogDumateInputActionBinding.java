/*
 * Exposes the panel's root LinearLayout through getRoot; the public rootView field must be set
 * from outside, since this class never assigns it.
 */
package com.baidu.dumate.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * 输入框操作面板
 */
public final class DialogDumateInputActionBinding implements ViewBinding {

    @NonNull
    public LinearLayout rootView;

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
