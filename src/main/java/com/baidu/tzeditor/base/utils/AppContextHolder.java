package com.baidu.tzeditor.base.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Holds the Application, set once from Application.attachBaseContext, for code that has no context
 * of its own.
 */
public final class AppContextHolder {

    private static Application sApplication;

    private AppContextHolder() {
    }

    public static void init(Application application) {
        sApplication = application;
    }

    public static Application getContext() {
        return sApplication;
    }

    public static Application getInstance() {
        return sApplication;
    }

    /** The Activity that {@code context} is or wraps, or null when it wraps none. */
    public static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** The notification small icon: the app's own icon. */
    public static int getSmallIconId(Context context) {
        return context.getApplicationInfo().icon;
    }
}
