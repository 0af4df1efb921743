/*
 * Click handler tied to one BannerFloatWindow. It keeps that window and passes each click, with
 * the view, to Aafded03558b395cc447f064d2747086faaf0578a.v.
 */
package com.baidu.android.pushservice.ach.floatwindow;

import android.view.View;

import com.baidu.protect.sdk.Aafded03558b395cc447f064d2747086faaf0578a;

class BannerFloatWindow$1 implements View.OnClickListener {
    final BannerFloatWindow floatWindow;
    public BannerFloatWindow$1(BannerFloatWindow bannerFloatWindow) {
        this.floatWindow = bannerFloatWindow;
    }

    @Override
    public void onClick(View view) {
        Aafded03558b395cc447f064d2747086faaf0578a.v(-16089, this, view);
    }
}
