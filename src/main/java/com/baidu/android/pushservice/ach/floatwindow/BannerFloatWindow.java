/*
 * Banner float window inflated from bd_push_notification_banner_packet_arrived. It overrides the
 * base layout params, data binding and data check, and declares eight view fields for images,
 * texts, icons, a button and a time.
 */
package com.baidu.android.pushservice.ach.floatwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.android.pushservice.R;
import com.baidu.protect.sdk.Aafded03558b395cc447f064d2747086faaf0578a;

public class BannerFloatWindow extends BaseFloatWindow {
    private ImageView bigImgView;
    private TextView titleView;
    private TextView descriptionView;
    private ImageView smallIconView;
    private TextView subTitleView;
    private TextView buttonView;
    private TextView timeView;
    private ImageView rightIconView;

    public BannerFloatWindow(Context context) {
        this.context = context;
        // With a null root, the root's XML layout params are not applied to the inflated view.
        this.view = LayoutInflater.from(context).inflate(R.layout.bd_push_notification_banner_packet_arrived, null);
    }

    /**
     * Overrides the base version, so this window type supplies its own window params instead of
     * the shared ones.
     */
    @Override
    public WindowManager.LayoutParams getLayoutParams() {
        return (WindowManager.LayoutParams) Aafded03558b395cc447f064d2747086faaf0578a.l(-16092, this, null);
    }

    @Override
    public void bindData(PushFloatWindowData data) {
        Aafded03558b395cc447f064d2747086faaf0578a.v(-16086, this, data);
    }

    /**
     * Overridden, so banner data is checked by its own rule rather than the base checkData.
     */
    @Override
    public boolean checkData(PushFloatWindowData data) {
        return Aafded03558b395cc447f064d2747086faaf0578a.z(-16091, this, data);
    }
}
