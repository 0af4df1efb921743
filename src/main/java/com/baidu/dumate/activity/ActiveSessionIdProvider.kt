/*
 * Returns, on each call, the session id of whichever delegate is active on the activity at that
 * moment, or null.
 */
package com.baidu.dumate.activity

// 返回当前 activeDelegate 的 sessionId
internal class ActiveSessionIdProvider(
    private val activity: DuMateChatActivity
) : Function0<String?> {
    override fun invoke(): String? {
        return activity.activeDelegate.sessionId
    }
}
