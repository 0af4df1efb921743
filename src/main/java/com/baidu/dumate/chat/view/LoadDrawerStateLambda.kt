/*
 * Rebuilds the history drawer's cached state from the dumate_drawer entries in SharedPrefsStore:
 * sessions, quota, display name and avatar URL. The session JSON is parsed, each session's id and
 * updatedAt are seeded into SessionReadStatusStore, and the view turns the sessions into drawer
 * items. Everything is returned as one CacheResult.
 */
package com.baidu.dumate.chat.view

import com.baidu.dumate.bean.PointsQuotaBean
import com.baidu.dumate.chat.util.SessionReadStatusStore
import com.baidu.dumate.request.SessionSidebarRepository.TypedSession
import com.baidu.dumate.store.SharedPrefsStore
import com.baidu.tzeditor.base.utils.JsonUtil
import com.google.gson.reflect.TypeToken

internal class LoadDrawerStateLambda(private val view: DuMateHistoryDrawerView) {

    // Reads the cached drawer state; any failure yields null.
    suspend operator fun invoke(): CacheResult? = runCatching {
        val store = SharedPrefsStore.getInstance()
        val cachedJson = store.getString("dumate_drawer", "key_drawer_sessions")
        val quotaJson = store.getString("dumate_drawer", "key_drawer_quota")
        val displayName = store.getString("dumate_drawer", "key_drawer_display_name")
        val cachedAvatarUrl = store.getString("dumate_drawer", "key_drawer_avatar")
        // The anonymous TypeToken keeps the generic element type, so the JSON parses into
        // TypedSession objects rather than untyped maps.
        val listType = object : TypeToken<List<TypedSession>>() {}.type
        val cachedSessions = if (cachedJson.isNullOrEmpty()) null else JsonUtil.fromJson<List<TypedSession>>(cachedJson, listType)
        // A missing or empty cache yields no items and leaves SessionReadStatusStore unseeded.
        val items = if (!cachedSessions.isNullOrEmpty()) {
            SessionReadStatusStore.seedIfAbsent(cachedSessions.map { it.id to it.updatedAt })
            view.buildDrawerItemsFromSessions(cachedSessions)
        } else emptyList()
        val quota = if (quotaJson.isNullOrEmpty()) null else JsonUtil.fromJson(quotaJson, PointsQuotaBean::class.java)
        // The parsed sessions are returned alongside the built items, and are null when nothing
        // was cached.
        CacheResult(items, displayName, quota, cachedAvatarUrl, cachedSessions)
    }.getOrNull()
}
