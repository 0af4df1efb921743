/*
 * Returns the public root ConstraintLayout through getRoot; nothing in this class assigns root, so
 * callers must set it first.
 */
package com.baidu.dumate.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ViewTableMenuItemBinding implements ViewBinding {


    @NonNull
    public ConstraintLayout root;

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }
}
