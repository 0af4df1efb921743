/*
 * Returns the public root RelativeLayout from getRoot; nothing here assigns root, so callers must
 * set it first.
 */
package com.baidu.dumate.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ViewTeleprompterLayerFirstBinding implements ViewBinding {

    @NonNull
    public RelativeLayout root;

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return root;
    }
}
