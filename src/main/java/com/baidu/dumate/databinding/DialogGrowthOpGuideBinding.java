/*
 * Exposes the dialog's root ConstraintLayout through getRoot; the public, non-final rootView field
 * must be assigned from outside this class.
 */
package com.baidu.dumate.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * 增长运营引导弹窗
 */
public final class DialogGrowthOpGuideBinding implements ViewBinding {

    @NonNull
    public ConstraintLayout rootView;

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
