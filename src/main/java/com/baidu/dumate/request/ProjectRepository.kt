/*
 * Loads the project list through ApiClient, either with a caller-supplied callback or as a suspend
 * call that turns the callback into a resumed or failed continuation. Every request carries the
 * RTAG tag, and cancellation reaches requests through that tag.
 */
package com.baidu.dumate.request

import com.baidu.dumate.bean.ProjectBean
import com.baidu.dumate.bean.ProjectListBean
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 项目管理相关请求仓库。
 */
class ProjectRepository {

    data class Params(
        val status: String = "active",
        val page: Int = 1,
        val pageSize: Int = 100
    )

    suspend fun fetchProjects(params: Params = Params()): List<ProjectBean> {
        return suspendCancellableCoroutine { continuation ->
            continuation.invokeOnCancellation { cancelRequests() }
            requestProjects(params, ProjectListCallback(continuation))
        }
    }

    fun requestProjects(params: Params, callback: ApiClient.ResponseCallback<ProjectListBean>) {
        val path = "/projects${buildQuery(params)}"
        ApiClient.Instance.get(
            path = path,
            tag = RTAG,
            clazz = ProjectListBean::class.java,
            callback = callback
        )
    }

    fun cancelRequests() {
        ApiClient.Instance.cancelByTag(RTAG)
    }

    /**
     * Page and pageSize are raised to at least 1, and a blank status is left out. Params(status =
     * " active ", page = 0) gives ?page=1&pageSize=100&status=active.
     */
    private fun buildQuery(params: Params): String {
        val status = params.status.trim()
        return buildString {
            append("?page=")
            append(params.page.coerceAtLeast(1))
            append("&pageSize=")
            append(params.pageSize.coerceAtLeast(1))
            if (status.isNotEmpty()) {
                append("&status=")
                append(status)
            }
        }
    }

    class ProjectListCallback(
        private val continuation: CancellableContinuation<List<ProjectBean>>
    ) : ApiClient.ResponseCallback<ProjectListBean> {

        override fun onSuccess(data: ProjectListBean) {
            // A non-zero code fails with an IOException that carries the code and message. Code 0
            // with a null result resumes with an empty list.
            if (data.code != 0) {
                continuation.resumeWithException(IOException("code=${data.code} msg=${data.message}"))
                return
            }
            continuation.resume(data.result?.data ?: emptyList())
        }

        override fun onFailure(error: String) {
            continuation.resumeWithException(IOException(error))
        }
    }

    companion object {
        private const val RTAG = "ProjectList"
    }
}
