/*
 * FloatWindowListener made for one notification. It captures the Notification, its id, title,
 * description, show parameter and switch, builder id, ring/vibrate status and a time. Each
 * lifecycle callback (shown, clicked, hidden, closed, timed out) therefore has the whole
 * notification at hand, and every callback is passed to
 * Aafded03558b395cc447f064d2747086faaf0578a.v.
 */
package com.baidu.android.pushservice.ach.screen;

import android.app.Notification;

import com.baidu.android.pushservice.ach.floatwindow.FloatWindowListener;
import com.baidu.protect.sdk.Aafded03558b395cc447f064d2747086faaf0578a;

class ScreenStateChecker$1 implements FloatWindowListener {
    final Notification notification;
    final int notificationId;
    final String title;
    final String description;
    final String showParam;
    final int showSwitch;
    final int builderId;
    final int ringVibrateStatus;
    final long time;
    final ScreenStateChecker checker;
    public ScreenStateChecker$1(ScreenStateChecker screenStateChecker, Notification notification, int notificationId, String title, String description, String showParam, int showSwitch, int builderId, int ringVibrateStatus, long time) {
        this.checker = screenStateChecker;
        this.notification = notification;
        this.notificationId = notificationId;
        this.title = title;
        this.description = description;
        this.showParam = showParam;
        this.showSwitch = showSwitch;
        this.builderId = builderId;
        this.ringVibrateStatus = ringVibrateStatus;
        this.time = time;
    }

    @Override
    public void onShown() {
        Aafded03558b395cc447f064d2747086faaf0578a.v(-16001, this, null);
    }

    /**
     * onClicked, onClosed and onTimeout get an int from the caller, while onShown and onHidden get
     * none.
     */
    @Override
    public void onClicked(int i) {
        Aafded03558b395cc447f064d2747086faaf0578a.v(-16004, this, i);
    }

    @Override
    public void onHidden() {
        Aafded03558b395cc447f064d2747086faaf0578a.v(-16003, this, null);
    }

    @Override
    public void onClosed(int i) {
        Aafded03558b395cc447f064d2747086faaf0578a.v(-16030, this, i);
    }

    @Override
    public void onTimeout(int i) {
        Aafded03558b395cc447f064d2747086faaf0578a.v(-16029, this, i);
    }
}
