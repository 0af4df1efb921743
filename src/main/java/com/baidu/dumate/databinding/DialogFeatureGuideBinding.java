/*
 * Exposes the dialog's root FrameLayout via getRoot; callers must store it in the public rootView
 * field, which this class never sets.
 */
package com.baidu.dumate.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * 功能引导弹窗
 */
public final class DialogFeatureGuideBinding implements ViewBinding {

    @NonNull
    public FrameLayout rootView;

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }
}
