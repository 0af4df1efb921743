/*
 * Process-wide helper that reads device state through KeyguardManager and PowerManager. It offers
 * shouldShow, show for an LwNotificationInfo, and dismiss. The private checks cover keyguard lock,
 * screen on and time expiry. Static methods that take the checker expose its lock check, expiry
 * check and Context to code holding a reference, such as ScreenStateChecker$1, which stores one.
 */
package com.baidu.android.pushservice.ach.screen;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

import com.baidu.android.pushservice.notification.lw.LwNotificationInfo;
import com.baidu.protect.sdk.Aafded03558b395cc447f064d2747086faaf0578a;

public class ScreenStateChecker {

    /**
     * Volatile, so a reference published by one thread is seen fully built by other threads.
     */
    private static volatile ScreenStateChecker instance;
    private Context context;
    private PowerManager powerManager;
    private KeyguardManager keyguardManager;

    /**
     * Private, so instances come only through getInstance(Context). Both system services are
     * looked up once here and kept for the checks: the keyguard service reports lock state and the
     * power service reports whether the screen is interactive.
     */
    private ScreenStateChecker(Context context) {
        this.context = context;
        this.keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        this.powerManager = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
    }

    public static boolean isScreenLocked(ScreenStateChecker screenStateChecker) {
        return Aafded03558b395cc447f064d2747086faaf0578a.z(-16026, null, screenStateChecker);
    }

    private boolean isKeyguardLocked() {
        return Aafded03558b395cc447f064d2747086faaf0578a.z(-16022, this, null);
    }

    private boolean isScreenOn() {
        return Aafded03558b395cc447f064d2747086faaf0578a.z(-16027, this, null);
    }

    /**
     * Takes a long in milliseconds, the same type that hasExpired receives and
     * ScreenStateChecker$1 stores as time.
     */
    private boolean isTimeExpired(long millis) {
        return Aafded03558b395cc447f064d2747086faaf0578a.z(-16031, this, millis);
    }

    public static ScreenStateChecker getInstance(Context context) {
        return (ScreenStateChecker) Aafded03558b395cc447f064d2747086faaf0578a.l(-16032, null, context);
    }

    /**
     * Takes an int timeout, while the expiry checks work on long millisecond values.
     */
    public boolean shouldShow(int timeout) {
        return Aafded03558b395cc447f064d2747086faaf0578a.z(-16023, this, timeout);
    }

    public static boolean hasExpired(ScreenStateChecker screenStateChecker, long time) {
        return Aafded03558b395cc447f064d2747086faaf0578a.z(-16025, null, screenStateChecker, time);
    }

    public static Context getContext(ScreenStateChecker screenStateChecker) {
        return (Context) Aafded03558b395cc447f064d2747086faaf0578a.l(-16028, null, screenStateChecker);
    }

    public void dismiss() {
        Aafded03558b395cc447f064d2747086faaf0578a.v(-16021, this, null);
    }

    public void show(LwNotificationInfo title) {
        Aafded03558b395cc447f064d2747086faaf0578a.v(-16024, this, title);
    }
}
