/*
 * Click listener bound to a CustomFloatWindow; each click forwards the listener and the clicked
 * view to the runtime dispatcher.
 */
package com.baidu.android.pushservice.ach.floatwindow.view;

import android.view.View;

import com.baidu.protect.sdk.Aafded03558b395cc447f064d2747086faaf0578a;

class CustomFloatWindow$2 implements View.OnClickListener {
    final CustomFloatWindow this$0;

    public CustomFloatWindow$2(CustomFloatWindow CustomFloatWindow) {
        this.this$0 = CustomFloatWindow;
    }

    @Override
    public void onClick(View view) {
       Aafded03558b395cc447f064d2747086faaf0578a.v(-16103,this,view);
    }
}
