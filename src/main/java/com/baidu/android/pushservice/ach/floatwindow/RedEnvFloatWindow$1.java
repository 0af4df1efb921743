/*
 * Click listener tied to one RedEnvFloatWindow; each click forwards this listener and the clicked
 * view to the runtime dispatcher.
 */
package com.baidu.android.pushservice.ach.floatwindow;

import android.view.View;

import com.baidu.protect.sdk.Aafded03558b395cc447f064d2747086faaf0578a;

class RedEnvFloatWindow$1 implements View.OnClickListener {
    /**
     * Owning window, set once in the constructor.
     */
    final RedEnvFloatWindow this$0;

    public RedEnvFloatWindow$1(RedEnvFloatWindow redEnvFloatWindow) {
        this.this$0 = redEnvFloatWindow;
    }

    @Override
    public void onClick(View view) {
        Aafded03558b395cc447f064d2747086faaf0578a.v(-16142, this, view);
    }
}
