/*
 * Suspends until the activity's awaitPermissionResult call returns.
 */
package com.baidu.dumate.activity

class InitialLoadJob(private val activity: DuMateChatActivity) {
    suspend fun run() {
        activity.awaitPermissionResult()
    }
}
