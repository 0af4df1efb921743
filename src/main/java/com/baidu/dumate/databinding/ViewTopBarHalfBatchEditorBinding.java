/*
 * Returns the public root LinearLayout from getRoot; nothing in this class assigns root, so
 * callers must set it first.
 */
package com.baidu.dumate.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ViewTopBarHalfBatchEditorBinding implements ViewBinding {


    @NonNull
    public LinearLayout root;

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }
}
