/*
 * Returns the public root FrameLayout from getRoot; this class never sets root, so callers must
 * assign it first.
 */
package com.baidu.dumate.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ViewTeleprompterLayerContainerBinding implements ViewBinding {

    @NonNull
    public FrameLayout root;

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return root;
    }
}
