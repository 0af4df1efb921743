/*
 * Exposes the picker's root LinearLayout through getRoot; the public rootView field must be set
 * from outside, since nothing here assigns it.
 */
package com.baidu.dumate.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * 文件库选择弹窗
 */
public final class DialogFileLibraryPickerBinding implements ViewBinding {

    @NonNull
    public LinearLayout rootView;

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
