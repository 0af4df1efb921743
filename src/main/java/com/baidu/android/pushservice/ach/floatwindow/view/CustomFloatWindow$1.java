/*
 * Runnable that captures one CustomFloatWindow, an int offset and a View at construction; run
 * forwards this object to the runtime dispatcher.
 */
package com.baidu.android.pushservice.ach.floatwindow.view;

import android.view.View;

import com.baidu.protect.sdk.Aafded03558b395cc447f064d2747086faaf0578a;

class CustomFloatWindow$1 implements Runnable {
    final CustomFloatWindow this$0;
    final int val$offset;
    final View val$view;

    public CustomFloatWindow$1(CustomFloatWindow CustomFloatWindow, int i, View view) {
        this.this$0 = CustomFloatWindow;
        this.val$offset = i;
        this.val$view = view;
    }

    @Override
    public void run() {
      // Passes only this, so the captured offset and view are its only inputs besides the owning
      // window.
      Aafded03558b395cc447f064d2747086faaf0578a.v(-16104,this,null);
    }
}
