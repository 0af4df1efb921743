/*
 * Caches the session list as JSON in shared preferences, then syncs the read-status store to the
 * same session ids.
 */
package com.baidu.dumate.chat.view

import com.baidu.dumate.chat.util.SessionReadStatusStore
import com.baidu.dumate.request.SessionSidebarRepository
import com.baidu.dumate.store.SharedPrefsStore
import com.baidu.tzeditor.base.utils.JsonUtil

internal fun saveSessions(sessions: List<SessionSidebarRepository.TypedSession>) {
    // A failed save is ignored so the read-status sync below still runs.
    runCatching {
        SharedPrefsStore.getInstance().save(
            "dumate_drawer",
            "key_drawer_sessions",
            JsonUtil.toJson(sessions)
        )
    }
    // Read statuses are trimmed to these ids, then each id is passed with its updatedAt for
    // seeding.
    val ids = sessions.map { it.id }.toSet()
    SessionReadStatusStore.retainActive(ids)
    SessionReadStatusStore.seedIfAbsent(
        sessions.map { it.id to it.updatedAt }
    )
}
