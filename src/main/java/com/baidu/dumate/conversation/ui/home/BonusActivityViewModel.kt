/*
 * Holds the state of one bonus activity, fixed to a single scene id, and exposes it to the UI as a
 * StateFlow. refresh starts one tracked fetch in viewModelScope. fetchInfo and joinPlan are
 * suspend calls that run in the caller's coroutine. All three write to the same MutableStateFlow.
 * reset cancels a running refresh and returns to the default state, and onCleared cancels the
 * refresh and releases both requests.
 */
package com.baidu.dumate.conversation.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import bonus.BonusActivityInfo
import bonus.BonusActivityInfoMapper
import bonus.BonusActivityState
import com.baidu.dumate.request.ActivityInfoRequest
import com.baidu.dumate.request.ActivityJoinRequest
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class BonusActivityViewModel : ViewModel() {
    companion object {
        /**
         * The same scene id is passed to both the info request and the join request.
         */
        private const val PLAN_EXPERIENCE_SCENE_ID = "plan_experience"
    }

    private val infoRequest = ActivityInfoRequest()
    private val joinRequest = ActivityJoinRequest()
    private val mutableState = MutableStateFlow(BonusActivityState())
    /**
     * Lets refresh drop overlapping calls, and lets reset and onCleared cancel an in-flight fetch.
     */
    private var refreshJob: Job? = null

    /** 奖励活动状态 */
    val uiState: StateFlow<BonusActivityState> = mutableState.asStateFlow()

    fun refresh() {
        // 刷新中忽略重复请求
        if (refreshJob?.isActive == true) {
            return
        }

        // 在 viewModelScope 中启动，ViewModel 清理时自动取消
        refreshJob = viewModelScope.launch {
            // Keeps the previous info while loading so it stays on screen; loaded is false until
            // the fetch ends.
            mutableState.value = BonusActivityState(loading = true, loaded = false, info = mutableState.value.info)
            try {
                // 刷新活动信息
                val result = infoRequest.fetchInfo(PLAN_EXPERIENCE_SCENE_ID)
                mutableState.value = BonusActivityState(
                    loading = false,
                    loaded = true,
                    info = BonusActivityInfoMapper.fromResult(result)
                )
            } catch (e: CancellationException) {
                // Rethrown so that cancellation from reset or onCleared ends the coroutine instead
                // of falling into the failure state below.
                throw e
            } catch (e: Throwable) {
                // Any other error marks the state loaded with null info, dropping whatever was
                // shown before.
                mutableState.value = BonusActivityState(loading = false, loaded = true, info = null)
            }
        }
    }

    /** 获取活动信息并更新状态，失败时返回 null */
    suspend fun fetchInfo(): BonusActivityInfo? {
        // Not tracked by refreshJob, so it can run alongside refresh; on failure the state is left
        // untouched.
        return try {
            val result = infoRequest.fetchInfo(PLAN_EXPERIENCE_SCENE_ID)
            val info = BonusActivityInfoMapper.fromResult(result)
            mutableState.value = BonusActivityState(loading = false, loaded = true, info = info)
            info
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            null
        }
    }

    fun reset() {
        // Cancelling first stops an in-flight refresh from overwriting the default state set
        // below.
        refreshJob?.cancel()
        refreshJob = null
        mutableState.value = BonusActivityState()
    }

    /** 参加活动，成功后将当前活动信息标记为已参加 */
    suspend fun joinPlan(): Boolean {
        return try {
            joinRequest.joinActivity(PLAN_EXPERIENCE_SCENE_ID)
            // If no info is loaded yet, a successful join still returns true but leaves the state
            // unchanged.
            mutableState.value.info?.let { info ->
                mutableState.value = mutableState.value.copy(info = info.copy(userJoined = true))
            }
            true
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            false
        }
    }

    /** 销毁时取消刷新任务并释放请求 */
    override fun onCleared() {
        // 取消刷新任务
        refreshJob?.cancel()
        // 释放信息请求
        infoRequest.release()
        // 释放加入请求
        joinRequest.release()
        super.onCleared()
    }
}
