/*
 * Keeps one process-wide ConfigManager that returns integers for a Context and a string. Each
 * method body is a call into Aafded03558b395cc447f064d2747086faaf0578a that passes this receiver,
 * or null for the static method, together with the arguments.
 */
package com.baidu.android.pushservice.ach.config;

import android.content.Context;

import com.baidu.protect.sdk.Aafded03558b395cc447f064d2747086faaf0578a;

public class ConfigManager {

    /**
     * Volatile, so a reference published by one thread is seen fully built by other threads.
     */
    private static volatile ConfigManager instance = null;

    /**
     * Private, so callers get an instance only through getInstance.
     */
    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        return (ConfigManager) Aafded03558b395cc447f064d2747086faaf0578a.l(-16007, null, null);
    }

    private int readPref(Context context, String str) {
        return Aafded03558b395cc447f064d2747086faaf0578a.i(-16008, this, context, str);
    }

    public int queryValue(Context context, int value, String str) {
        return Aafded03558b395cc447f064d2747086faaf0578a.i(-16002, this, context, value, str);
    }
}
