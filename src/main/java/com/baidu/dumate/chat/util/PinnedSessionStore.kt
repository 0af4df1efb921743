/*
 * Stores, for each session id, the time the session was pinned, as one JSON map of id to
 * millisecond timestamp under a single SharedPreferences key. init must run first; until then
 * reads return null or empty and writes are dropped. Each call re-reads and re-parses the whole
 * map, and writes go through apply.
 */
package com.baidu.dumate.chat.util

import android.content.Context
import android.content.SharedPreferences
import com.baidu.tzeditor.base.utils.JsonUtil
import com.google.gson.reflect.TypeToken

/**
 * 管理会话置顶时间的持久化（时间戳快照）
 */
object PinnedSessionStore {
    private const val KEY_PINNED_TIME_MAP = "key_pinned_time_map"
    private var prefs: SharedPreferences? = null

    fun init(context: Context) {
        if (prefs == null) {
            prefs = context.applicationContext.getSharedPreferences(
                "dumate_session_pinned",
                Context.MODE_PRIVATE
            )
        }
    }

    fun getPinnedTime(sessionId: String): Long? {
        val pref = prefs ?: return null
        if (sessionId.isEmpty()) return null
        return readPinnedMap(pref)[sessionId]
    }

    /**
     * Keeps only ids that have a pin time and orders them newest pin first. For example, a=100,
     * b=300 and c unpinned gives [b, a]. Equal times keep their input order because the sort is
     * stable.
     */
    fun sortPinnedSessions(sessionIds: Collection<String>): List<String> {
        val pref = prefs ?: return emptyList()
        if (sessionIds.isEmpty()) return emptyList()
        val map = readPinnedMap(pref)
        return sessionIds.mapNotNull { id ->
            map[id]?.let { id to it }
        }.sortedByDescending { it.second }
            .map { it.first }
    }

    fun setPinnedTime(sessionId: String, time: Long = System.currentTimeMillis()) {
        val pref = prefs ?: return
        if (sessionId.isEmpty()) return
        val map = readPinnedMap(pref).toMutableMap()
        // Returns early when the stored time is already the same, which avoids a write.
        if (map[sessionId] == time) return
        map[sessionId] = time
        savePinnedMap(pref, map)
    }

    fun unpin(sessionId: String) {
        val pref = prefs ?: return
        if (sessionId.isEmpty()) return
        val map = readPinnedMap(pref).toMutableMap()
        if (map.remove(sessionId) != null) {
            savePinnedMap(pref, map)
        }
    }

    fun clearPinned() {
        prefs?.edit()?.remove(KEY_PINNED_TIME_MAP)?.apply()
    }

    private fun readPinnedMap(prefs: SharedPreferences): Map<String, Long> {
        val json = prefs.getString(KEY_PINNED_TIME_MAP, null) ?: return emptyMap()
        return try {
            // A stored string that is missing, malformed or parses to null is read as "no pins"
            // rather than throwing to the caller.
            JsonUtil.fromJson(json, PinnedTimeMapType().type) ?: emptyMap()
        } catch (_: Throwable) {
            emptyMap()
        }
    }

    private fun savePinnedMap(prefs: SharedPreferences, map: Map<String, Long>) {
        prefs.edit().putString(KEY_PINNED_TIME_MAP, JsonUtil.toJson(map)).apply()
    }

    /**
     * The TypeToken subclass keeps the Map<String, Long> type at runtime, so the JSON parses back
     * into that map.
     */
    private class PinnedTimeMapType : TypeToken<Map<String, Long>>()
}
