/*
 * Exposes the dialog's root ConstraintLayout through getRoot; the public rootView field receives
 * its value only from code outside this class.
 */
package com.baidu.dumate.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * 新用户福利弹窗
 */
public final class DialogNewUserBenefitBinding implements ViewBinding {

    @NonNull
    public ConstraintLayout rootView;

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
