/*
 * Third click listener for a RichTextWindow, forwarding the listener and the clicked view to the
 * runtime dispatcher.
 */
package com.baidu.android.pushservice.ach.floatwindow.view;

import android.view.View;

import com.baidu.protect.sdk.Aafded03558b395cc447f064d2747086faaf0578a;

class RichTextWindow$3 implements View.OnClickListener {
    final RichTextWindow this$0;

    public RichTextWindow$3(RichTextWindow richTextWindow) {
        this.this$0 = richTextWindow;
    }

    @Override
    public void onClick(View view) {
       Aafded03558b395cc447f064d2747086faaf0578a.v(-16070,this,view);
    }
}
