/*
 * Exposes the dialog's root FrameLayout through getRoot; the public rootView field must be set
 * from outside, since this class never assigns it.
 */
package com.baidu.dumate.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * 隐私协议弹窗
 */
public final class DialogPrivacyAgreementBinding implements ViewBinding {

    @NonNull
    public FrameLayout rootView;

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }
}
