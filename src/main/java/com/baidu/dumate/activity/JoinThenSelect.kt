/*
 * Waits for the files job, reads the selected cover IDs, then fetches titles for the artifacts
 * matching them.
 */
package com.baidu.dumate.activity

import kotlinx.coroutines.Job

/** launchPickedThenSelect：等 filesAndArtifacts join → getSelectedCoverIds → selectArtifactTitles。 */
internal suspend fun joinThenSelect(filesAndArtifacts: Job, activity: PublishActivity) {
    filesAndArtifacts.join()
    val picked = getSelectedCoverIds(activity)
    selectArtifactTitles(activity, picked)
}
