/*
 * Returns the LinearLayout held in the public, mutable rootView field as the binding root; this
 * class never assigns that field itself.
 */
package com.baidu.dumate.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * 连接设备引导弹窗
 */
public final class DialogConnectGuideBinding implements ViewBinding {

    @NonNull
    public LinearLayout rootView;

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
