/*
 * Keeps a list of the app's live activities in the order they were created, fed by lifecycle
 * callbacks on one shared instance. Callers get copies of the list, and can finish one page or
 * every page recorded at that moment.
 */
package app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用内 Activity 栈：按创建顺序记录存活的页面（栈顶在末尾）。
 * 需在 Application 启动时以 registerActivityLifecycleCallbacks 注册 {@link #getInstance()}。
 */
public final class AppManager implements Application.ActivityLifecycleCallbacks {

    private static final AppManager INSTANCE = new AppManager();

    /**
     * Every read and write of this list synchronizes on the list itself, and callers only ever
     * receive copies of it.
     */
    private final List<Activity> activities = new ArrayList<>();

    private AppManager() {
    }

    public static AppManager getInstance() {
        return INSTANCE;
    }

    /** 存活页面的快照，自底向顶。 */
    public static List<Activity> getActivityList() {
        synchronized (INSTANCE.activities) {
            return new ArrayList<>(INSTANCE.activities);
        }
    }

    public void finishActivity(Activity activity) {
        // An activity that is already finishing is skipped, so asking twice for the same page, or
        // for a page that is closing, does not call finish again.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    public void finishAllActivities() {
        // The loop walks a snapshot, so onActivityDestroyed can remove closing pages without
        // changing the list being iterated.
        for (Activity activity : getActivityList()) {
            finishActivity(activity);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        synchronized (activities) {
            activities.add(activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (activities) {
            // An activity that was never recorded leaves the list unchanged.
            activities.remove(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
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
}
