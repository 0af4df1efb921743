/*
 * Exposes the dialog's root LinearLayout through getRoot; the public rootView field must be set
 * from outside, as this class never assigns it.
 */
package com.baidu.dumate.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * 不喜欢反馈弹窗
 */
public final class DialogDislikeFeedbackBinding implements ViewBinding {

    @NonNull
    public LinearLayout rootView;

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
