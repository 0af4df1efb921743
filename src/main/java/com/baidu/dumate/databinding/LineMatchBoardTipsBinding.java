/*
 * Backs ViewBinding with a LinearLayout root in a public, reassignable field; getRoot returns the
 * stored reference without inflation or lookup.
 */
package com.baidu.dumate.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class LineMatchBoardTipsBinding implements ViewBinding {
    @NonNull
    public LinearLayout rootView;

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

}
