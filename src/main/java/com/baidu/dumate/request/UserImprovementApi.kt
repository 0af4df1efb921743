/*
 * Reads and updates the user's improvement setting as suspend calls, bridging ApiClient callbacks
 * into coroutines through the fetch and update callback classes. All requests here share one tag,
 * so clearCache or any cancelled call asks ApiClient to cancel every pending request under that
 * tag.
 */
package com.baidu.dumate.request

import com.baidu.dumate.bean.UserImprovementBean
import com.baidu.dumate.login.LoginManager
import kotlinx.coroutines.suspendCancellableCoroutine

class UserImprovementApi {
    suspend fun fetchUserImprovement(): UserImprovementBean = suspendCancellableCoroutine { continuation ->
        continuation.invokeOnCancellation { clearCache() }
        val path = Hosts.pickByEnvironment(
            "/user/config/improvement/get",
            "/v1/user/config/improvement"
        )
        ApiClient.Instance.getWithCallback(
            path = path,
            tag = TAG,
            clazz = UserImprovementBean::class.java,
            callback = ImprovementFetchCallback(continuation)
        )
    }

    suspend fun updateUserImprovement(active: Int): UserImprovementBean = suspendCancellableCoroutine { continuation ->
        continuation.invokeOnCancellation { clearCache() }
        val callback = ImprovementUpdateCallback(continuation)
        // The V1 API takes active in a POST body. Otherwise it goes as a query parameter on a GET;
        // for example, active=1 requests /user/config/improvement/update?active=1.
        if (LoginManager.useV1Api()) {
            ApiClient.Instance.postWithCallback(
                path = "/v1/user/config/improvement",
                tag = TAG,
                body = ImprovementBody(active),
                clazz = UserImprovementBean::class.java,
                callback = callback
            )
        } else {
            ApiClient.Instance.getWithCallback(
                path = "/user/config/improvement/update?active=$active",
                tag = TAG,
                clazz = UserImprovementBean::class.java,
                callback = callback
            )
        }
    }

    fun clearCache() {
        ApiClient.Instance.cancelByTag(TAG)
    }

    data class ImprovementBody(
        val active: Int
    )

    companion object {
        private const val TAG = "UserImprovement"
    }
}
