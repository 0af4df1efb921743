/*
 * Exposes a LinearLayout through ViewBinding; the caller sets rootView, and getRoot returns that
 * reference without inflating or finding any views.
 */
package com.baidu.dumate.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class LoadNoDataFlowBinding implements ViewBinding {
    @NonNull
    public LinearLayout rootView;

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

}
