/*
 * Fetches the home capsules list by suspending on a GET made through ApiClient's callback API,
 * which HomeCapsulesCallback resumes. Each instance tags its requests with its own identity hash,
 * so cancelRequests or coroutine cancellation cancels only this instance's calls.
 */
package com.baidu.dumate.request

import com.baidu.dumate.bean.HomeCapsulesBean
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 首页 Per-Request 类
 * 拉取首页用户态能力胶囊列表
 */
class HomeCapsulesRequests {

    companion object {
        // clientType 使用 "mobile"
        private const val CLIENT_TYPE = "mobile"
    }

    private val logTag: String = "HomeCapsules-${System.identityHashCode(this)}"

    fun cancelRequests() {
        ApiClient.cancelByTag(logTag)
    }

    /**
     * 拉取首页能力胶囊列表
     */
    suspend fun fetchHomeCapsules(clientType: String = CLIENT_TYPE): HomeCapsulesBean =
        suspendCancellableCoroutine { continuation ->
            continuation.invokeOnCancellation { cancelRequests() }
            val url = Hosts.pickByEnvironment("/nologin/homepage/capsules", "/v1/homepage/capsules")
            // The cancellation hook is registered before this call, so cancelling while the
            // request is in flight still cancels it by logTag.
            ApiClient.Instance.getWithCallback(
                "$url?clientType=$clientType&version=1.17.0.10",
                logTag,
                HomeCapsulesBean::class.java,
                HomeCapsulesCallback(continuation)
            )
        }
}
