/*
 * Click listener for a RichTextWindow; each click sends the listener and the view to the
 * dispatcher under its own id.
 */
package com.baidu.android.pushservice.ach.floatwindow.view;

import android.view.View;

import com.baidu.protect.sdk.Aafded03558b395cc447f064d2747086faaf0578a;

class RichTextWindow$2 implements View.OnClickListener {
    final RichTextWindow this$0;

    public RichTextWindow$2(RichTextWindow richTextWindow) {
        this.this$0 = richTextWindow;
    }

    @Override
    public void onClick(View view) {
        Aafded03558b395cc447f064d2747086faaf0578a.v(-16075,this,view);
    }
}
