/*
 * Exposes the sheet's root FrameLayout through getRoot; the public rootView field must be set from
 * outside before that call.
 */
package com.baidu.dumate.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * 权限授权弹窗
 */
public final class DialogPermissionSheetBinding implements ViewBinding {

    @NonNull
    public FrameLayout rootView;

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }
}
