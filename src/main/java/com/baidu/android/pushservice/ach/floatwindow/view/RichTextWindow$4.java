/*
 * Fourth click listener for a RichTextWindow; a click forwards the listener and the view to the
 * dispatcher.
 */
package com.baidu.android.pushservice.ach.floatwindow.view;

import android.view.View;

import com.baidu.protect.sdk.Aafded03558b395cc447f064d2747086faaf0578a;

class RichTextWindow$4 implements View.OnClickListener {
    final RichTextWindow this$0;

    public RichTextWindow$4(RichTextWindow richTextWindow) {
        this.this$0 = richTextWindow;
    }

    @Override
    public void onClick(View view) {
       Aafded03558b395cc447f064d2747086faaf0578a.v(-16069,this,view);
    }
}
