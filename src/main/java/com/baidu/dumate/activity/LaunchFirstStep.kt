/*
 * Runs PublishActivity.awaitAutoCovers for the activity as one suspending step.
 */
package com.baidu.dumate.activity

internal class LaunchFirstStep(
    private val activity: PublishActivity,
) {
    suspend fun run() {
        PublishActivity.awaitAutoCovers(activity)
    }
}
