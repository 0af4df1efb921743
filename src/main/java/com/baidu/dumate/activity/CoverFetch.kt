package com.baidu.dumate.activity

/** launchCoverFetch 协程：等 awaitCoverFetch 完成后 refreshCoverLayout。 */
internal suspend fun coverFetch(activity: PublishActivity) {
    awaitCoverFetch(activity)
    // Runs only if awaitCoverFetch returns normally.
    refreshCoverLayout(activity)
}
