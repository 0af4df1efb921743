/*
 * Bottom cash window: the constructor inflates its layout, and bindData hands the data to the
 * runtime dispatcher. Two private lookups return title and action TextViews based on a top-window
 * flag.
 */
package com.baidu.android.pushservice.ach.floatwindow.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.baidu.android.pushservice.R;
import com.baidu.android.pushservice.ach.floatwindow.PushFloatWindowData;
import com.baidu.protect.sdk.Aafded03558b395cc447f064d2747086faaf0578a;

public class BottomCashWindow extends CustomFloatWindow {
    private TextView titleView;
    private TextView amountView;
    private TextView actionView;

    public BottomCashWindow(Context context) {
        this.context = context;
        // Inflated with no parent, so the view exists before bindData runs and has no attached
        // layout params.
        this.view = LayoutInflater.from(context).inflate(R.layout.bd_push_layout_customs_bottom_cash, null);
    }

    /**
     * The runtime result is cast to TextView; any other type throws ClassCastException here.
     */
    private TextView getTitleView(boolean isTopWindow) {
      return (TextView) Aafded03558b395cc447f064d2747086faaf0578a.l(-16080,this,isTopWindow);
    }

    /**
     * Takes the same top-window flag as getTitleView, so the caller picks the variant once for
     * both views.
     */
    private TextView getActionView(boolean isTopWindow) {
      return  (TextView) Aafded03558b395cc447f064d2747086faaf0578a.l(-16079,this,isTopWindow);
    }

    @Override
    public void bindData(PushFloatWindowData data) {
        Aafded03558b395cc447f064d2747086faaf0578a.v(-16074,this,data);
    }
}
