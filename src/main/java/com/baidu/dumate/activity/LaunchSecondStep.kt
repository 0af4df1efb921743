/*
 * Runs PublishActivity.awaitArtifacts for the activity as one suspending step.
 */
package com.baidu.dumate.activity

internal class LaunchSecondStep(
    private val activity: PublishActivity,
) {
    suspend fun run() {
        PublishActivity.awaitArtifacts(activity)
    }
}
