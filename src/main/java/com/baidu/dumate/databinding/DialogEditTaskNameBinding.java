/*
 * Exposes the dialog's root FrameLayout through getRoot; the public rootView field must be set
 * from outside before that call.
 */
package com.baidu.dumate.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * 编辑任务名称弹窗
 */
public final class DialogEditTaskNameBinding implements ViewBinding {

    @NonNull
    public FrameLayout rootView;

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }
}
