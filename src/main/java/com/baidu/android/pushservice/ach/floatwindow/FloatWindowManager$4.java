/*
 * View action listener made for one style value. It keeps the manager and that style so click and
 * close handling can use both. Each callback passes the view to
 * Aafded03558b395cc447f064d2747086faaf0578a.v.
 */
package com.baidu.android.pushservice.ach.floatwindow;

import android.view.View;

import com.baidu.protect.sdk.Aafded03558b395cc447f064d2747086faaf0578a;

class FloatWindowManager$4 implements ViewActionListener {
    final int style;
    final FloatWindowManager manager;
    public FloatWindowManager$4(FloatWindowManager floatWindowManager, int style) {
        this.manager = floatWindowManager;
        this.style = style;
    }

    @Override
    public void onClick(View view) {
        Aafded03558b395cc447f064d2747086faaf0578a.v(-16084, this, view);
    }

    @Override
    public void onClose(View view) {
        Aafded03558b395cc447f064d2747086faaf0578a.v(-16083, this, view);
    }
}
