package watcher

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log

/**
 * Logs each activity's lifecycle steps, so the order in which pages opened and closed can be read
 * back from the log.
 */
class ActivityWatcher : Application.ActivityLifecycleCallbacks {

    private fun log(activity: Activity, step: String) {
        Log.d(TAG, "${activity.javaClass.simpleName} $step")
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = log(activity, "created")

    override fun onActivityStarted(activity: Activity) = log(activity, "started")

    override fun onActivityResumed(activity: Activity) = log(activity, "resumed")

    override fun onActivityPaused(activity: Activity) = log(activity, "paused")

    override fun onActivityStopped(activity: Activity) = log(activity, "stopped")

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) = log(activity, "destroyed")

    companion object {
        private const val TAG = "ActivityWatcher"
    }
}
