/*
 * Exposes the dialog's root LinearLayout through getRoot; the public rootView field must be set
 * from outside, since this class never assigns it.
 */
package com.baidu.dumate.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * 选择创作内容弹窗
 */
public final class DialogChooseArtifactBinding implements ViewBinding {

    @NonNull
    public LinearLayout rootView;

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
