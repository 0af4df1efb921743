/*
 * Exposes a RelativeLayout root through ViewBinding; rootView is a public, non-final field, and
 * getRoot returns whatever it currently holds.
 */
package com.baidu.tzeditor.debug.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class DebugActivityTtvBinding implements ViewBinding {
    @NonNull
    public RelativeLayout rootView;

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }
}
