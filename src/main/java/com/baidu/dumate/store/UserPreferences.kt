package com.baidu.dumate.store

import android.content.Context
import com.baidu.dumate.store.PreferencesKeys
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.first

class UserPreferences(private val context: Context) {

    companion object {
        private val usePrivacyPolicyKey = PreferencesKeys.booleanKey("use_privacy_policy")
        /**
         * The key name embeds the argument, so each permission name gets its own entry; for
         * example, "CAMERA" maps to requested_CAMERA.
         */
        private fun requestedKey(permissionName: String) =
            PreferencesKeys.booleanKey("requested_$permissionName")

        private fun todoProgressKey(sessionId: String) =
            PreferencesKeys.stringKey("todo_progress_$sessionId")

        private val nativeChatStatusBarVisibleKey = PreferencesKeys.booleanKey("native_chat_status_bar_visible")
        private val scheduleNotificationGuideShownAtKey = PreferencesKeys.longKey("schedule_notification_guide_shown_at")

        @Volatile
        private var INSTANCE: UserPreferences? = null

        /**
         * Double-checked locking: the volatile read skips the lock once the instance is set, and
         * the recheck inside synchronized stops two threads from creating two instances. The
         * application context is kept so that no Activity is held.
         */
        fun getInstance(context: Context): UserPreferences {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: UserPreferences(context.applicationContext).also { INSTANCE = it }
            }
        }
    }

    /* Request permission */
    suspend fun isRequested(permissionName: String): Boolean {
        // first() suspends until DataStore has loaded the file and then returns that snapshot; a
        // missing key reads as false, so a permission never marked counts as not requested.
        val preferences = context.dataStore.data.first()
        return preferences[requestedKey(permissionName)] ?: false
    }

    suspend fun setPermissionRequested(permissionName: String) {
        context.dataStore.edit { pref ->
            pref[requestedKey(permissionName)] = true
        }
    }

    suspend fun getTodoProgress(sessionId: String): String? {
        val preferences = context.dataStore.data.first()
        // Returns null when no progress has been saved for this session id.
        return preferences[todoProgressKey(sessionId)]
    }

    suspend fun setTodoProgress(sessionId: String, json: String) {
        context.dataStore.edit { pref ->
            pref[todoProgressKey(sessionId)] = json
        }
    }

    // 获取native chat状态栏可见性
    suspend fun isNativeChatStatusBarVisible(): Boolean {
        val preferences = context.dataStore.data.first()
        return preferences[nativeChatStatusBarVisibleKey] ?: false
    }

    // 设置native chat状态栏可见性
    suspend fun setNativeChatStatusBarVisible(visible: Boolean) {
        context.dataStore.edit { pref ->
            pref[nativeChatStatusBarVisibleKey] = visible
        }
    }

    /**
     * 获取日程通知开关引导弹窗最近一次展示时间（毫秒）。
     * 0 代表从未展示过。
     */
    suspend fun getScheduleNotificationGuideShownAt(): Long {
        val preferences = context.dataStore.data.first()
        // A missing key reads as 0, which matches the documented never-shown value.
        return preferences[scheduleNotificationGuideShownAtKey] ?: 0L
    }

    /**
     * 记录日程通知开关引导弹窗的展示时间（毫秒）。
     */
    suspend fun setScheduleNotificationGuideShownAt(timeMs: Long) {
        context.dataStore.edit { pref ->
            pref[scheduleNotificationGuideShownAtKey] = timeMs
        }
    }
}
