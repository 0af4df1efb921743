/*
 * Click listener bound to a RichTextWindow; each click forwards the listener and the view to the
 * runtime dispatcher.
 */
package com.baidu.android.pushservice.ach.floatwindow.view;

import android.view.View;

import com.baidu.protect.sdk.Aafded03558b395cc447f064d2747086faaf0578a;

class RichTextWindow$1 implements View.OnClickListener {
    final RichTextWindow this$0;

    public RichTextWindow$1(RichTextWindow richTextWindow) {
        this.this$0 = richTextWindow;
    }

    @Override
    public void onClick(View view) {
       Aafded03558b395cc447f064d2747086faaf0578a.v(-16076,this,view);
    }
}
