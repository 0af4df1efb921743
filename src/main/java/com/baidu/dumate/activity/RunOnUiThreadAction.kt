package com.baidu.dumate.activity

import android.app.Activity

/**
 * Adapts the activity's runOnUiThread API to a Kotlin callback.
 */
internal class RunOnUiThreadAction(
    private val activity: Activity
) : (Runnable) -> Unit {
    /**
     * Runs immediately when already on the UI thread, otherwise posts it.
     */
    override fun invoke(action: Runnable) {
        activity.runOnUiThread(action)
    }
}
