/*
 * Returns the public root ConstraintLayout from getRoot; this class never sets root, so callers
 * must assign it first.
 */
package com.baidu.dumate.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ViewTableMenuFunBinding implements ViewBinding {


    @NonNull
    public ConstraintLayout root;

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }
}
