/*
 * Exposes the dialog's root ConstraintLayout through getRoot; the public rootView field is
 * assigned only by code outside this class.
 */
package com.baidu.dumate.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * 加载中弹窗
 */
public final class DialogDumateLoadingBinding implements ViewBinding {

    @NonNull
    public ConstraintLayout rootView;

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
