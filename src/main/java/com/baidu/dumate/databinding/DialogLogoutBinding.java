/*
 * Exposes the dialog's root LinearLayout through getRoot; callers must store it in the public
 * rootView field, which nothing here sets.
 */
package com.baidu.dumate.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * 退出登录弹窗
 */
public final class DialogLogoutBinding implements ViewBinding {

    @NonNull
    public LinearLayout rootView;

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
