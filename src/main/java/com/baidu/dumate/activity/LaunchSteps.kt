/*
 * coroutineScope returns only after its block and any coroutines started in it finish, so
 * refreshCoverLayout follows setup.
 */
package com.baidu.dumate.activity

import kotlinx.coroutines.coroutineScope

/** launchSetupSteps：在 coroutineScope 中执行初始化，完成后 refreshCoverLayout。 */
internal suspend fun launchSteps(activity: PublishActivity) {
    coroutineScope {
        launchSetupCoroutine(activity)
    }
    refreshCoverLayout(activity)
}
