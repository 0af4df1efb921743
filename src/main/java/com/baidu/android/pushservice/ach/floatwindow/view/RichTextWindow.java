/*
 * Rich-text custom float window: the constructor inflates its layout, and bindData hands the data
 * to the runtime dispatcher. Eight static accessors each take a window and return a
 * FloatWindowCallback, each under its own method id. The window is passed only as an argument, so
 * every accessor gets the same instance from its caller. Four click listeners in this package are
 * bound to a window of this class.
 */
package com.baidu.android.pushservice.ach.floatwindow.view;

import android.content.Context;
import android.view.LayoutInflater;

import com.baidu.android.pushservice.R;
import com.baidu.android.pushservice.ach.floatwindow.FloatWindowCallback;
import com.baidu.android.pushservice.ach.floatwindow.PushFloatWindowData;
import com.baidu.protect.sdk.Aafded03558b395cc447f064d2747086faaf0578a;

public class RichTextWindow extends CustomFloatWindow {


    public RichTextWindow(Context context){
        this.context = context;
        // The view is inflated here, before bindData, so binding always has a view to fill; with a
        // null parent, the root's layout_ attributes do not apply.
        this.view = LayoutInflater.from(context).inflate(R.layout.bd_push_layout_customs_buttom_rich_text,null);
    }

    @Override
    public void bindData(PushFloatWindowData data) {
       // Only the data object and this go to the dispatcher; a null data value is passed through
       // unchanged.
       Aafded03558b395cc447f064d2747086faaf0578a.v(-16096,this,data);
    }


    /**
     * Static, with a null receiver, so the window argument is the only instance the runtime sees;
     * the result is cast to FloatWindowCallback.
     */
    public static FloatWindowCallback getHeaderView(RichTextWindow richTextWindow) {
        return (FloatWindowCallback) Aafded03558b395cc447f064d2747086faaf0578a.l(-16094,null,richTextWindow);
    }


    /**
     * Same shape as getHeaderView, under a different method id, so the two can return different
     * callbacks for one window.
     */
    public static FloatWindowCallback getFooterView(RichTextWindow richTextWindow) {
        return (FloatWindowCallback) Aafded03558b395cc447f064d2747086faaf0578a.l(-16093,null,richTextWindow);

    }

    /**
     * Like the other static getters, it throws ClassCastException if the runtime returns a
     * non-callback object.
     */
    public static FloatWindowCallback getBottomView(RichTextWindow richTextWindow) {
      return (FloatWindowCallback) Aafded03558b395cc447f064d2747086faaf0578a.l(-16065,null,richTextWindow);
    }

    /**
     * Takes the window explicitly, like the other seven getters.
     */
    public static FloatWindowCallback getButtonView(RichTextWindow richTextWindow) {
        return (FloatWindowCallback) Aafded03558b395cc447f064d2747086faaf0578a.l(-16067,null,richTextWindow);
    }

    /**
     * Returns a callback for the given window, dispatched under its own id.
     */
    public static FloatWindowCallback getIconView(RichTextWindow richTextWindow) {
        return (FloatWindowCallback) Aafded03558b395cc447f064d2747086faaf0578a.l(-16068,null,richTextWindow);

    }

    /**
     * Static getter with the same pattern; the caller supplies the window.
     */
    public static FloatWindowCallback getTopView(RichTextWindow richTextWindow) {
       return (FloatWindowCallback) Aafded03558b395cc447f064d2747086faaf0578a.l(-16066,null,richTextWindow);

    }


    /**
     * Callback accessor for the given window, cast from the runtime result.
     */
    public static FloatWindowCallback getPacketView(RichTextWindow richTextWindow) {
        return (FloatWindowCallback) Aafded03558b395cc447f064d2747086faaf0578a.l(-16071,null,richTextWindow);

    }

    /**
     * Takes the window as an argument and returns its result cast to FloatWindowCallback.
     */
    public static FloatWindowCallback getCashView(RichTextWindow richTextWindow) {
        return (FloatWindowCallback) Aafded03558b395cc447f064d2747086faaf0578a.l(-16072,null,richTextWindow);

    }
}
