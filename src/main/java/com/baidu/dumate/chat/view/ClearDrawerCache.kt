/*
 * Clears the drawer's persisted data: five keys in the dumate_drawer prefs group, then read status
 * and pinned sessions.
 */
package com.baidu.dumate.chat.view

import com.baidu.dumate.chat.util.PinnedSessionStore
import com.baidu.dumate.chat.util.SessionReadStatusStore
import com.baidu.dumate.store.SharedPrefsStore

internal suspend fun clearDrawerCacheOnly() {
    // Prefs failures are swallowed, so the read-status and pin stores still get cleared.
    runCatching {
        val store = SharedPrefsStore.getInstance()
        store.remove("dumate_drawer", "key_drawer_sessions")
        store.remove("dumate_drawer", "key_drawer_quota")
        store.remove("dumate_drawer", "key_drawer_display_name")
        store.remove("dumate_drawer", "key_drawer_avatar")
        store.remove("dumate_drawer", "key_device_list")
    }
    SessionReadStatusStore.clearAll()
    PinnedSessionStore.clearPinned()
}
