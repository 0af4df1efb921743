/*
 * Exposes a toast's root FrameLayout through ViewBinding by returning the public rootFrame field.
 */
package com.baidu.dumate.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ToastViewBinding implements ViewBinding {

    @NonNull
    public FrameLayout rootFrame;

    @Override
    @NonNull
    public FrameLayout getRoot() {
        // Yields null until something assigns rootFrame.
        return rootFrame;
    }
}
