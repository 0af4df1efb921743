/*
 * Holds the model tier for each session in memory as StateFlows. Null or blank session ids map to
 * one home key. setTier changes a tier locally, marks a real session pending and pushes the tier
 * to the server asynchronously. A session stays pending until the sync succeeds or a sidebar
 * refresh reports the same tier. A separate one-shot override map lets a home-screen choice reach
 * the next session through inheritHomeTier and consumeOverride. buildHeaders and getUbcTierName
 * expose the current tier only while the query-mode preference is on.
 */
package com.baidu.dumate.module.modeltier

import android.app.Activity
import com.baidu.dumate.request.SessionSidebarRepository
import com.baidu.dumate.request.SessionUpdateAutoModelRequest
import com.baidu.dumate.store.UserLogicPrefs
import com.baidu.tzeditor.base.utils.AppLogger
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 多模型档次控制器。
 *
 * - **per-session 状态**：sessionId → ModelTier（持久到服务端 + 本地内存）
 * - **服务端同步**：选定后通过 [SessionUpdateAutoModelRequest] 写入 autoModelLevel
 *
 * 档次通过 X-Dumate-AutoModel-Level Header 下发给服务端。
 */
object ModelTierController {

    /** 首页（尚未建立会话）使用的会话 key */
    private const val HOME_SESSION_ID = "__home__"
    /**
     * Flows are created lazily, so a session with no entry reads as STANDARD through
     * getOrCreateTierFlow.
     */
    private val tierFlows = ConcurrentHashMap<String, MutableStateFlow<ModelTier>>()
    /**
     * Sessions whose local tier awaits server confirmation; syncSessionTiers does not overwrite
     * their flow from server data.
     */
    private val pendingSessions = ConcurrentHashMap.newKeySet<String>()
    /**
     * Filled by putOverride, which skips STANDARD, or moved from the home key to a new session by
     * inheritHomeTier.
     */
    private val sessionOverrides = ConcurrentHashMap<String, ModelTier>()  // 手动选择覆盖（一次性消费）
    /**
     * SupervisorJob keeps one failed sync from cancelling the other launched syncs; requests run
     * on the IO dispatcher.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // ========== 状态存储 ==========

    fun getOrCreateTierFlow(sessionId: String): MutableStateFlow<ModelTier> {
        // getOrPut on a ConcurrentMap keeps whichever flow is stored first, so every caller shares
        // one flow per key.
        return tierFlows.getOrPut(sessionId) { MutableStateFlow(ModelTier.STANDARD) }
    }

    fun observeTier(sessionId: String?): StateFlow<ModelTier> =
        getOrCreateTierFlow(normalizeSessionId(sessionId)).asStateFlow()

    fun getTier(sessionId: String?): ModelTier = getOrCreateTierFlow(normalizeSessionId(sessionId)).value

    // ========== 会话生命周期 ==========

    fun clearAll() {
        // Clears every session, home included; later reads start again at STANDARD.
        tierFlows.clear()
        pendingSessions.clear()
        sessionOverrides.clear()
    }

    fun removeSession(sessionId: String) {
        // The id is used as given, not normalized, so null or blank ids cannot be passed to reach
        // the home key.
        tierFlows.remove(sessionId)
        pendingSessions.remove(sessionId)
        sessionOverrides.remove(sessionId)
    }

    /** 新建会话时继承首页选定的 tier */
    fun inheritHomeTier(sessionId: String) {
        // Does nothing if the home screen never created a flow.
        val homeFlow = tierFlows[HOME_SESSION_ID] ?: return
        val homeTier = homeFlow.value
        val sessionFlow = tierFlows[sessionId]
        if (sessionFlow == null) {
            tierFlows[sessionId] = MutableStateFlow(homeTier)
        } else {
            sessionFlow.value = homeTier
        }
        // STANDARD is not synced; for example, a home tier of ULTRA marks the session pending and
        // sends "L2".
        if (homeTier != ModelTier.STANDARD) {
            pendingSessions.add(sessionId)
            syncTierToServer(sessionId, homeTier)
        }
        // Moves the home override so that consumeOverride on the new session applies it once.
        sessionOverrides.remove(HOME_SESSION_ID)?.let {
            sessionOverrides[sessionId] = it
        }
    }

    // ========== 首页覆盖 ==========

    fun putOverride(sessionId: String?, tier: ModelTier) {
        // A STANDARD tier leaves any earlier override untouched.
        if (tier != ModelTier.STANDARD) {
            sessionOverrides[normalizeSessionId(sessionId)] = tier
        }
    }

    fun getOverride(sessionId: String?): ModelTier? = sessionOverrides[normalizeSessionId(sessionId)]

