/*
 * Returns the public root LinearLayout through getRoot; nothing in this class assigns root, so
 * callers set it first.
 */
package com.baidu.dumate.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ViewSoundEffectCategoryBinding implements ViewBinding {

    @NonNull
    public LinearLayout root;

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }
}
