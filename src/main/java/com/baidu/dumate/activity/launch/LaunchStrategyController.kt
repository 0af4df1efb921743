/*
 * Runs the launch strategy request once per controller inside the owner's lifecycle scope. It then
 * passes the package type to NewUserPaywall and, when the status is a hit, records the hit,
 * notifies ChatEventHub and reloads recommendations through the host's RecommendQueryViewModel.
 * The consumed flag is written only after a response arrives, so a failure leaves a later
 * controller free to retry.
 */
package com.baidu.dumate.activity.launch

import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.lifecycleScope
import app.settings.cloud.ChatEventHub
import com.baidu.dumate.conversation.ui.home.RecommendQueryViewModel
import com.baidu.dumate.request.LaunchStrategyApi
import com.baidu.tzeditor.base.utils.AppLogger
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 启动策略请求发起器：[start] 发起请求，[cancel] 取消。
 *
 * 每个实例最多发起一次请求；请求成功（命中或未命中）后持久标记为已消费，之后不再请求，失败则不标记。
 */
class LaunchStrategyController(
    private val activity: Activity,
    private val lifecycleOwner: LifecycleOwner
) {

    /**
     * Flips once through compareAndSet, so repeated or concurrent start calls launch a single
     * request, even after cancel.
     */
    private val started = AtomicBoolean(false)
    private var request: LaunchStrategyApi? = null
    private var job: Job? = null

    fun start() {
        if (activity.isFinishing || activity.isDestroyed) return
        // 已消费则不再发请求
        if (LaunchStrategyPrefs.isConsumed) return
        if (!started.compareAndSet(false, true)) return

        val apiRequest = LaunchStrategyApi()
        request = apiRequest
        val launchedJob = lifecycleOwner.lifecycleScope.launch {
            try {
                val result = apiRequest.fetchLaunchStrategy()
                // 不论命中与否，请求完成即消费
                LaunchStrategyPrefs.isConsumed = true
                // Arming runs for every successful response, hit or not; a null or unknown
                // packageType maps to NONE, which arm turns into DONE.
                NewUserPaywall.arm(PaywallPackageType.fromValue(result.packageType))
                // For example, a status of " HIT " counts as a hit, while null or any other text
                // skips this branch.
                val consumed = isHit(result.attributionStatus)
                if (consumed) {
                    LaunchStrategyPrefs.isAttributionHit = true
                    ChatEventHub.onHit()
                    // 页面未结束时才刷新推荐
                    if (!activity.isFinishing && !activity.isDestroyed) {
                        reloadRecommendForHit()
                    }
                }
            } catch (throwable: CancellationException) {
                throw throwable
            } catch (throwable: Throwable) {
                AppLogger.log(TAG, "launch strategy failed: ${throwable.message}")
            } finally {
                request = null
            }
        }
        job = launchedJob
    }

    /**
     * Stops the coroutine and clears the pending request's cache; started stays set, so this
     * controller cannot start again.
     */
    fun cancel() {
        job?.cancel()
        job = null
        request?.clearCache()
        request = null
    }

    private fun reloadRecommendForHit() {
        // ChatEventHub 忙碌时跳过刷新
        if (ChatEventHub.isBusy) return
        val owner = activity as? ViewModelStoreOwner
        if (owner == null) {
            AppLogger.log(TAG, "host is not ViewModelStoreOwner: ${activity.javaClass.simpleName}")
            return
        }
        // Failures in building the ViewModel or loading are logged, so the strategy coroutine
        // still ends normally.
        runCatching {
            ViewModelProvider(owner)[RecommendQueryViewModel::class.java].loadHitRecommendations()
        }.onFailure {
            AppLogger.log(TAG, "reload recommend for hit failed: ${it.message}")
        }
    }

    companion object {
        private const val TAG = "LaunchStrategy"

        /** 状态为 hit 即命中。大小写不敏感，前后空白忽略。 */
        private fun isHit(status: String?): Boolean =
            status?.trim()?.equals("hit", ignoreCase = true) == true
    }
}
