/*
 * Base touch listener for float windows: onTouch hands the view and event to the runtime
 * dispatcher and returns its boolean. Subclasses must supply onDismiss, and they pass a Context to
 * the constructor.
 */
package com.baidu.android.pushservice.ach.floatwindow;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.protect.sdk.Aafded03558b395cc447f064d2747086faaf0578a;

public abstract class FloatWindowTouchListener implements View.OnTouchListener {
    private Context context;
    private float downX;
    private boolean moved = false;

    /**
     * Takes no arguments, so a subclass must act on its own state when it is called.
     */
    public abstract void onDismiss();

    // Body runs inside the protection runtime, keyed by the method id.
    @Override
    public boolean onTouch(View view, MotionEvent event) {
      // A true result marks the touch as consumed, so later events of the same gesture keep coming
      // to this listener; false lets the view handle it.
      return Aafded03558b395cc447f064d2747086faaf0578a.z(-16174,this,view,event);
    }

    public FloatWindowTouchListener(Context context) {
        this.context = context;
    }
}
