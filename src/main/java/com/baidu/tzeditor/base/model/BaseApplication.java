package com.baidu.tzeditor.base.model;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

/**
 * The app's Application base: keeps the application context for static callers, runs
 * {@link #initApplication} once per process from onCreate, and reports destroyed activities to
 * {@link #activityDestroyed}.
 */
public abstract class BaseApplication extends Application {

    /** The application context; set by the subclass in initApplication. */
    public static Context mContext;

    /** True from process start until the first activity leaves the foreground (a cold start). */
    public static boolean isFirstLaunch = true;

    public static Context getContext() {
        return mContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (mContext == null) {
            mContext = getApplicationContext();
        }
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
                isFirstLaunch = false;
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activityDestroyed(activity);
            }
        });
        initApplication(isMainProcess());
    }

    /** The main process is the one named after the package (before API 28 every process counts). */
    private boolean isMainProcess() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.P || getPackageName().equals(Application.getProcessName());
    }

    /** Process-wide initialisation; {@code isMainProcess} tells the main process from the others. */
    protected abstract void initApplication(boolean isMainProcess);

    /** Called after each activity of this process is destroyed. */
    protected void activityDestroyed(Activity activity) {
    }
}
