/*
 * Default StyleProvider that returns integer notify style, ringer mode and lockscreen mode for a
 * Context. It also has a static factory, and every body is a call into
 * Aafded03558b395cc447f064d2747086faaf0578a.
 */
package com.baidu.android.pushservice.ach.style;

import android.content.Context;

import com.baidu.protect.sdk.Aafded03558b395cc447f064d2747086faaf0578a;

public class DefaultStyleProvider implements StyleProvider {
    /**
     * Declared to return the StyleProvider interface, so callers don't depend on which provider
     * class they get.
     */
    public static StyleProvider create(Context context) {
        return (StyleProvider) Aafded03558b395cc447f064d2747086faaf0578a.l(-16018, null, context);
    }

    @Override
    public int getNotifyStyle(Context context) {
        return Aafded03558b395cc447f064d2747086faaf0578a.i(-16017, this, context);
    }

    @Override
    public int getRingerMode(Context context) {
        return Aafded03558b395cc447f064d2747086faaf0578a.i(-16020, this, context);
    }

    @Override
    public int getLockscreenMode(Context context) {
        return Aafded03558b395cc447f064d2747086faaf0578a.i(-16019, this, context);
    }
}
