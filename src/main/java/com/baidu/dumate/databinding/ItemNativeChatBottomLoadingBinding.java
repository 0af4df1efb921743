/*
 * Exposes a bottom-loading chat item's root LinearLayout through ViewBinding by returning the
 * public rootLayout field.
 */
package com.baidu.dumate.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ItemNativeChatBottomLoadingBinding implements
    ViewBinding {

    /**
     * Public and non-final, so any holder of the binding can replace the returned root.
     */
    @NonNull
    public LinearLayout rootLayout;

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootLayout;
    }
}
