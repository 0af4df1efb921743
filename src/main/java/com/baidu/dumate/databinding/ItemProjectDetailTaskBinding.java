/*
 * Keeps a ConstraintLayout as the task item's root. getRoot returns the current value of the
 * public, non-final rootView field.
 */
package com.baidu.dumate.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ItemProjectDetailTaskBinding implements ViewBinding {
    @NonNull
    public ConstraintLayout rootView;

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
