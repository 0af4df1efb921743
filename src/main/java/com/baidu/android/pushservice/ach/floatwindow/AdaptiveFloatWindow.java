/*
 * Float window whose layout is chosen when it is built: the result of canShow(context) goes
 * through LayoutResolver.resolve to pick the layout resource. Data binding is passed to
 * Aafded03558b395cc447f064d2747086faaf0578a.v.
 */
package com.baidu.android.pushservice.ach.floatwindow;

import android.content.Context;
import android.view.LayoutInflater;

import com.baidu.android.pushservice.manageach.LayoutResolver;
import com.baidu.protect.sdk.Aafded03558b395cc447f064d2747086faaf0578a;

public class AdaptiveFloatWindow extends BaseFloatWindow {
    public AdaptiveFloatWindow(Context context) {
        this.context = context;
        // canShow runs before view is assigned, so at this point only context is set on this
        // window.
        boolean canShow = this.canShow(context);
        // With a null root, the XML layout params of the inflated root are not applied to the
        // view.
        this.view = LayoutInflater.from(context).inflate(LayoutResolver.resolve(canShow), null);
    }

    @Override
    public void bindData(PushFloatWindowData data) {
        Aafded03558b395cc447f064d2747086faaf0578a.v(-16090, this, data);
    }
}
