/*
 * Suspends until the given job finishes, handing the wait to PublishActivity.awaitJob.
 */
package com.baidu.dumate.activity

import kotlinx.coroutines.Job

private class AwaitUploadJob(
    private val activity: PublishActivity,
    private val filesAndArtifacts: Job,
) {
    suspend fun run() {
        PublishActivity.awaitJob(activity, filesAndArtifacts)
    }
}
