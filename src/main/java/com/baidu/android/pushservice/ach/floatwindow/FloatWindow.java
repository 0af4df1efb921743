/*
 * Contract for every float-window type: expose its view and window layout params, check and bind
 * PushFloatWindowData, update the view for a Context and return an int, and accept a
 * ViewActionListener.
 */
package com.baidu.android.pushservice.ach.floatwindow;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

public interface FloatWindow {
    View getView();
    WindowManager.LayoutParams getLayoutParams();
    boolean checkData(PushFloatWindowData title);
    void bindData(PushFloatWindowData title);
    int updateView(Context context, PushFloatWindowData title);
    void setListener(ViewActionListener title);
}
