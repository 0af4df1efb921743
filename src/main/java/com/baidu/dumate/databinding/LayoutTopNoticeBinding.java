/*
 * Exposes an AppPushCornerFrameLayout as the ViewBinding root; the caller fills in the public
 * rootView field, and getRoot returns that instance without inflating anything.
 */
package com.baidu.dumate.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.baidu.tzeditor.view.AppPushCornerFrameLayout;

public final class LayoutTopNoticeBinding implements ViewBinding {
    @NonNull
    public AppPushCornerFrameLayout rootView;

    @Override
    @NonNull
    public AppPushCornerFrameLayout getRoot() {
        return rootView;
    }

}
