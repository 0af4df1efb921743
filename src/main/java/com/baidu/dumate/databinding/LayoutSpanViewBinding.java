/*
 * Returns a plain View as the ViewBinding root from the public rootView field, which code outside
 * this class is expected to assign.
 */
package com.baidu.dumate.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class LayoutSpanViewBinding implements ViewBinding {
    @NonNull
    public View rootView;

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

}
