/*
 * Caches the drawer session list as JSON in shared preferences, then brings the stored read states
 * in line with it.
 */
package com.baidu.dumate.chat.view

import com.baidu.dumate.chat.util.SessionReadStatusStore
import com.baidu.dumate.request.SessionSidebarRepository
import com.baidu.dumate.store.SharedPrefsStore
import com.baidu.tzeditor.base.utils.JsonUtil
import kotlinx.coroutines.CoroutineScope

class SaveSessionsJob(private val sessions: List<SessionSidebarRepository.TypedSession>) {

    suspend operator fun invoke(scope: CoroutineScope) {
        // Persist the sessions, then prune and seed the read states.
        try {
            // A failed write is swallowed, so the read-state steps below still run.
            SharedPrefsStore.getInstance().put("dumate_drawer", "key_drawer_sessions", JsonUtil.toJson(sessions))
        } catch (_: Throwable) {}
        // Duplicate ids collapse in the set, and an empty session list passes an empty set to
        // retainActive.
        val activeIds = sessions.map { it.id }.toSet()
        SessionReadStatusStore.retainActive(activeIds)
        SessionReadStatusStore.seedIfAbsent(sessions.map { it.id to it.updatedAt })
    }
}
