/*
 * Backs a cloud-browser settings screen with a keep-login switch, mirrored between a remote
 * setting and a local preference, and a browser-data clear action. handleIntent routes each screen
 * action to load, toggle or clear, and each runs in viewModelScope. Each one sets busy flags in
 * one StateFlow of UI state and sends one-off messages through a SharedFlow. A set busy flag
 * blocks a new request, which then only shows a wait message. The local preference seeds the first
 * switch value and is rewritten only after the remote call succeeds.
 */
package com.baidu.dumate.activity

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.baidu.dumate.request.BrowserDataRequest
import com.baidu.dumate.store.SharedPrefsStore
import com.baidu.ubc.UbcLogger
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class CloudBrowserSettingsViewModel : ViewModel() {
    private val request = BrowserDataRequest()
    private val store = SharedPrefsStore.getInstance()
    /**
     * The first switch value comes from the stored preference, with true passed as the fallback.
     */
    private val state = MutableStateFlow(
        CloudBrowserSettingsUiState(keepLoginEnabled = store.decodeBoolean(KEEP_LOGIN_PREF_FILE, KEEP_LOGIN_KEY, true))
    )
    val uiState: StateFlow<CloudBrowserSettingsUiState> = state.asStateFlow()
    /**
     * With no replay, messages emitted while nothing collects are not kept; the one extra slot
     * lets emit return without waiting for a slow collector.
     */
    private val events = MutableSharedFlow<UiEffect>(extraBufferCapacity = 1)
    val eventFlow: SharedFlow<UiEffect> = events.asSharedFlow()

    fun handleIntent(intent: UiAction) {
        when (intent) {
            UiAction.Refresh -> loadKeepLogin()
            UiAction.Toggle -> toggleKeepLogin()
            UiAction.ClearCache -> clearCache()
        }
    }

    override fun onCleared() {
        request.clearBrowserData()
        super.onCleared()
    }

    fun loadKeepLogin() {
        // Skips the call while a load is already marked in progress.
        if (state.value.isLoadingSetting) {
            return
        }

        viewModelScope.launch {
            state.update { it.copy(isLoadingSetting = true) }
            val result = runCatching { request.getPersistSetting() }
            if (result.isSuccess) {
                val enabled = result.getOrThrow()
                // The fetched value is written locally before the state changes, so the next start
                // shows the same value.
                store.encode(KEEP_LOGIN_PREF_FILE, KEEP_LOGIN_KEY, enabled)
                state.update { it.copy(keepLoginEnabled = enabled, isLoadingSetting = false) }
            } else {
                state.update { it.copy(isLoadingSetting = false) }
                events.emit(UiEffect.ShowMessage("获取设置失败，请稍后重试"))
            }
        }
    }

    fun toggleKeepLogin() {
        val current = state.value
        // Any of the three busy flags blocks the switch, because the disable path sets two of them
        // at once.
        if (current.isLoadingSetting || current.isKeepLoginUpdating || current.isClearingBrowserData) {
            viewModelScope.launch {
                events.emit(UiEffect.ShowMessage("设置同步中，请稍候"))
            }
            return
        }

        // Turning the switch off goes through disableKeepLogin, which also clears browser data.
        if (current.keepLoginEnabled) {
            UbcLogger.reportKeepLoginSwitch("click_purpose" to "off")
            disableKeepLogin()
            return
        }

        UbcLogger.reportKeepLoginSwitch("click_purpose" to "on")
        val enabled = true
        viewModelScope.launch {
            // The switch shows as on before the request ends; on failure it goes back to off.
            state.update { it.copy(keepLoginEnabled = enabled, isKeepLoginUpdating = true) }
            val result = runCatching { request.updatePersistSetting(enabled) }
            if (result.isSuccess) {
                store.encode(KEEP_LOGIN_PREF_FILE, KEEP_LOGIN_KEY, enabled)
                state.update { it.copy(isKeepLoginUpdating = false) }
            } else {
                state.update { it.copy(keepLoginEnabled = !enabled, isKeepLoginUpdating = false) }
                events.emit(UiEffect.ShowMessage("设置失败，请稍后重试"))
            }
        }
    }

    fun disableKeepLogin() {
        viewModelScope.launch {
            state.update { it.copy(isKeepLoginUpdating = true, isClearingBrowserData = true) }
            // Both calls share one runCatching, so a failure in clearData counts as a failure even
            // if the setting update worked. The switch then returns to on, and the local
            // preference is left as it was.
            val result = runCatching {
                request.updatePersistSetting(false)
                request.clearData()
            }
            if (result.isSuccess) {
                store.encode(KEEP_LOGIN_PREF_FILE, KEEP_LOGIN_KEY, false)
                state.update {
                    it.copy(
                        keepLoginEnabled = false,
                        isKeepLoginUpdating = false,
                        isClearingBrowserData = false
                    )
                }
                events.emit(UiEffect.ShowMessage("已关闭登录状态"))
                UbcLogger.reportLoginStatusCloseToast()
            } else {
                state.update {
                    it.copy(
                        keepLoginEnabled = true,
                        isKeepLoginUpdating = false,
                        isClearingBrowserData = false
                    )
                }
                events.emit(UiEffect.ShowMessage("设置失败，请稍后重试"))
            }
        }
    }

    fun clearCache() {
        UbcLogger.reportCleanBrowserData()
        // The click is logged even when it is then refused.
        if (state.value.isClearingBrowserData) {
            viewModelScope.launch {
                events.emit(UiEffect.ShowMessage("正在清理，请稍候"))
            }
            return
        }

        viewModelScope.launch {
            state.update { it.copy(isClearingBrowserData = true) }
            val result = runCatching { request.clearData() }
            // The flag is cleared before the result is checked, so it resets on success and on
            // failure.
            state.update { it.copy(isClearingBrowserData = false) }
            if (result.isSuccess) {
                events.emit(UiEffect.ShowMessage("清理成功"))
                UbcLogger.reportCleanBrowserDataToast("clean_status" to "finish")
            } else {
                events.emit(UiEffect.ShowMessage("清理失败，请稍后重试"))
                UbcLogger.reportCleanBrowserDataToast("clean_status" to "fail")
            }
        }
    }

    companion object {
        /**
         * The same file and key are used for the read at construction and for every later write.
         */
        private const val KEEP_LOGIN_PREF_FILE = "dumate_cloud_browser"
        private const val KEEP_LOGIN_KEY = "keep_login_enabled"
    }
}
