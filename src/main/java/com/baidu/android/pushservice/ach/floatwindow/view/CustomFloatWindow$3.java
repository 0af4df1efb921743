/*
 * Second click listener for a CustomFloatWindow; it forwards the listener and the view to the
 * dispatcher under its own method id.
 */
package com.baidu.android.pushservice.ach.floatwindow.view;

import android.view.View;

import com.baidu.protect.sdk.Aafded03558b395cc447f064d2747086faaf0578a;

class CustomFloatWindow$3 implements View.OnClickListener {
    final CustomFloatWindow this$0;

    public CustomFloatWindow$3(CustomFloatWindow CustomFloatWindow) {
        this.this$0 = CustomFloatWindow;
    }

    @Override
    public void onClick(View view) {
        Aafded03558b395cc447f064d2747086faaf0578a.v(-16098,this,view);
    }
}
