/*
 * Exposes the welcome page configuration as a read-only StateFlow and releases its pending request
 * when the ViewModel is cleared.
 */
package com.baidu.dumate.conversation.ui.home

import androidx.lifecycle.ViewModel
import app.welcome.capsule.WelcomePageConfigState
import com.baidu.dumate.request.WelcomePageConfig
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 欢迎页配置 ViewModel，维护欢迎页配置状态。
 */
class WelcomePageConfigViewModel : ViewModel() {

    companion object {}
    private val repository = WelcomePageConfig()
    private val mutableUiState = MutableStateFlow(
        WelcomePageConfigState()
    )

    /** 欢迎页配置状态 */
    val uiState: StateFlow<WelcomePageConfigState> = mutableUiState.asStateFlow()

    private var loadJob: Job? = null
    private var requestGeneration = 0

    override fun onCleared() {
        // Bumping the generation first makes any result tagged with the old value count as stale
        // before the job and request are cancelled.
        requestGeneration++
        loadJob?.cancel()
        repository.cancelRequest()
        super.onCleared()
    }
}
