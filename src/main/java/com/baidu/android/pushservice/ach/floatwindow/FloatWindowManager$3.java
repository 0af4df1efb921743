/*
 * Runnable that captures the manager and the same inputs showInternal takes: context, data,
 * window, timeout, force flag and listener. One show request can therefore run later on whatever
 * thread the runnable is posted to. run passes this object to
 * Aafded03558b395cc447f064d2747086faaf0578a.v.
 */
package com.baidu.android.pushservice.ach.floatwindow;

import android.content.Context;

import com.baidu.protect.sdk.Aafded03558b395cc447f064d2747086faaf0578a;

class FloatWindowManager$3 implements Runnable {
    final FloatWindow floatWindow;
    final long timeout;
    final boolean force;
    final Context context;
    final PushFloatWindowData data;
    final FloatWindowListener listener;
    final FloatWindowManager manager;
    public FloatWindowManager$3(FloatWindowManager floatWindowManager, Context context, PushFloatWindowData floatWindowData, FloatWindow floatWindow, long timeout, boolean force, FloatWindowListener floatWindowListener) {
        this.manager = floatWindowManager;
        this.context = context;
        this.data = floatWindowData;
        this.floatWindow = floatWindow;
        this.timeout = timeout;
        this.force = force;
        this.listener = floatWindowListener;
    }

    @Override
    public void run() {
        Aafded03558b395cc447f064d2747086faaf0578a.v(-16081, this, null);
    }
}
