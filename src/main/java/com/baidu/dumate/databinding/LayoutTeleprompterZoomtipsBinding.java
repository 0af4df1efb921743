/*
 * Uses a single TextView as the ViewBinding root; rootView is set from outside this class and
 * getRoot returns it unchanged.
 */
package com.baidu.dumate.databinding;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class LayoutTeleprompterZoomtipsBinding implements ViewBinding {
    @NonNull
    public TextView rootView;

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }

}
