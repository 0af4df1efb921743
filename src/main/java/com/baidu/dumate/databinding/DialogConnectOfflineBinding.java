/*
 * Exposes the dialog's root LinearLayout via getRoot; rootView is public and non-final and is set
 * only by code outside this class.
 */
package com.baidu.dumate.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * 设备连接离线弹窗
 */
public final class DialogConnectOfflineBinding implements ViewBinding {

    @NonNull
    public LinearLayout rootView;

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
