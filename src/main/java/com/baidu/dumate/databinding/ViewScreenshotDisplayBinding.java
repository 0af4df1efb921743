/*
 * Returns the public root RelativeLayout from getRoot; this class never sets root, so callers must
 * assign it first.
 */
package com.baidu.dumate.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ViewScreenshotDisplayBinding implements ViewBinding {

    @NonNull
    public RelativeLayout root;

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return root;
    }
}
