/*
 * Exposes a bottom sheet's root LinearLayout through ViewBinding, with getRoot returning the
 * public rootLayout field unchanged.
 */
package com.baidu.dumate.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class MiaodaOperationBottomSheetBinding implements
    ViewBinding {

    @NonNull
    public LinearLayout rootLayout;

    @Override
    @NonNull
    public LinearLayout getRoot() {
        // The covariant LinearLayout return type lets callers skip casting the ViewBinding's View.
        return rootLayout;
    }
}
