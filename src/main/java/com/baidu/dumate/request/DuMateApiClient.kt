package com.baidu.dumate.request

import com.baidu.dumate.core.ApiResult
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.resume

/**
 * 回调式与挂起式请求入口，建立在 [ApiClient] 之上：同一个 OkHttp、同样的拦截器和 API_BASE_URL。
 *
 * 回调式请求按 tag 登记，[cancelByTag] 取消该 tag 下仍在进行的请求；取消后回调不再触发。
 * 回调在网络线程上触发。
 */
object DuMateApiClient {

    val Instance: DuMateApiClient get() = this

    interface ResponseCallback<T> {
        fun onSuccess(data: T)
        fun onFailure(error: String)
    }

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val jobsByTag = ConcurrentHashMap<String, MutableSet<Job>>()

    // ── 回调式 ──

    fun <T> getWithCallback(
        path: String,
        tag: String,
        clazz: Class<T>,
        callback: ResponseCallback<T>,
        params: Map<String, String> = emptyMap(),
    ) = enqueue(tag, callback) { ApiClient.get(path, params, clazz) }

    fun <T> get(path: String, tag: String, clazz: Class<T>, callback: ResponseCallback<T>) =
        getWithCallback(path, tag, clazz, callback)

    fun <T> getBody(path: String, tag: String, clazz: Class<T>, callback: ResponseCallback<T>) =
        getWithCallback(path, tag, clazz, callback)

    fun <T> request(path: String, tag: String, clazz: Class<T>, callback: ResponseCallback<T>) =
        getWithCallback(path, tag, clazz, callback)

    /** Every request carries ApiClient's signature header, so this is [getWithCallback]. */
    fun <T> getSigned(path: String, tag: String, clazz: Class<T>, callback: ResponseCallback<T>) =
        getWithCallback(path, tag, clazz, callback)

    fun <T> postWithCallback(
        path: String,
        tag: String,
        body: Any,
        clazz: Class<T>,
        callback: ResponseCallback<T>,
    ) = enqueue(tag, callback) { ApiClient.post(path, body, clazz) }

    fun <T> post(path: String, tag: String, body: Any, clazz: Class<T>, callback: ResponseCallback<T>) =
        postWithCallback(path, tag, body, clazz, callback)

    fun <T> fetchBody(path: String, tag: String, clazz: Class<T>, callback: ResponseCallback<T>) =
        getWithCallback(path, tag, clazz, callback)

    fun <T, B : Any> postJson(url: String, tag: String, params: B, clazz: Class<T>, callback: ResponseCallback<T>) =
        postWithCallback(url, tag, params, clazz, callback)

    fun cancelByTag(tag: String) {
        jobsByTag.remove(tag)?.forEach { it.cancel() }
    }

    fun cancelByModule(tag: String) = cancelByTag(tag)

    /**
     * A null parse result (empty body, or a request ApiClient defers) reaches the callback as a
     * failure, since onSuccess takes a non-null value.
     */
    private fun <T> enqueue(tag: String, callback: ResponseCallback<T>, call: suspend () -> T?) {
        val job = scope.launch(start = CoroutineStart.LAZY) {
            val data = try {
                call()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                callback.onFailure(e.message ?: e.toString())
                return@launch
            }
            if (data == null) callback.onFailure("empty response") else callback.onSuccess(data)
        }
        jobsByTag.getOrPut(tag) { ConcurrentHashMap.newKeySet() }.add(job)
        job.invokeOnCompletion { cause ->
            jobsByTag[tag]?.remove(job)
            // Callers share tags, so a cancel by tag can stop another caller's request: it hears of
            // it as a failure, as OkHttp reports a cancelled call, rather than waiting forever. So does
            // a caller whose callback threw while handling the answer.
            if (cause != null) callback.onFailure(if (cause is CancellationException) "Canceled" else cause.message ?: cause.toString())
        }
        job.start()
    }

    // ── 挂起式（重试由 ApiClient 的 RetryInterceptor 负责；tag 与 apiPath 仅用于标识请求）──

    suspend fun <T> getBodyWithRetry(path: String, tag: String, clazz: Class<T>): T =
        ApiClient.get(path, emptyMap(), clazz) ?: throw IOException("empty response: $path")

    /** The parsed body with the response headers (trace ids). */
    suspend fun <T> getWithRetry(path: String, tag: String, clazz: Class<T>): ApiResult<T> =
        ApiClient.getWithHeaders(path, emptyMap(), clazz)

    suspend fun <T> postBodyWithRetry(path: String, tag: String, body: Any, clazz: Class<T>): T? =
        ApiClient.post(path, body, clazz)

    suspend fun <T> postWithRetry(
        path: String,
        tag: String,
        body: Any?,
        clazz: Class<T>,
        apiPath: String? = null,
        headers: Map<String, String> = emptyMap(),
    ): ApiResult<T> = ApiClient.postWithHeaders(path, body ?: emptyMap<String, Any>(), clazz, headers = headers)

    suspend fun <T> postWithRetryDefault(
        path: String,
        tag: String,
        body: Any,
        clazz: Class<T>,
        apiPath: String? = null,
    ): ApiResult<T> = postWithRetry(path, tag, body, clazz, apiPath)

    suspend fun <T> patchWithRetryDefault(
        path: String,
        tag: String,
        body: Any,
        clazz: Class<T>,
        apiPath: String? = null,
    ): ApiResult<T> = ApiClient.patchWithHeaders(path, body, clazz)

    suspend fun <T> patchBodyWithRetry(path: String, tag: String, body: Any, clazz: Class<T>): ApiResult<T> =
        ApiClient.patchWithHeaders(path, body, clazz)

    /**
     * On HTTP 401 the d_token is fetched anew ([clear]) and the request is sent once more.
     */
    suspend fun <T> getWithAuthRetry(path: String, tag: String, clazz: Class<T>, apiPath: String? = null): T =
        try {
            getBodyWithRetry(path, tag, clazz)
        } catch (e: HttpException) {
            if (e.code != 401) throw e
            clear()
            getBodyWithRetry(path, tag, clazz)
        }

    suspend fun <M : Map<*, *>> getMapWithAuthRetry(path: String, tag: String, clazz: Class<M>, apiPath: String? = null): M =
        getWithAuthRetry(path, tag, clazz, apiPath)

    /** Drops the stored d_token and fetches a new one; returns when the fetch has ended either way. */
    suspend fun clear() {
        AuthTokenStore.clearToken()
        suspendCancellableCoroutine { cont ->
            GetDTokenRequest().fetchToken(object : GetDTokenRequest.GetDTokenCallback {
                override fun onToken(token: String, expiredAt: String) {
                    if (cont.isActive) cont.resume(Unit)
                }

                override fun onError(error: String) {
                    if (cont.isActive) cont.resume(Unit)
                }
            })
        }
    }

    suspend fun refreshSessionIfNeeded() {
        if (AuthTokenStore.isTokenExpired()) clear()
    }
}
