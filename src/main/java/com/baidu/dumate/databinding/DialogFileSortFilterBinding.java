/*
 * Exposes the dialog's root LinearLayout via getRoot; callers must assign the public rootView
 * field first, as this class never does.
 */
package com.baidu.dumate.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * 文件库排序弹窗
 */
public final class DialogFileSortFilterBinding implements ViewBinding {

    @NonNull
    public LinearLayout rootView;

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
