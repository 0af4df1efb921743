/*
 * Keeps, for each session, the last time it was read, as a JSON map of id to millisecond timestamp
 * in its own SharedPreferences file, and also pushes read status to a backend and to a desktop
 * device. init must run before any local method does anything. Callers take one snapshot with
 * getReadStatusMap and pass it to isReadSince for many sessions, so the map is parsed once per
 * batch. seedIfAbsent sets a starting value for sessions it has not seen, markRead overwrites the
 * timestamp, and remove and retainActive delete entries. updateAndSync calls sendUpdate first and
 * then syncToDesktop.
 */
package com.baidu.dumate.chat.util

import android.content.Context
import android.content.SharedPreferences
import com.baidu.dumate.conversation.data.remote.WwsBusinessClient
import com.baidu.dumate.conversation.data.remote.WwsDeviceOnlineStore
import com.baidu.dumate.bean.BaseBean
import com.baidu.dumate.request.SessionUpdateRequest
import com.baidu.tzeditor.base.utils.AppLogger
import com.baidu.tzeditor.base.utils.JsonUtil
import com.baidu.ubc.DumateUbcManager
import com.google.gson.reflect.TypeToken

/**
 * 会话已读状态持久化：
 *   - 每个 sessionId 存最后一次 readStatus 时间戳（无则视为从未读过）
 *   - 未读判定：readStatus == null || sessionUpdatedAt > readStatus
 */
object SessionReadStatusStore {
    private const val KEY_SESSION_TIME_MAP = "key_session_time_map"
    private var prefs: SharedPreferences? = null

    fun init(context: Context) {
        if (prefs == null) {
            prefs = context.applicationContext.getSharedPreferences(
                "dumate_session_read_status",
                Context.MODE_PRIVATE
            )
        }
    }

    /**
     * 取所有会话最近一次 readStatus 时间戳（毫秒）的快照。
     */
    fun getReadStatusMap(): Map<String, Long> {
        return prefs?.let { readStatusMap(it) } ?: emptyMap()
    }

    /**
     * 判定会话是否已读。
     *   readSince 是会话的更新时间。
     *   snapshot 是 getReadStatusMap() 的快照。
     */
    fun isReadSince(
        sessionId: String,
        readSince: Long,
        snapshot: Map<String, Long>
    ): Boolean {
        if (sessionId.isEmpty()) return true
        // A session with no recorded time counts as read. Otherwise it is read when readAt is at
        // least readSince: readAt 500 with readSince 500 is read, but readSince 501 is unread.
        val readAt = snapshot[sessionId] ?: return true
        return readAt >= readSince
    }

    /**
     * 如果没记录过已读时间，用 updatedAt 兜底（当前状态视为已读基线）。
     */
    fun seedIfAbsent(sessions: List<Pair<String, Long>>) {
        val pref = prefs ?: return
        val map = readStatusMap(pref).toMutableMap()
        var changed = false
        for ((sessionId, updatedAt) in sessions) {
            if (sessionId.isEmpty()) continue
            // Existing entries are never changed by seeding. A duplicate id later in the list is
            // skipped after its first occurrence.
            if (map.containsKey(sessionId)) continue
            map[sessionId] = updatedAt
            changed = true
        }
        if (changed) saveMap(pref, map)
    }

    /**
     * 记录会话的已读时间戳，缺省为当前时间。
     */
    fun markRead(sessionId: String, readAt: Long? = null) {
        val pref = prefs ?: return
        if (sessionId.isEmpty()) return
        val ts = readAt ?: System.currentTimeMillis()
        val map = readStatusMap(pref).toMutableMap()
        map[sessionId] = ts
        saveMap(pref, map)
    }

    /**
     * 调用后端更新会话状态，再同步到桌面端。
     */
    suspend fun updateAndSync(
        sessionId: String,
        readStatus: String,
        flowiseChatflowId: String,
        request: SessionUpdateRequest = SessionUpdateRequest()
    ) {
        sendUpdate(sessionId, readStatus, request)
        syncToDesktop(flowiseChatflowId, sessionId, readStatus)
    }

    /**
     * 底层 API 调用：后端更新会话状态，已读时上报统计。
     */
    suspend fun sendUpdate(
        sessionId: String,
        readStatus: String,
        request: SessionUpdateRequest
    ): BaseBean {
        val response = request.updateReadStatus(sessionId, readStatus)
        // Only the exact string "read" triggers the report, and the backend response is returned
        // either way. If updateReadStatus throws, the exception propagates, so updateAndSync never
        // reaches syncToDesktop.
        if (readStatus == "read") {
            DumateUbcManager.reportSessionRead(sessionId)
        }
        return response
    }

    /**
     * 清除指定会话的已读记录。
     */
    fun remove(sessionId: String) {
        val pref = prefs ?: return
        if (sessionId.isEmpty()) return
        val map = readStatusMap(pref).toMutableMap()
        if (map.remove(sessionId) != null) {
            saveMap(pref, map)
        }
    }

    /**
     * 在 activeSessionIds 中不存在的条目会被清除。
     */
    fun retainActive(activeSessionIds: Set<String>) {
        val pref = prefs ?: return
        val map = readStatusMap(pref).toMutableMap()
        // retainAll on the keys view removes the entries from the map itself. It returns true only
        // if something was removed, so nothing is written when every id is active. An empty set
        // clears all entries.
        if (map.keys.retainAll(activeSessionIds)) {
            saveMap(pref, map)
        }
    }

    /**
     * 清除所有记录。
     */
    fun clearAll() {
        prefs?.edit()?.remove(KEY_SESSION_TIME_MAP)?.apply()
    }

    internal suspend fun syncToDesktop(
        flowiseChatflowId: String?,
        sessionId: String,
        status: String
    ) {
        val publicCid = flowiseChatflowId.takeIf { !it.isNullOrEmpty() } ?: return
        val chatflowId = publicCid.takeIf { it.isNotEmpty() } ?: return
        // The desktop sync is attempted only for a non-empty chatflow id whose device is reported
        // online.
        if (!WwsDeviceOnlineStore.isOnlineDevice(chatflowId)) return
        // Failures are logged and not rethrown, so a failed desktop sync does not fail the caller.
        runCatching {
            WwsBusinessClient.updateReadStatus(
                chatflowId,
                sessionId,
                status,
            )
        }.onFailure {
            AppLogger.w("SessionReadStatus", "sync readStatus to desktop failed: ${it.message}")
        }
    }

    private fun readStatusMap(prefs: SharedPreferences): Map<String, Long> {
        val json = prefs.getString(KEY_SESSION_TIME_MAP, null) ?: return emptyMap()
        return try {
            JsonUtil.fromJson(json, ReadStatusMapType().type) ?: emptyMap()
        } catch (_: Throwable) {
            emptyMap()
        }
    }

    private fun saveMap(prefs: SharedPreferences, map: Map<String, Long>) {
        prefs.edit().putString(KEY_SESSION_TIME_MAP, JsonUtil.toJson(map)).apply()
    }

    private class ReadStatusMapType : TypeToken<Map<String, Long>>()
}
