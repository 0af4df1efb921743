/*
 * Exposes the dialog's root LinearLayout through getRoot; rootView is public and mutable and is
 * assigned only from outside this class.
 */
package com.baidu.dumate.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * 反馈原因选择弹窗
 */
public final class DialogFeedbackReasonBinding implements ViewBinding {

    @NonNull
    public LinearLayout rootView;

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
