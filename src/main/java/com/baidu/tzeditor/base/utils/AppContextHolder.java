package com.baidu.tzeditor.base.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Holds the Application, set once from Application.attachBaseContext, for code that has no context
 * of its own.
 */
public final class AppContextHolder {

    private static Application sApplication;

    private static WeakReference<Activity> sResumedActivity = new WeakReference<>(null);

    private AppContextHolder() {
    }

    public static void init(Application application) {
        sApplication = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                sResumedActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (sResumedActivity.get() == activity) {
                    sResumedActivity.clear();
                }
            }
        });
    }

    /** The activity resumed last and not yet destroyed, or null. */
    static Activity getResumedActivity() {
        return sResumedActivity.get();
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
