/*
 * Implements ViewBinding over a RelativeLayout root; rootView is public and reassignable, and
 * getRoot returns whatever reference it holds at call time.
 */
package com.baidu.dumate.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class MrPlayingAnimationBinding implements ViewBinding {
    @NonNull
    public RelativeLayout rootView;

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

}
