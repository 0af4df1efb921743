/*
 * Wraps a RelativeLayout root for ViewBinding; rootView is public and set externally, and getRoot
 * returns whatever reference it currently holds.
 */
package com.baidu.dumate.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class LayoutTtvEmptyTipsBinding implements ViewBinding {
    @NonNull
    public RelativeLayout rootView;

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

}
