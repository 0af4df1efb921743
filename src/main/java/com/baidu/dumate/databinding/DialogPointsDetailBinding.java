/*
 * Exposes the dialog's root LinearLayout via getRoot; callers must assign the public rootView
 * field first, because nothing here does.
 */
package com.baidu.dumate.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * 积分说明弹窗
 */
public final class DialogPointsDetailBinding implements ViewBinding {

    @NonNull
    public LinearLayout rootView;

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
