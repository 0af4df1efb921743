/*
 * Calls syncCoverState only after the files job completes; join does not rethrow that job's
 * failure.
 */
package com.baidu.dumate.activity

import kotlinx.coroutines.Job

/** launchFilesThenSync：等 filesAndArtifacts join → syncCoverState。 */
internal suspend fun awaitFilesThenSync(filesAndArtifacts: Job, activity: PublishActivity) {
    filesAndArtifacts.join()
    syncCoverState(activity)
}
