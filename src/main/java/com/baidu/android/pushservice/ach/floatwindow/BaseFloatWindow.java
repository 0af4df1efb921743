/*
 * Shared base for the float-window types. Each subclass constructor shown sets context and then
 * inflates view. The base supplies the FloatWindow methods for layout params, view access,
 * updating, data checks and the listener. It also adds helpers for locale, resource name, the show
 * check, corner radius and content checks. bindData stays abstract, so every concrete type must
 * implement it.
 */
package com.baidu.android.pushservice.ach.floatwindow;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.baidu.protect.sdk.Aafded03558b395cc447f064d2747086faaf0578a;

import java.util.Locale;

public abstract class BaseFloatWindow implements FloatWindow {
    /**
     * Protected, so subclass constructors can assign the inflated view directly.
     */
    protected View view;
    /**
     * Private, so subclasses reach it only through getLayoutParams.
     */
    private WindowManager.LayoutParams layoutParams;
    /**
     * Target for view actions; setListener is the public way to set it.
     */
    protected ViewActionListener listener;
    /**
     * Subclass constructors assign this before inflating, and AdaptiveFloatWindow also assigns it
     * before calling canShow.
     */
    protected Context context;

    private Locale getLocale(Context context) {
        return (Locale) Aafded03558b395cc447f064d2747086faaf0578a.l(-16100, this, context);
    }

    @Override
    public WindowManager.LayoutParams getLayoutParams() {
        return (WindowManager.LayoutParams) Aafded03558b395cc447f064d2747086faaf0578a.l(-16121, this, null);
    }

    @Override
    public View getView() {
        return (View) Aafded03558b395cc447f064d2747086faaf0578a.l(-16126, this, null);
    }

    @Override
    public int updateView(Context context, PushFloatWindowData floatWindowData) {
        return Aafded03558b395cc447f064d2747086faaf0578a.i(-16099, this, context, floatWindowData);
    }

    @Override
    public boolean checkData(PushFloatWindowData data) {
        return Aafded03558b395cc447f064d2747086faaf0578a.z(-16123, this, data);
    }

    @Override
    public void setListener(ViewActionListener viewActionListener) {
        Aafded03558b395cc447f064d2747086faaf0578a.v(-16127, this, viewActionListener);
    }

    public String getResourceName(Context context) {
        return (String) Aafded03558b395cc447f064d2747086faaf0578a.l(-16125, this, context);
    }

    public boolean canShow(Context context) {
        return Aafded03558b395cc447f064d2747086faaf0578a.z(-16124, this, context);
    }

    public void applyCornerRadius(View view, int radius) {
        Aafded03558b395cc447f064d2747086faaf0578a.v(-16128, this, view, radius);
    }

    private int resolveInt(String str, int width, String str2) {
        return Aafded03558b395cc447f064d2747086faaf0578a.i(-16097, this, str, width, str2);
    }

    public boolean hasContent(PushFloatWindowData data) {
        return Aafded03558b395cc447f064d2747086faaf0578a.z(-16122, this, data);
    }
}
