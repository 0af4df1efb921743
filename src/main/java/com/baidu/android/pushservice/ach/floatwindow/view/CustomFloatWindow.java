/*
 * Abstract base for the custom float windows, extending BaseFloatWindow. Instance methods hide,
 * getLayoutParams and setOffset hand this to the runtime dispatcher. Static accessors take a
 * window and return a FloatWindowCallback.
 */
package com.baidu.android.pushservice.ach.floatwindow.view;

import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.baidu.android.pushservice.ach.floatwindow.BaseFloatWindow;
import com.baidu.android.pushservice.ach.floatwindow.FloatWindowCallback;
import com.baidu.protect.sdk.Aafded03558b395cc447f064d2747086faaf0578a;

public abstract class CustomFloatWindow extends BaseFloatWindow {
    /**
     * Protected, so the concrete window subclasses can set and read the icon and root views
     * directly.
     */
    protected ImageView iconView;
    protected View rootView;

    public void hide() {
        Aafded03558b395cc447f064d2747086faaf0578a.v(-16116,this,null);
    }

    @Override
    public WindowManager.LayoutParams getLayoutParams() {
        // Returns the window params cast from the runtime result; a value of another type throws
        // ClassCastException.
        return (WindowManager.LayoutParams) Aafded03558b395cc447f064d2747086faaf0578a.l(-16113,this,null);
    }

    // Static accessors; their bodies run inside the protection runtime.
    public static FloatWindowCallback asTopWindow(CustomFloatWindow cs) {
        // Static, so the dispatcher gets a null receiver and the window only as an argument; the
        // caller must pass a non-null window it owns.
        return  (FloatWindowCallback) Aafded03558b395cc447f064d2747086faaf0578a.l(-16119,null,cs);
    }

    /**
     * Same pattern as asTopWindow, with its own method id, so each accessor can return a different
     * callback for the same window.
     */
    public static FloatWindowCallback asCashWindow(CustomFloatWindow cs){
        return (FloatWindowCallback) Aafded03558b395cc447f064d2747086faaf0578a.l(-16118,null,cs);
    }

    public static FloatWindowCallback asPacketWindow(CustomFloatWindow cs){
        return (FloatWindowCallback) Aafded03558b395cc447f064d2747086faaf0578a.l(-16120,null,cs);
    }

    public static FloatWindowCallback asRichWindow(CustomFloatWindow cs){
        return (FloatWindowCallback) Aafded03558b395cc447f064d2747086faaf0578a.l(-16117,null,cs);
    }

    /**
     * The int goes to the runtime as-is; the inner Runnable also carries an int offset and a view
     * for this class.
     */
    public void setOffset(int drawableOffset) {
        Aafded03558b395cc447f064d2747086faaf0578a.v(-16114,this,drawableOffset);
    }
}
