/*
 * Exposes a LinearLayout root through ViewBinding; rootView is public and non-final, set from
 * outside, and getRoot returns its current value.
 */
package com.baidu.tzeditor.debug.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class DjLibDebugDialogDebugInputViewBinding implements ViewBinding {
    @NonNull
    public LinearLayout rootView;

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
