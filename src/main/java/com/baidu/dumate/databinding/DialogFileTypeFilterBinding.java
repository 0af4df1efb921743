/*
 * Exposes the filter dialog's root LinearLayout through getRoot; the public rootView field is set
 * only by code outside this class.
 */
package com.baidu.dumate.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * 文件库筛选-文件类型
 */
public final class DialogFileTypeFilterBinding implements ViewBinding {

    @NonNull
    public LinearLayout rootView;

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
