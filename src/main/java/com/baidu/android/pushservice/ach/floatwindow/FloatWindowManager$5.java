/*
 * Touch listener built on FloatWindowTouchListener with a Context. It keeps the manager so that
 * its onDismiss override, declared by the base class, can act on it through
 * Aafded03558b395cc447f064d2747086faaf0578a.v.
 */
package com.baidu.android.pushservice.ach.floatwindow;

import android.content.Context;

import com.baidu.protect.sdk.Aafded03558b395cc447f064d2747086faaf0578a;

class FloatWindowManager$5 extends FloatWindowTouchListener {
    final FloatWindowManager manager;
    public FloatWindowManager$5(FloatWindowManager floatWindowManager, Context context) {
        super(context);
        this.manager = floatWindowManager;
    }

    @Override
    public void onDismiss() {
        Aafded03558b395cc447f064d2747086faaf0578a.v(-16173, this, null);
    }
}
