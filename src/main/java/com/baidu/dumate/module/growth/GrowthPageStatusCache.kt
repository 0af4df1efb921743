/*
 * Holds whether the growth page has been opened as a StateFlow with three states: null for
 * unknown, true and false. The LoginManager listeners are registered the first time the object is
 * accessed, and they drive the state: login readiness calls refresh, and logout cancels any fetch
 * and resets the state to null. refresh runs at most one fetch at a time, on the main-thread
 * scope, and does the request on the IO dispatcher. A true set by markOpened stays in place until
 * logout, because later fetch results cannot replace it.
 */
package com.baidu.dumate.module.growth

import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.request.GrowthPageStatusRequest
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
 * Caches the "hasOpenedPage" status of the growth page in memory.
 *
 * The value is re-fetched when login becomes ready, cleared on logout, and set directly
 * when a page open is reported. A failed fetch leaves the cached value unchanged.
 */
object GrowthPageStatusCache {
    private const val TAG = "GrowthPageStatusCache"

    private val statusRequest = GrowthPageStatusRequest()

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope that later refreshes reuse.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private var refreshJob: Job? = null

    private val _openedState = MutableStateFlow<Boolean?>(null)
    val openedFlow: StateFlow<Boolean?> = _openedState.asStateFlow()

    private val loginReadyListener = LoginManager.LoginReadyListener {
        AppLogger.i(TAG, "loginReady fired")
        refresh()
    }

    private val logoutListener = LoginManager.LogoutListener {
        AppLogger.i(TAG, "logout fired, clearing hasOpenedPage cache")
        // If a fetch is cancelled mid-request, runCatching catches the CancellationException and
        // returns null, so the old fetch writes nothing after this reset.
        refreshJob?.cancel()
        refreshJob = null
        _openedState.value = null
    }

    init {
        LoginManager.addLoginReadyListener(listener = loginReadyListener)
        LoginManager.addLogoutListener(logoutListener)
    }

    fun markOpened() {
        AppLogger.i(TAG, "markOpened called")
        _openedState.value = true
    }

    fun refresh() {
        // True is final until logout, so a new fetch could not change anything.
        if (_openedState.value == true) {
            AppLogger.i(TAG, "refresh skipped: already opened")
            return
        }
        // Repeated login-ready events while a request is running join the pending result instead
        // of starting a second request.
        if (refreshJob?.isActive == true) {
            AppLogger.i(TAG, "refresh skipped: already in-flight")
            return
        }
        refreshJob = scope.launch {
            val opened = runCatching {
                withContext(Dispatchers.IO) { statusRequest.fetchHasOpenedPage() }
            }.getOrNull()
            AppLogger.i(TAG, "refresh completed, hasOpenedPage=$opened")
            // markOpened may have set true while the request ran, and a fetched false must not
            // overwrite it.
            if (opened != null && _openedState.value != true) {
                _openedState.value = opened
            }
        }
    }
}
