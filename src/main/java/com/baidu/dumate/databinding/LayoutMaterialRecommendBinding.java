/*
 * Holds a ConstraintLayout root for ViewBinding in a public non-final field; getRoot returns the
 * stored reference without creating or checking views.
 */
package com.baidu.dumate.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class LayoutMaterialRecommendBinding implements ViewBinding {
    @NonNull
    public ConstraintLayout rootView;

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

}
