/*
 * Holds the capsule list for the home page and refreshes it from the network. loadCapsules shows
 * locally cached capsules on its first call, then fetches fresh ones, saves them to the cache and
 * publishes them through uiState. Each call takes a new generation number, and results from a call
 * superseded by a later call or by onCleared are dropped. startPolling repeats loadCapsules in
 * viewModelScope every five minutes.
 */
package com.baidu.dumate.conversation.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.welcome.capsule.toWelcomeCapsules
import app.welcome.capsule.HomeCapsulesCache
import app.welcome.capsule.HomeCapsulesState
import com.baidu.dumate.request.HomeCapsulesRequests
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 首页 Capsule 组件 ViewModel。
 *
 * 负责获取后台下发的 Capsule 列表，并转换为展示所需状态。
 */
class HomeCapsulesViewModel : ViewModel() {

    companion object {
        /**
         * 5 × 60 × 1000 = 300000 ms between poll rounds.
         */
        private const val REFRESH_INTERVAL_MS = 5 * 60 * 1000L
    }

    private val repository = HomeCapsulesRequests()

    private val mutableUiState = MutableStateFlow(HomeCapsulesState())

    /** Capsule 列表状态 */
    val uiState: StateFlow<HomeCapsulesState> = mutableUiState.asStateFlow()

    private var pollJob: Job? = null
    /**
     * Incremented by every load and by onCleared; a load writes state only while its captured
     * value still matches.
     */
    private var loadGeneration = 0
    /**
     * Set on the first load and not reset here, so the local cache is read only once per
     * ViewModel.
     */
    private var isLoading = false

    /**
     * 加载 Capsule 列表。
     *
     * 首次请求前先读本地缓存用于秒开，接口成功后覆盖 UI 与本地缓存。
     */
    suspend fun loadCapsules() {
        val generation = ++loadGeneration
        mutableUiState.value = mutableUiState.value.copy(loading = true)
        if (!isLoading) {
            isLoading = true
            val cachedCapsules = withContext(Dispatchers.IO) {
                HomeCapsulesCache.loadCapsules()
            }
            if (generation == loadGeneration && !cachedCapsules.isNullOrEmpty()) {
                mutableUiState.value = HomeCapsulesState(
                    capsules = cachedCapsules.toWelcomeCapsules(),
                    loading = true
                )
            }
        }
        try {
            val capsules = repository.fetchHomeCapsules().result?.capsules?.filterNotNull().orEmpty()
            // A null or empty response still replaces both the cache and the shown list with an
            // empty list.
            if (generation != loadGeneration) return
            withContext(Dispatchers.IO) {
                HomeCapsulesCache.saveCapsules(capsules)
            }
            mutableUiState.value = HomeCapsulesState(
                capsules = capsules.toWelcomeCapsules(),
                loading = false
            )
        } catch (exception: CancellationException) {
            // Rethrown so coroutine cancellation still stops the caller instead of being treated
            // as a failed request.
            throw exception
        } catch (_: Throwable) {
            // 接口失败时静默，保留已有缓存数据
            if (generation == loadGeneration) {
                mutableUiState.value = mutableUiState.value.copy(loading = false)
            }
        }
    }

    /** 启动 5 分钟轮询更新。 */
    fun startPolling() {
        if (pollJob?.isActive == true) return
        pollJob = viewModelScope.launch {
            while (isActive) {
                loadCapsules()
                // The delay starts after each load finishes, so rounds are five minutes plus the
                // load's own duration apart.
                delay(REFRESH_INTERVAL_MS)
            }
        }
    }

    /** 释放页面级资源。 */
    override fun onCleared() {
        loadGeneration++
        pollJob?.cancel()
        repository.cancelRequests()
        super.onCleared()
    }
}