    fun clearOverride(sessionId: String?) {
        sessionOverrides.remove(normalizeSessionId(sessionId))
    }

    /** 将 [from] 存为一次性 override，并把会话当前 tier 重置为 STANDARD */
    fun moveTierToOverride(sessionId: String?, from: ModelTier) {
        // Stores the override before the reset; setTier also syncs STANDARD to the server for real
        // sessions.
        putOverride(sessionId, from)
        setTier(sessionId, ModelTier.STANDARD)
    }

    /**
     * 一次性消费 override：取出档次并应用为会话 tier，然后清除。
     */
    fun consumeOverride(sessionId: String?): ModelTier? {
        // remove returns and deletes in one step, so only one caller gets the override.
        val override = sessionOverrides.remove(normalizeSessionId(sessionId)) ?: return null
        setTier(sessionId, override)
        return override
    }

    // ========== 档次切换 ==========

    /**
     * 显示多模型档次选择 Dialog。
     */
    fun showPicker(activity: Activity, sessionId: String?, onDismiss: () -> Unit) {
        ModelTierPickerDialog.show(activity, normalizeSessionId(sessionId), onDismiss)
    }

    fun setSessionTier(sessionId: String, level: String) {
        // Applies a level reported by the server without syncing it back, which is why pending is
        // cleared here.
        if (sessionId.isBlank() || sessionId == HOME_SESSION_ID) return
        val resolved = ModelTier.fromCode(level)
        val flow = tierFlows[sessionId]
        if (flow == null) {
            tierFlows[sessionId] = MutableStateFlow(resolved)
        } else {
            flow.value = resolved
        }
        pendingSessions.remove(sessionId)
    }

    /**
     * 构造 X-Dumate-AutoModel-Level Header。
     * 开关关闭或 disable=true 时返回空。
     */
    fun buildHeaders(sessionId: String?, disable: Boolean = false): Map<String, String> {
        if (!UserLogicPrefs.isQueryModeChoiceEnabled()) return emptyMap()
        if (disable) return emptyMap()
        // For example, TURBO gives the header value "L1".
        return mapOf("X-Dumate-AutoModel-Level" to getTier(sessionId).code)
    }

    /** UBC 上报的 autoModelLevel 档次 */
    fun getUbcTierName(sessionId: String?, disable: Boolean = false): String? {
        if (!UserLogicPrefs.isQueryModeChoiceEnabled()) return null
        if (disable) return null
        return getTier(sessionId).ubcName
    }

    // ========== 内部工具 ==========

    fun normalizeSessionId(sessionId: String?): String {
        // Null, empty and whitespace-only ids all share the home key.
        return if (sessionId.isNullOrBlank()) HOME_SESSION_ID else sessionId
    }

    fun setTier(sessionId: String?, tier: ModelTier) {
        val key = normalizeSessionId(sessionId)
        getOrCreateTierFlow(key).value = tier
        // The home tier stays local; only real sessions are marked pending and synced.
        if (!sessionId.isNullOrBlank() && sessionId != HOME_SESSION_ID) {
            pendingSessions.add(sessionId)
            syncTierToServer(sessionId, tier)
        }
    }

    /** 服务端同步 autoModelLevel（异步，失败不影响本地） */
    fun syncTierToServer(sessionId: String, tier: ModelTier) {
        scope.launch {
            runCatching {
                SessionUpdateAutoModelRequest().updateAutoModel(sessionId, tier.code)
            }.onSuccess {
                // Pending is cleared only on success; after a failure the session stays protected
                // until server data matches it or setSessionTier runs.
                pendingSessions.remove(sessionId)
            }.onFailure { e ->
                if (e is CancellationException) throw e
                AppLogger.log("ModelTierController", "sync autoModelLevel failed: sid=$sessionId tier=${tier.code} err=${e.message}")
            }
        }
    }

    /** 会话列表刷新后同步 per-session tier（跳过 pendingSessions 中保护期的会话） */
    fun syncSessionTiers(list: List<SessionSidebarRepository.TypedSession>) {
        list.forEach { tc ->
            val serverTier = ModelTier.fromCode(tc.autoModelLevel)
            val flow = tierFlows[tc.id]
            if (flow == null) {
                // A session seen for the first time takes the server tier, even if it is marked
                // pending.
                tierFlows[tc.id] = MutableStateFlow(serverTier)
            } else if (tc.id !in pendingSessions) {
                flow.value = serverTier
            } else {
                // The local tier is kept while the session is pending; protection ends once the
                // server reports the same tier.
                if (flow.value == serverTier) pendingSessions.remove(tc.id)
            }
        }
    }

    /**
     * Returns the live set rather than a copy, so it reflects later changes.
     */
    fun getPendingSessions(): Set<String> = pendingSessions
}
