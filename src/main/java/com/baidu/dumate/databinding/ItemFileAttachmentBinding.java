/*
 * Holds one FrameLayout as the complete binding. The public, non-final rootView field is what
 * getRoot hands back to callers.
 */
package com.baidu.dumate.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ItemFileAttachmentBinding implements ViewBinding {
    @NonNull
    public FrameLayout rootView;

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public FrameLayout getRoot() {
        return this.rootView;
    }
}
