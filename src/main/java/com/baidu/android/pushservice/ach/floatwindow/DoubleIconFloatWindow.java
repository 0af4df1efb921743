/*
 * Float window with two icons, inflated from bd_push_notification_double_icon. It fills the
 * BaseFloatWindow view from context, and data binding is passed to
 * Aafded03558b395cc447f064d2747086faaf0578a.v.
 */
package com.baidu.android.pushservice.ach.floatwindow;

import android.content.Context;
import android.view.LayoutInflater;

import com.baidu.android.pushservice.R;
import com.baidu.protect.sdk.Aafded03558b395cc447f064d2747086faaf0578a;

public class DoubleIconFloatWindow extends BaseFloatWindow {
    public static final String TAG = "g";

    public DoubleIconFloatWindow(Context context) {
        this.context = context;
        // With a null root, the root's XML layout params are not applied to the inflated view.
        this.view = LayoutInflater.from(context).inflate(R.layout.bd_push_notification_double_icon, null);
    }

    @Override
    public void bindData(PushFloatWindowData data) {
        Aafded03558b395cc447f064d2747086faaf0578a.v(-16088, this, data);
    }
}
