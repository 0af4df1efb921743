/*
 * Exposes the dialog's root ConstraintLayout via getRoot; rootView is public and mutable, and this
 * class never assigns it itself.
 */
package com.baidu.dumate.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * 权限申请弹窗
 */
public final class DialogPermissionRequestBinding implements ViewBinding {

    @NonNull
    public ConstraintLayout rootView;

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
