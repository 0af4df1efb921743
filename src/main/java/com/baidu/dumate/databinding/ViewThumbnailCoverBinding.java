/*
 * Returns the public root View from getRoot; this class never sets root, so callers assign it.
 */
package com.baidu.dumate.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ViewThumbnailCoverBinding implements ViewBinding {

    @NonNull
    public View root;

    @Override
    @NonNull
    public View getRoot() {
        return root;
    }
}
