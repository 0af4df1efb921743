/*
 * Keeps a nullable on/off flag for one server-side activity status, tied to the login lifecycle:
 * login-ready triggers a background query whose result is published, and logout resets it to null.
 * In activityEnabled, null means not yet known for this session, and a failed request is published
 * as false.
 */
package com.baidu.dumate.module.growth

import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.login.LoginManager.LoginReadyListener
import com.baidu.dumate.login.LoginManager.LogoutListener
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

object SelfMediaContestManager {

    private const val TAG = "SelfMediaContestMgr"
    private const val STATUS_KEY = "self_media_competition_2026"

    private val activityStatusRequest = ActivityStatusRequest()
    /**
     * With SupervisorJob, one failed refresh does not cancel the scope; results are written back
     * on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private val activityEnabledFlow = MutableStateFlow<Boolean?>(null)
    val activityEnabled: StateFlow<Boolean?> = activityEnabledFlow.asStateFlow()

    private val onLoginReady = LoginReadyListener { handleLoginReady() }
    private val onLogout = LogoutListener { handleLogout() }

    /**
     * This runs on the object's first access, so the listeners exist only once something has
     * touched it.
     */
    init {
        LoginManager.addLoginReadyListener(listener = onLoginReady)
        LoginManager.addLogoutListener(onLogout)
    }

    private fun handleLoginReady() {
        AppLogger.i(TAG, "loginReady fired")
        refreshActivityEnabled()
    }

    private fun handleLogout() {
        AppLogger.i(TAG, "logout fired, resetting activityEnabled")
        activityEnabledFlow.value = null
    }

    fun refreshActivityEnabled() {
        scope.launch {
            // Overlapping refreshes are not merged, so whichever finishes last sets the value.
            val enabled = runCatching {
                withContext(Dispatchers.IO) {
                    activityStatusRequest.isStatusEnabled(STATUS_KEY)
                }
            }.getOrDefault(false)
            AppLogger.i(TAG, "refresh completed, enabled=$enabled")
            activityEnabledFlow.value = enabled
        }
    }

}
