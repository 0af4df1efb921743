/*
 * Keeps an app-wide, observable record of whether the login bonus has been issued, as a Boolean?
 * StateFlow where null means unknown. The init block ties it to LoginManager: login readiness
 * triggers refresh, and logout cancels any running job and resets the value to null. refresh,
 * markIssued and onLogout share refreshJob, so refresh never starts a second job while one is
 * active, and markIssued or logout can stop a pending result from landing. Work runs on the main
 * dispatcher, and only the fetch moves to IO.
 */
package com.baidu.dumate.module.growth

import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.request.LoginBonusInfoRequest
import com.baidu.tzeditor.base.utils.AppLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 应用级登录礼包情况缓存。
 *
 * 共享单一 [LoginBonusInfoRequest] 实例，缓存 `has_issued` 状态供消费方读取。
 *
 * 生命周期：
 * - 监听 [LoginManager] 的登录就绪 / 登出回调
 * - 登录完成后自动刷新，登出后清空缓存
 */
object LoginBonusInfoCache {

    private const val TAG = "LoginBonusInfoCache"

    private val bonusRequest = LoginBonusInfoRequest()

    /**
     * SupervisorJob keeps one failed refresh from cancelling the scope for later launches.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private val _hasIssued = MutableStateFlow<Boolean?>(null)

    /** null = 未知，true = 已领过签到礼包，false = 从未领过 */
    val hasIssued: StateFlow<Boolean?> = _hasIssued.asStateFlow()

    /**
     * Holds the latest fetch. refresh checks it, and onLogout and markIssued cancel and clear it.
     */
    private var refreshJob: Job? = null

    private val onLoginReadyListener = LoginManager.LoginReadyListener { onLoginReady() }
    private val onLogoutListener = LoginManager.LogoutListener { onLogout() }

    init {
        LoginManager.addLoginReadyListener(listener = onLoginReadyListener)
        LoginManager.addLogoutListener(onLogoutListener)
    }

    private fun onLoginReady() {
        AppLogger.i(TAG, "loginReady fired")
        refresh()
    }

    private fun onLogout() {
        AppLogger.i(TAG, "logout fired, clearing hasIssued cache")
        refreshJob?.cancel()
        refreshJob = null
        _hasIssued.value = null
    }

    /**
     * 拉取 `has_issued` 并更新缓存。
     *
     * @param force true = 忽略缓存强制重拉；false = 已有缓存时跳过
     */
    fun refresh(force: Boolean = false) {
        // Example: if hasIssued is already false, refresh() returns here, but refresh(force =
        // true) continues to the in-flight check.
        if (!force && _hasIssued.value != null) {
            AppLogger.i(TAG, "refresh skipped: hasIssued=${_hasIssued.value}")
            return
        }
        // 已有在途请求时一律跳过，不取消在途请求
        if (refreshJob?.isActive == true) {
            AppLogger.i(TAG, "refresh skipped: already in-flight (force=$force)")
            return
        }
        refreshJob = scope.launch {
            // 网络请求在 IO 线程执行
            val bean = runCatching {
                withContext(Dispatchers.IO) { bonusRequest.fetchLoginBonusInfo() }
            }.getOrNull()
            // Any thrown exception becomes a null bean. A failure and a non-zero code both leave
            // the cached value unchanged, so it stays null until a later success.
            if (bean?.code == 0) {
                val result = bean.result
                // result 缺失时视为从未领过
                val hasIssued = result?.hasIssued == true
                AppLogger.i(TAG, "refresh completed, hasIssued=$hasIssued (force=$force)")
                _hasIssued.value = hasIssued
            } else {
                AppLogger.info(TAG, "refresh failed, code=${bean?.code} msg=${bean?.message} (force=$force)")
            }
        }
    }

    /**
     * 将缓存直接置为 true，无需等下次网络刷新。
     */
    fun markIssued() {
        AppLogger.i(TAG, "markIssued called")
        // A refresh already running is cancelled so its result cannot replace this true.
        refreshJob?.cancel()
        refreshJob = null
        _hasIssued.value = true
    }
}
