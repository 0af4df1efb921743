/*
 * Exposes the dialog's root LinearLayout through getRoot; nothing in this class sets the public
 * rootView field, so callers assign it first.
 */
package com.baidu.dumate.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * 连接设备弹窗
 */
public final class DialogConnectDeviceBinding implements ViewBinding {

    @NonNull
    public LinearLayout rootView;

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
