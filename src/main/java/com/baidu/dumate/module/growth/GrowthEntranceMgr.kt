package com.baidu.dumate.module.growth

import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.request.ActivityStatusRequest
import com.baidu.tzeditor.base.utils.AppLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import java.util.concurrent.atomic.AtomicInteger

/**
 * 登录成长体系唤起入口的全局状态。
 *
 * 共享单一 [ActivityStatusRequest] 实例和 [GrowthEntranceUiState]。
 * 拉取失败时 activityEnabled 置为 false。
 *
 * 生命周期：
 * - 监听 [LoginManager] 的登录就绪 / 登出回调
 * - 登录完成后自动刷新，登出后重置状态
 */
object GrowthEntranceMgr {

    private const val TAG = "GrowthEntranceMgr"

    private val statusRequest = ActivityStatusRequest()

    /**
     * SupervisorJob isolates failures between launches, and state updates run on Main.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private val _entrance = MutableStateFlow(GrowthEntranceUiState())

    /** Incremented on each logout; results of requests started before it are ignored. */
    private val logoutGeneration = AtomicInteger(0)

    /** 唤端入口的全局 UI 状态。null activityEnabled 表示未知。 */
    val entrance: StateFlow<GrowthEntranceUiState> = _entrance.asStateFlow()

    private val onLoginReadyListener = LoginManager.LoginReadyListener { onLoginReady() }
    private val onLogoutListener = LoginManager.LogoutListener { onLogout() }

    init {
        LoginManager.addLoginReadyListener(listener = onLoginReadyListener)
        LoginManager.addLogoutListener(onLogoutListener)
    }

    private fun onLoginReady() {
        AppLogger.i(TAG, "loginReady fired, entranceDismissed=${_entrance.value.entranceDismissed}")
        refreshStatus()
    }

    private fun onLogout() {
        AppLogger.i(TAG, "logout fired, resetting entranceDismissed")
        // Clearing the dismissal lets the next account see the entrance again. activityEnabled
        // returns to unknown until the next fetch.
        logoutGeneration.incrementAndGet()
        _entrance.update { it.copy(activityEnabled = null, entranceDismissed = false) }
    }

    fun refreshStatus() {
        // Every call starts a new request with no dedup or cancellation. The last one to finish
        // wins, unless a logout happened after it started.
        val generation = logoutGeneration.get()
        scope.launch {
            // 请求在 IO 线程执行
            val enabled = runCatching {
                withContext(Dispatchers.IO) { statusRequest.isStatusEnabled() }
            }.getOrNull() ?: false
            AppLogger.i(TAG, "refresh completed, enabled=$enabled, currentDismissed=${_entrance.value.entranceDismissed}")
            // Only activityEnabled is copied, keeping any dismissal made while the request was in
            // flight.
            _entrance.update {
                if (generation != logoutGeneration.get()) it else it.copy(activityEnabled = enabled)
            }
        }
    }
}
