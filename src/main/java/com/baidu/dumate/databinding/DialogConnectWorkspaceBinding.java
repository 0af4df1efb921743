/*
 * Exposes the dialog's root LinearLayout through getRoot; the public rootView field must be
 * assigned from outside before that call.
 */
package com.baidu.dumate.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * 连接工作区弹窗
 */
public final class DialogConnectWorkspaceBinding implements ViewBinding {

    @NonNull
    public LinearLayout rootView;

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
