/*
 * Exposes the dialog's root LinearLayout through getRoot; rootView is public and non-final and is
 * assigned only from outside this class.
 */
package com.baidu.dumate.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * 发布分类选择弹窗
 */
public final class DialogPublishCategoryBinding implements ViewBinding {

    @NonNull
    public LinearLayout rootView;

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
