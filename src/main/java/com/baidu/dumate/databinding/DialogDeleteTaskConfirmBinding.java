/*
 * Exposes the dialog's root FrameLayout through getRoot; rootView is public and mutable and
 * receives its value only from outside this class.
 */
package com.baidu.dumate.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * 删除任务确认弹窗
 */
public final class DialogDeleteTaskConfirmBinding implements ViewBinding {

    @NonNull
    public FrameLayout rootView;

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }
}
