package com.baidu.dumate.activity

import com.baidu.dumate.request.MomentPrefetchCache
import com.baidu.dumate.request.DiagnosticLogger
import com.baidu.dumate.request.SkillPrefetchCache

/**
 * Awaits the session's cached messages and forwards only those whose `info.id` is one of
 * [messageIds].
 *
 * No cache, or none of the given messages found in it → nothing is sent.
 */
internal class SessionMessageForwarder(
    private val sessionId: String,
    private val messageIds: List<String>
) {
    suspend fun forward() {
        // No cached messages for the session returns here, before any filtering or prefetch.
        val all = SkillPrefetchCache.awaitPrefill(sessionId) ?: return
        val idSet = messageIds.toSet()
        val selected = all.filter { m ->
            val mid = m.get("info")?.takeIf { it.isJsonObject }?.asJsonObject
                ?.get("id")?.asString.orEmpty()
            // The result keeps the cache's order, not the order of messageIds; duplicate ids in
            // messageIds add nothing.
            mid in idSet
        }
        // Nothing prefetched when no cached message matches.
        if (selected.isEmpty()) return
        MomentPrefetchCache.prefetch(
            sessionId,
            DiagnosticLogger.buildContent(sessionId, selected),
            "vertical"
        )
    }
}
