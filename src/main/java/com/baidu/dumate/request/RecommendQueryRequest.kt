/*
 * Wraps a callback-based GET of recommendation items in a suspending call. Each instance tags its
 * requests with a value built from its identity hash, so cancelRequest only targets that tag. A
 * non-zero response code or a transport failure resumes the caller with an IOException; otherwise
 * the result list is returned, or an empty list when it is absent.
 */
package com.baidu.dumate.request

import com.baidu.dumate.bean.RecommendQueryBean
import java.io.IOException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class RecommendQueryRequest {

    private val tag = "RecommendQuery-${System.identityHashCode(this)}"

    fun cancelRequest() {
        DuMateApiClient.Instance.cancelByTag(tag)
    }

    suspend fun queryRecommendations(
        clientType: String = "mobile",
        attributionStatus: String? = null
    ): List<RecommendQueryBean.Item> = suspendCancellableCoroutine { continuation ->
        continuation.invokeOnCancellation { cancelRequest() }

        val url = buildString {
            append(Hosts.pickByEnvironment("/nologin/recommend_query/v2", "/v1/recommendQuery"))
            append("?clientType=$clientType")
            append("&version=1.17.0.10")
            if (!attributionStatus.isNullOrEmpty()) {
                append("&attributionStatus=$attributionStatus")
            }
        }

        DuMateApiClient.Instance.getBody(url, tag, RecommendQueryBean::class.java,
            object : DuMateApiClient.ResponseCallback<RecommendQueryBean> {
                override fun onSuccess(data: RecommendQueryBean) {
                    if (data.code != 0) {
                        continuation.resumeWithException(
                            IOException("code=${data.code} msg=${data.message}"))
                    } else {
                        continuation.resume(data.result ?: emptyList())
                    }
                }

                override fun onFailure(error: String) {
                    continuation.resumeWithException(IOException(error))
                }
            })
    }

    companion object
}
