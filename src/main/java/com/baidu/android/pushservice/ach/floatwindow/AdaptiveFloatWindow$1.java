/*
 * Click handler tied to one AdaptiveFloatWindow. It keeps that window and passes each click, with
 * this listener and the clicked view, to Aafded03558b395cc447f064d2747086faaf0578a.v.
 */
package com.baidu.android.pushservice.ach.floatwindow;

import android.view.View;

import com.baidu.protect.sdk.Aafded03558b395cc447f064d2747086faaf0578a;

class AdaptiveFloatWindow$1 implements View.OnClickListener {
    final AdaptiveFloatWindow floatWindow;
    public AdaptiveFloatWindow$1(AdaptiveFloatWindow adaptiveFloatWindow) {
        this.floatWindow = adaptiveFloatWindow;
    }

    @Override
    public void onClick(View view) {
        Aafded03558b395cc447f064d2747086faaf0578a.v(-16095, this, view);
    }
}
