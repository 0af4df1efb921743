/*
 * Outline provider that stores its owning window and a fixed corner radius. The framework calls
 * getOutline whenever the view's outline is needed, and that work is passed with the view and
 * outline to Aafded03558b395cc447f064d2747086faaf0578a.v.
 */
package com.baidu.android.pushservice.ach.floatwindow;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.baidu.protect.sdk.Aafded03558b395cc447f064d2747086faaf0578a;

class BaseFloatWindow$1 extends ViewOutlineProvider {
    final int radius;
    final BaseFloatWindow floatWindow;
    public BaseFloatWindow$1(BaseFloatWindow baseFloatWindow, int radius) {
        this.floatWindow = baseFloatWindow;
        this.radius = radius;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        Aafded03558b395cc447f064d2747086faaf0578a.v(-16101, this, view, outline);
    }
}
