/*
 * Returns the public root LinearLayout from getRoot; this class never sets root, so callers must
 * assign it first.
 */
package com.baidu.dumate.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ViewSeekbarTextviewBinding implements ViewBinding {

    /** 根布局 */
    @NonNull
    public LinearLayout root;

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }
}
