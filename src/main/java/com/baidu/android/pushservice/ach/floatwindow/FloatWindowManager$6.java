/*
 * Runnable that captures the manager, a width, a height and a Context, which are the same inputs
 * setupWindow takes, so a window setup can be deferred. run passes this object to
 * Aafded03558b395cc447f064d2747086faaf0578a.v.
 */
package com.baidu.android.pushservice.ach.floatwindow;

import android.content.Context;

import com.baidu.protect.sdk.Aafded03558b395cc447f064d2747086faaf0578a;

class FloatWindowManager$6 implements Runnable {
    final int width;
    final int height;
    final Context context;
    final FloatWindowManager manager;
    public FloatWindowManager$6(FloatWindowManager floatWindowManager, int width, int height, Context context) {
        this.manager = floatWindowManager;
        this.width = width;
        this.height = height;
        this.context = context;
    }

    @Override
    public void run() {
        Aafded03558b395cc447f064d2747086faaf0578a.v(-16176, this, null);
    }
}
