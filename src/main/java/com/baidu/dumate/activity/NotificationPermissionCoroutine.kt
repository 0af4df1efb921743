/*
 * Marks the notification permission as requested in user preferences and logs that the stored
 * value was written.
 */
package com.baidu.dumate.activity

import com.baidu.dumate.store.UserPreferences
import com.baidu.tzeditor.base.utils.AppLogger

/** 记录通知权限的已申请状态 */
private suspend fun DuMateChatActivity.recordNotificationPermissionRequested() {
    val prefs = UserPreferences.getInstance(this)
    prefs.setPermissionRequested(android.Manifest.permission.POST_NOTIFICATIONS)
    AppLogger.i("DuMateChatActivity", "notif-perm: KV written (POST_NOTIFICATIONS requested=true)")
}
