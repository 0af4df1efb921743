/*
 * Wraps one shared OkHttpClient in suspend functions for GET, POST, PATCH, multipart POST and
 * DELETE against the console base URL, and forwards the callback and tag-cancel API to
 * DuMateApiClient. Each call builds its URL through requestUrl, which adds client_type and the
 * query params, then enqueues on okHttp and bridges the OkHttp Callback into a cancellable
 * coroutine. The client's interceptor chain adds the Authorization, internal signing, platform,
 * channel and Request-ID headers, and marks each attempt in DiagnosticNetworkRecorder before it
 * goes out. Replies are read as strings, and non-2xx codes become HttpException, in most methods
 * after an error report that carries the request ID. Bodies are parsed by the single shared Gson,
 * and get, getWithHeaders and delete first ask BceSession whether to defer, returning an empty
 * result without touching the network.
 */
package com.baidu.dumate.request

import android.util.Log
import com.baidu.dumate.BuildConfig
import com.baidu.dumate.DuMateApplication
import com.baidu.dumate.diagnostics.DiagnosticNetworkRecorder
import com.google.gson.Gson
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Dispatcher
import okhttp3.MultipartBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import app.report.ErrorReporter
import java.io.IOException
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/** Base of every ApiClient path: the CONSOLE base of [Hosts], read per request (login type, origin). */
internal val API_BASE_URL: String get() = Hosts.resolveBaseUrl(Hosts.ApiType.CONSOLE)

/**
 * 简单的 Api客户端，基于 OkHttp + Gson。
 */
object ApiClient {

    /** The callback and tag-cancel entry points over this client. */
    @JvmField
    val Instance: DuMateApiClient = DuMateApiClient
    // Instance and instance both resolve to the same DuMateApiClient object; the @JvmField one is
    // exposed to Java as a static field on ApiClient, and this getter serves Kotlin property
    // access.
    val instance: DuMateApiClient get() = DuMateApiClient

    // Extends DuMateApiClient.ResponseCallback without adding members, so an implementation of it
    // can be passed straight to the delegated callback methods below.
    interface ResponseCallback<T> : DuMateApiClient.ResponseCallback<T>

    // Delegates to DuMateApiClient; the suspend methods in this object set no tag on their
    // requests.
    fun cancelByTag(tag: String) = DuMateApiClient.cancelByTag(tag)

    // Callback-style GET handled entirely by DuMateApiClient; params defaults to none and is
    // passed through unchanged.
    fun <T> getWithCallback(
        path: String,
        tag: String,
        clazz: Class<T>,
        callback: DuMateApiClient.ResponseCallback<T>,
        params: Map<String, String> = emptyMap(),
    ) = DuMateApiClient.getWithCallback(path, tag, clazz, callback, params)

    // Delegates with no params, using the four-argument form of DuMateApiClient.request.
    fun <T> request(path: String, tag: String, clazz: Class<T>, callback: DuMateApiClient.ResponseCallback<T>) =
        DuMateApiClient.request(path, tag, clazz, callback)

    /** 从 OkHttp Call 中提取请求 ID 请求头。 */
    private fun getRequestTrace(call: Call?): Map<String, String> {
        /**
         * call.request() is the request as it was enqueued, before the interceptors in okHttp add
         * headers, so an ID injected by the interceptor is not seen here; a missing header yields
         * an empty map, which adds nothing when merged into a report map with +.
         */
        val rid = call?.request()?.header(ApiRetryPolicy.HEADER_REQUEST_ID)
            ?: return emptyMap()
        return mapOf(ApiRetryPolicy.HEADER_REQUEST_ID to rid)
    }

    /** 从最终发出的请求中提取请求 ID 请求头（含拦截器注入的值）。 */
    private fun getRequestTrace(response: Response): Map<String, String> {
        // The error reports in the HTTP-failure branches use this overload, so a reported failure
        // can be matched with the Request-ID the server actually received.
        val rid = response.request.header(ApiRetryPolicy.HEADER_REQUEST_ID) ?: return emptyMap()
        return mapOf(ApiRetryPolicy.HEADER_REQUEST_ID to rid)
    }

    // One client serves every method of this object. Interceptors run in the order they are added,
    // so RetryInterceptor wraps the header interceptor, and each time it proceeds the request
    // passes through header injection and DiagnosticNetworkRecorder.beginAttempt again.
    private val okHttp = OkHttpClient.Builder()
        .dispatcher(Dispatcher().apply {
            // At most 20 calls run at once overall and 5 per host; calls enqueued beyond that wait
            // in the dispatcher queue rather than failing.
            maxRequestsPerHost = 5
            maxRequests = 20
        })
        .addInterceptor(RetryInterceptor())
        .addInterceptor { chain ->
            val request = chain.request()
            // This is a var because the signing step below may replace the builder with the one
            // CarInternalSharedTokenSigner returns.
            var requestBuilder = request.newBuilder()

            if (BuildConfig.DEBUG) {
                Log.d("[请求]", ",method=${request.method}, url=${request.url}")
            }
            // 如果请求头中没有 Authorization存在令牌则加上令牌
            val auth = request.header("Authorization")
            if (auth != null) {
                // Only the presence of the header is logged, never its value.
                Log.d("[Header]", "Authorization present")
            }
            // A caller-set Authorization is never replaced, and requests sent while
            // SessionManager.token is empty go out with no Authorization at all.
            if (auth == null && SessionManager.token.isNotEmpty()) {
                requestBuilder.addHeader("Authorization", "Bearer ${SessionManager.token}")
            }
            // Signing runs only when the request has no internal auth header yet; if
            // signRequestBuilder returns null, the request continues with that header removed
            // instead of being dropped.
            val internalAuth = request.header(CarInternalSharedTokenSigner.INTERNAL_AUTH_HEADER)
            if (internalAuth == null) {
                requestBuilder = CarInternalSharedTokenSigner
                    .signRequestBuilder(requestBuilder, request.method, request.url)
                    ?: requestBuilder.removeHeader(
                        CarInternalSharedTokenSigner.INTERNAL_AUTH_HEADER
                    )
            }
            // 为未设置平台标识的请求自动注入平台标识
            if (request.header("X-Bce-Platform") == null) {
                // addHeader cannot create a duplicate here, since the check above found no
                // X-Bce-Platform header.
                requestBuilder.addHeader("X-Bce-Platform", BcePlatform.CAR_PHONE)
            }
            if (request.header("X-App-Channel") == null) {
                // Copies a non-blank channel query parameter into X-App-Channel. For example,
                // ?channel=store sets X-App-Channel: store, while ?channel= or no parameter leaves
                // the header absent.
                request.url.queryParameter("channel")?.takeIf(String::isNotBlank)?.let {
                    requestBuilder.header("X-App-Channel", it)
                }
            }
            // 为每个出站请求生成唯一 Request-ID
            if (request.header(ApiRetryPolicy.HEADER_REQUEST_ID) == null) {
                // A Request-ID already on the incoming request is kept; only a request without one
                // gets a fresh random UUID.
                requestBuilder.addHeader(ApiRetryPolicy.HEADER_REQUEST_ID, UUID.randomUUID().toString())
            }
            // The fully built request, carrying every injected header, is both what beginAttempt
            // records and what continues down the chain.
            chain.proceed(requestBuilder.build().also { DiagnosticNetworkRecorder.beginAttempt(it) })
        }
        .eventListenerFactory(DiagnosticNetworkRecorder.Factory())
        .addInterceptor(okhttp3.logging.HttpLoggingInterceptor().apply {
            // Because it is added after the header interceptor, the debug log shows the injected
            // headers; BODY logs full requests and responses in debug builds only, and NONE turns
            // logging off otherwise.
            level = if (BuildConfig.DEBUG) okhttp3.logging.HttpLoggingInterceptor.Level.BODY
            else okhttp3.logging.HttpLoggingInterceptor.Level.NONE
        })
        .build()

    // Parses with the shared Gson. allowEmpty decides whether a parse failure becomes null with a
    // warning or is logged and rethrown, and either log line holds only the first 200 characters
    // of the body.
    private fun parseBody(body: String, type: Class<*>, allowEmpty: Boolean): Any? {
        return try {
            gson.fromJson(body, type)
        } catch (e: Exception) {
            if (allowEmpty) {
                Log.w(TAG, "空闲响应解析为 null (${type.name}): ${body.take(200)}")
                null
            } else {
                Log.e(TAG, "响应解析失败 (${type.name}): ${body.take(200)}", e)
                throw e
            }
        }
    }

    // ── GET ──

    suspend fun <T> get(path: String, params: Map<String, String> = emptyMap(), type: Class<T>): T? {
        // classifyEndpoint maps the path to the endpoint label used for the deferral check, the
        // diagnostics and the error reports.
        val endpoint = classifyEndpoint(path)
        // When BceSession says this protected request should wait, get returns null without
        // creating a call, so a null result can mean deferred as well as a null body.
        if (BceSession.shouldDeferProtectedRequest(
                endpoint,
                path = path,
                method = "GET",
                params = params
            )
        ) {
            return null
        }
        // The continuation is typed Any? because parsing goes through Class<*>; the result is cast
        // back to T? at the end.
        @Suppress("UNCHECKED_CAST")
        return suspendCancellableCoroutine<Any?> { cont ->
            val builder = Request.Builder().url(requestUrl(path, params)).get()
            val request = builder.build()
            // logRequestDiagnostics receives the request before the interceptors run, so the
            // injected headers are not part of it.
            logRequestDiagnostics(path, request, "GET")
            val call = okHttp.newCall(request)
            val url = request.url.toString()
            // Cancelling the coroutine cancels the OkHttp call; OkHttp then reports that through
            // onFailure, and the resume there is ignored because the continuation is already
            // cancelled.
            cont.invokeOnCancellation { call.cancel() }
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    // Resumed even when reporting the failure throws, so the caller always hears of it.
                    try {
                        logFailure(call, e, path, endpoint)
                    } finally {
                        cont.resumeWithException(e)
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    // The status is recorded before the body is read, so it reaches the
                    // diagnostics even if reading fails.
                    DiagnosticNetworkRecorder.setHttpStatus(call, response.code)
                    // string() reads the whole body into memory, and a null body counts as empty.
                    // A read failure is recorded, reported and thrown to the caller, and the
                    // return stops a second resume, which the continuation would reject.
                    val body = try {
                        response.body?.string() ?: ""
                    } catch (e: Exception) {
                        recordFailure(call, e, path, endpoint)
                        cont.resumeWithException(e)
                        return
                    }
                    // The body is recorded for every status, error replies included, before the
                    // success check.
                    DiagnosticNetworkRecorder.recordResponseBody(call, response.code, body)
                    // For a non-2xx code, the report carries the method, URL, HTTP code, the first
                    // 1024 body characters and the Request-ID of the final request. The caller
                    // then gets an HttpException whose message holds the full body, for example
                    // "http 404: {...}".
                    if (!response.isSuccessful) {
                        val code = response.code
                        val message = "http $code: $body"
                        if (path != null) {
                            ErrorReporter.reportError(
                                DuMateApplication.getContext(),
                                endpoint,
                                path,
                                "${endpointName(endpoint)} 接口请求失败（GET $path）",
                                mapOf(
                                    "method" to "GET",
                                    "url" to url,
                                    "http_code" to code,
                                    "response_body" to body.take(1024),
                                ) + getRequestTrace(response),
                            )
                        }
                        cont.resumeWithException(HttpException(code, message))
                        return
                    }
                    // There are two try levels. The inner one records a response_parse failure for
                    // anything but BceSessionExpiredException and rethrows; the outer one turns
                    // any exception into resumeWithException, so it reaches the caller instead of
                    // escaping onto the OkHttp callback thread.
                    try {
                        // 解析失败时记录诊断（会话失效除外）后继续抛出
                        val result = try {
                            // allowEmpty is false, so a malformed body throws; an empty body still
                            // reaches Gson here, whereas the WithHeaders methods return null data
                            // before parsing.
                            parseBody(body, type, false)
                        } catch (e: Exception) {
                            if (e !is BceSessionExpiredException) {
                                DiagnosticNetworkRecorder.recordPhaseFailure(call, "response_parse", e)
                            }
                            throw e
                        }
                        cont.resume(result)
                    } catch (e: Exception) {
                        cont.resumeWithException(e)
                    }
                }
            })
        } as T?
    }

    /** 带应答 header 的 GET：返回 [ApiResult]，字段 + header 同时获取。 */
    suspend fun <T> getWithHeaders(
        path: String,
        params: Map<String, String> = emptyMap(),
        type: Class<T>,
        allowEmptyBody: Boolean = false,
    ): com.baidu.dumate.core.ApiResult<T> {
        // Uses the same deferral rule as get, but a deferred call returns an ApiResult with null
        // data and an empty header map.
        val endpoint = classifyEndpoint(path)
        if (BceSession.shouldDeferProtectedRequest(
                endpoint,
                path = path,
                method = "GET",
                params = params
            )
        ) {
            return com.baidu.dumate.core.ApiResult(null, emptyMap())
        }
        @Suppress("UNCHECKED_CAST")
        return suspendCancellableCoroutine<Any?> { cont ->
            val builder = Request.Builder().url(requestUrl(path, params)).get()
            val request = builder.build()
            logRequestDiagnostics(path, request, "GET")
            val call = okHttp.newCall(request)
            val url = request.url.toString()
            cont.invokeOnCancellation { call.cancel() }
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    logFailure(call, e, path, endpoint)
                    cont.resumeWithException(e)
                }

                override fun onResponse(call: Call, response: Response) {
                    // names() yields each header name once and header(name) gives its last value,
                    // so a header sent several times keeps only one value in this map.
                    val headers = LinkedHashMap<String, String>()
                    for (name in response.headers.names()) {
                        val value = response.header(name)
                        if (value != null) {
                            headers[name] = value
                        }
                    }
                    val body = try {
                        response.body?.string() ?: ""
                    } catch (e: Exception) {
                        recordFailure(call, e, path, endpoint)
                        cont.resumeWithException(e)
                        return
                    }
                    // Non-2xx replies are reported and thrown as in get; in that case the headers
                    // collected above are not returned.
                    if (!response.isSuccessful) {
                        val code = response.code
                        val message = "http $code: $body"
                        if (path != null) {
                            ErrorReporter.reportError(
                                DuMateApplication.getContext(),
                                endpoint,
                                path,
                                "${endpointName(endpoint)} 接口请求失败（GET $path）",
                                mapOf(
                                    "method" to "GET",
                                    "url" to url,
                                    "http_code" to code,
                                    "response_body" to body.take(1024),
                                ) + getRequestTrace(response),
                            )
                        }
                        cont.resumeWithException(HttpException(code, message))
                        return
                    }
                    // An empty body gives null data with the headers still returned, so callers
                    // can read headers from bodiless replies such as 204.
                    if (body.isEmpty()) {
                        cont.resume(com.baidu.dumate.core.ApiResult<T>(null, headers))
                        return
                    }
                    try {
                        // allowEmptyBody picks parseBody's mode: true turns a malformed body into
                        // null data, while false throws, and the catch below resumes with that
                        // exception.
                        cont.resume(com.baidu.dumate.core.ApiResult(parseBody(body, type, allowEmptyBody), headers))
                    } catch (e: Exception) {
                        cont.resumeWithException(e)
                    }
                }
            })
        } as com.baidu.dumate.core.ApiResult<T>
    }

    // ── POST（字段 + header）──

    suspend fun <T> postWithHeaders(
        path: String,
        body: Any,
        type: Class<T>,
        allowEmptyBody: Boolean = false,
        headers: Map<String, String> = emptyMap(),
    ): com.baidu.dumate.core.ApiResult<T> {
        // No deferral check runs here. Caller headers are set with header(), which replaces any
        // earlier value, and since the interceptor adds Authorization only when it is absent, a
        // caller-supplied one is sent as given.
        @Suppress("UNCHECKED_CAST")
        return suspendCancellableCoroutine<Any?> { cont ->
            val request = Request.Builder()
                .url(requestUrl(path))
                .apply { headers.forEach { (k, v) -> header(k, v) } }
                .post(gson.toJson(body).toRequestBody(MEDIA_TYPE_JSON))
                .build()
            logRequestDiagnostics(path, request, "POST")
            val call = okHttp.newCall(request)
            cont.invokeOnCancellation { call.cancel() }
            call.enqueue(object : Callback {
                // Transport failures go straight to the caller; nothing is recorded or reported
                // from this callback.
                override fun onFailure(call: Call, e: IOException) {
                    cont.resumeWithException(e)
                }

                override fun onResponse(call: Call, response: Response) {
                    DiagnosticNetworkRecorder.setHttpStatus(call, response.code)
                    val headers = LinkedHashMap<String, String>()
                    for (name in response.headers.names()) {
                        val value = response.header(name)
                        if (value != null) {
                            headers[name] = value
                        }
                    }
                    val responseBody = try {
                        response.body?.string() ?: ""
                    } catch (e: Exception) {
                        cont.resumeWithException(e)
                        return
                    }
                    // Non-2xx replies throw an HttpException that carries the full body in its
                    // message, with no error report.
                    if (!response.isSuccessful) {
                        cont.resumeWithException(
                            HttpException(response.code, "http ${response.code}: $responseBody")
                        )
                        return
                    }
                    if (responseBody.isEmpty()) {
                        // An empty body gives null data with the headers kept.
                        cont.resume(com.baidu.dumate.core.ApiResult<T>(null, headers))
                        return
                    }
                    try {
                        // 解析失败时记录诊断（会话失效除外）后继续抛出
                        val result = try {
                            // Parses with Gson directly rather than through parseBody, so a
                            // malformed body throws and, unless it is a session expiry, is
                            // recorded as a response_parse failure.
                            gson.fromJson(responseBody, type)
                        } catch (e: Exception) {
                            if (e !is BceSessionExpiredException) {
                                DiagnosticNetworkRecorder.recordPhaseFailure(call, "response_parse", e)
                            }
                            throw e
                        }
                        cont.resume(com.baidu.dumate.core.ApiResult<T>(result, headers))
                    } catch (e: Exception) {
                        cont.resumeWithException(e)
                    }
                }
            })
        } as com.baidu.dumate.core.ApiResult<T>
    }

    // Has the shape of postWithHeaders but sends a PATCH body; transport failures are logged and
    // non-2xx replies reported as in get, and there is no deferral check.
    suspend fun <T> patchWithHeaders(
        path: String,
        body: Any,
        type: Class<T>,
        allowEmptyBody: Boolean = false,
    ): com.baidu.dumate.core.ApiResult<T> {
        val endpoint = classifyEndpoint(path)
        @Suppress("UNCHECKED_CAST")
        return suspendCancellableCoroutine<Any?> { cont ->
            val request = Request.Builder()
                .url(requestUrl(path))
                .patch(gson.toJson(body).toRequestBody(MEDIA_TYPE_JSON))
                .build()
            logRequestDiagnostics(path, request, "PATCH")
            val call = okHttp.newCall(request)
            val url = request.url.toString()
            cont.invokeOnCancellation { call.cancel() }
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    logFailure(call, e, path, endpoint)
                    cont.resumeWithException(e)
                }

                override fun onResponse(call: Call, response: Response) {
                    DiagnosticNetworkRecorder.setHttpStatus(call, response.code)
                    val headers = LinkedHashMap<String, String>()
                    for (name in response.headers.names()) {
                        val value = response.header(name)
                        if (value != null) {
                            headers[name] = value
                        }
                    }
                    // The raw body stays nullable so that null becomes empty in one place, after a
                    // read failure has already returned.
                    val rawBody = try {
                        response.body?.string()
                    } catch (e: Exception) {
                        recordFailure(call, e, path, endpoint)
                        cont.resumeWithException(e)
                        return
                    }
                    val responseBody = rawBody ?: ""
                    // The body is recorded for every status before the success check, as in get.
                    DiagnosticNetworkRecorder.recordResponseBody(call, response.code, responseBody)
                    if (!response.isSuccessful) {
                        val code = response.code
                        val message = "http $code: $responseBody"
                        if (path != null) {
                            ErrorReporter.reportError(
                                DuMateApplication.getContext(),
                                endpoint,
                                path,
                                "${endpointName(endpoint)} 接口请求失败（PATCH $path）",
                                mapOf(
                                    "method" to "PATCH",
                                    "url" to url,
                                    "http_code" to code,
                                    "response_body" to responseBody.take(1024),
                                ) + getRequestTrace(response),
                            )
                        }
                        cont.resumeWithException(HttpException(code, message))
                        return
                    }
                    // An empty body gives null data with the headers kept, the same as
                    // getWithHeaders.
                    if (responseBody.isEmpty()) {
                        cont.resume(com.baidu.dumate.core.ApiResult<T>(null, headers))
                        return
                    }
                    try {
                        // 解析失败时记录诊断（会话失效除外）后继续抛出
                        val result = try {
                            gson.fromJson(responseBody, type)
                        } catch (e: Exception) {
                            if (e !is BceSessionExpiredException) {
                                DiagnosticNetworkRecorder.recordPhaseFailure(call, "response_parse", e)
                            }
                            throw e
                        }
                        cont.resume(com.baidu.dumate.core.ApiResult<T>(result, headers))
                    } catch (e: Exception) {
                        cont.resumeWithException(e)
                    }
                }
            })
        } as com.baidu.dumate.core.ApiResult<T>
    }

    // ── POST ──

    suspend fun <T> post(path: String, body: Any, type: Class<T>): T? {
        // With allowEmpty true, both an empty reply and a body parseBody cannot read give null;
        // only transport errors, read errors and non-2xx codes throw.
        @Suppress("UNCHECKED_CAST")
        return suspendCancellableCoroutine<Any?> { cont ->
            val request = Request.Builder().url(requestUrl(path))
                .post(gson.toJson(body).toRequestBody(MEDIA_TYPE_JSON)).build()
            logRequestDiagnostics(path, request, "POST")
            val call = okHttp.newCall(request)
            // The endpoint is classified inside the block, after the call is created; it feeds
            // logFailure and the error report.
            val endpoint = classifyEndpoint(path)
            val url = request.url.toString()
            cont.invokeOnCancellation { call.cancel() }
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    logFailure(call, e, path, endpoint)
                    cont.resumeWithException(e)
                }

                override fun onResponse(call: Call, response: Response) {
                    DiagnosticNetworkRecorder.setHttpStatus(call, response.code)
                    val headers = LinkedHashMap<String, String>()
                    for (name in response.headers.names()) {
                        val value = response.header(name)
                        if (value != null) {
                            headers[name] = value
                        }
                    }
                    val rawBody = try {
                        response.body?.string()
                    } catch (e: Exception) {
                        recordFailure(call, e, path, endpoint)
                        cont.resumeWithException(e)
                        return
                    }
                    val responseBody = rawBody ?: ""
                    DiagnosticNetworkRecorder.recordResponseBody(call, response.code, responseBody)
                    if (!response.isSuccessful) {
                        val code = response.code
                        val message = "http $code: $responseBody"
                        if (path != null) {
                            ErrorReporter.reportError(
                                DuMateApplication.getContext(),
                                endpoint,
                                path,
                                "${endpointName(endpoint)} 接口请求失败（POST $path）",
                                mapOf(
                                    "method" to "POST",
                                    "url" to url,
                                    "http_code" to code,
                                    "response_body" to responseBody.take(1024),
                                ) + getRequestTrace(response),
                            )
                        }
                        cont.resumeWithException(HttpException(code, message))
                        return
                    }
                    // An empty 2xx body resumes with null without calling Gson.
                    if (responseBody.isEmpty()) {
                        cont.resume(null)
                        return
                    }
                    try {
                        // 解析失败时记录诊断（会话失效除外）后继续抛出
                        val result = try {
                            parseBody(responseBody, type, true)
                        } catch (e: Exception) {
                            if (e !is BceSessionExpiredException) {
                                DiagnosticNetworkRecorder.recordPhaseFailure(call, "response_parse", e)
                            }
                            throw e
                        }
                        cont.resume(result)
                    } catch (e: Exception) {
                        cont.resumeWithException(e)
                    }
                }
            })
        } as T?
    }

    /** JSON POST whose parsed body is returned; [tag] names the caller. */
    suspend fun <T> requestBody(path: String, tag: String, body: Any, clazz: Class<T>): T? = post(path, body, clazz)

    /** A form field of a multipart POST. */
    sealed class MultipartPart {
        // A plain text field, added with addFormDataPart(name, value).
        data class TextPart(val name: String, val value: String) : MultipartPart()

        // A file field: bytes are sent unchanged under fileName, and mediaType is parsed by
        // toMediaType, which throws IllegalArgumentException for a malformed type string.
        class FilePart(val name: String, val fileName: String, val bytes: ByteArray, val mediaType: String) :
            MultipartPart()
    }

    /**
     * multipart/form-data POST. Retries come from [RetryInterceptor]; a non-2xx reply throws
     * [HttpException], an empty or unparsable body yields null. [logTag] names the caller in the log.
     */
    suspend fun <T> multipartWithRetry(
        path: String,
        logTag: String,
        formFields: List<MultipartPart>,
        responseClass: Class<T>,
    ): T? {
        // The form is built once, before suspending, with parts in list order; a malformed
        // FilePart.mediaType throws here, before any call is made.
        val form = MultipartBody.Builder().setType(MultipartBody.FORM).apply {
            formFields.forEach { part ->
                when (part) {
                    is MultipartPart.TextPart -> addFormDataPart(part.name, part.value)
                    is MultipartPart.FilePart -> addFormDataPart(
                        part.name, part.fileName, part.bytes.toRequestBody(part.mediaType.toMediaType())
                    )
                }
            }
        }.build()
        @Suppress("UNCHECKED_CAST")
        return suspendCancellableCoroutine<Any?> { cont ->
            val request = Request.Builder().url(requestUrl(path)).post(form).build()
            // The request passes through the same interceptors as the JSON methods, so it gets the
            // same injected headers and whatever RetryInterceptor does.
            logRequestDiagnostics(path, request, "POST")
            val call = okHttp.newCall(request)
            val endpoint = classifyEndpoint(path)
            cont.invokeOnCancellation { call.cancel() }
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    logFailure(call, e, path, endpoint)
                    cont.resumeWithException(e)
                }

                override fun onResponse(call: Call, response: Response) {
                    DiagnosticNetworkRecorder.setHttpStatus(call, response.code)
                    val responseBody = try {
                        response.body?.string() ?: ""
                    } catch (e: Exception) {
                        recordFailure(call, e, path, endpoint)
                        cont.resumeWithException(e)
                        return
                    }
                    // For non-2xx, only a warning with logTag and the status is logged, with no
                    // error report, and then an HttpException carrying the body is thrown.
                    if (!response.isSuccessful) {
                        Log.w(TAG, "$logTag http ${response.code}")
                        cont.resumeWithException(HttpException(response.code, "http ${response.code}: $responseBody"))
                        return
                    }
                    // No try is needed around parseBody, because allowEmpty true turns parse
                    // failures into null; an empty body skips parsing and also gives null.
                    cont.resume(if (responseBody.isEmpty()) null else parseBody(responseBody, responseClass, true))
                }
            })
        } as T?
    }

    // ── DELETE ──

    suspend fun delete(path: String, params: Map<String, String> = emptyMap()) {
        // A deferred delete returns at once as if it had succeeded, so the caller cannot tell it
        // from a completed delete.
        val endpoint = classifyEndpoint(path)
        if (BceSession.shouldDeferProtectedRequest(
                endpoint,
                path = path,
                method = "DELETE",
                params = params
            )
        ) {
            return
        }
        // Resumes with Unit on any 2xx; the body is never parsed on success.
        return suspendCancellableCoroutine<Unit> { cont ->
            val builder = Request.Builder().url(requestUrl(path, params)).delete()
            val request = builder.build()
            logRequestDiagnostics(path, request, "DELETE")
            val call = okHttp.newCall(request)
            cont.invokeOnCancellation { call.cancel() }
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    logFailure(call, e, path, endpoint)
                    cont.resumeWithException(e)
                }
                override fun onResponse(call: Call, response: Response) {
                    DiagnosticNetworkRecorder.setHttpStatus(call, response.code)
                    // The finally closes the response on every path, which matters here because
                    // the body is never read on success.
                    try {
                        if (!response.isSuccessful) {
                            val ex = HttpException(response.code, "http ${response.code}")
                            // 解析 body 中的应用错误并一并上报
                            val body = (try { response.body?.string() ?: "" } catch (_: Exception) { "" })
                            // When AppErrorParser finds an application error in the body, a
                            // second, app-level report is sent after the generic HTTP report.
                            val appErr = AppErrorParser.parseAppError(body)
                            val trace = getRequestTrace(response)
                            // reportHttpError may skip the generic report for a known client-side
                            // interception; whether the app-error report below is sent is decided
                            // separately from that.
                            reportHttpError(ex, response.code, path, endpoint, body, trace, response.body?.contentLength())
                            if (appErr != null && path != null) {
                                appErrorFrom(path, endpoint, response.code, appErr).report()
                            }
                            // This HttpException carries only the status, for example "http 409",
                            // not the body as the other methods' exceptions do.
                            cont.resumeWithException(ex)
                            return
                        }
                        cont.resume(Unit)
                    } finally {
                        response.close()
                    }
                }
            })
        }
    }

    // Appends path to the base from API_BASE_URL and parses the result with toHttpUrl, which
    // throws IllegalArgumentException if it is not a valid http or https URL. It then adds
    // client_type first and each param after it, URL-encoded, in map iteration order. For example,
    // path "/v1/items" with params {"page" to "2"} gives
    // base/v1/items?client_type=CLIENT_TYPE&page=2.
    private fun requestUrl(path: String, params: Map<String, String> = emptyMap()): String {
        val builder = "$API_BASE_URL$path".toHttpUrl().newBuilder()
            .addQueryParameter("client_type", BuildConfig.CLIENT_TYPE)
        params.forEach { (key, value) ->
            builder.addQueryParameter(key, value)
        }
        return builder.build().toString()
    }

    // ── 私有工具 ──

    private fun logFailure(call: Call, error: IOException, path: String?, endpoint: String) {
        // Records the IOException against the call for diagnostics, logs the method and URL only
        // in debug builds, then reports with a message naming the method and
        // endpointDiagnosticPath(path).
        DiagnosticNetworkRecorder.recordFailure(call, error, null)
        if (BuildConfig.DEBUG) {
            Log.e("[请求失败]", "${call.request().method} ${call.request().url} -> ${error.message}", error)
        }
        reportRequestFailure(
            exception = error,
            path = path,
            endpoint = endpoint,
            message = "${endpointName(endpoint)}网络请求失败（${call.request().method} ${endpointDiagnosticPath(path)}）",
        )
    }

    // Handles non-IO failures, such as an exception while reading the body; these are reported
    // with the default message, which names neither method nor path.
    private fun recordFailure(call: Call, error: Exception, path: String?, endpoint: String) {
        DiagnosticNetworkRecorder.recordFailure(call, error, null)
        reportRequestFailure(error, path, endpoint)
    }

    private fun reportRequestFailure(
        exception: IOException,
        path: String?,
        endpoint: String,
        message: String = "${endpointName(endpoint)}网络请求失败",
    ) {
        // The cast selects the Exception overload below; without it, this call would resolve to
        // this same IOException overload and recurse without end.
        reportRequestFailure(exception as Exception, path, endpoint, message)
    }

    private fun reportRequestFailure(
        exception: Exception,
        path: String?,
        endpoint: String,
        message: String = "${endpointName(endpoint)}网络请求失败",
    ) {
        // A session expiry is annotated as expected and returns before the report, so it never
        // reaches the error report.
        if (exception is BceSessionExpiredException) {
            DiagnosticNetworkRecorder.annotateFailure(
                exception,
                "车主会话失效，已跳过请求",
                finalOutcome = "expected_not_reported",
            )
            return
        }
        // Every other failure is reported as NETWORK, with the HTTP code taken from an
        // HttpException and ErrorContext.NO_HTTP_CODE used otherwise.
        reportRequestFailureContext(
            exception = exception,
            category = ErrorCategory.NETWORK,
            path = path,
            endpoint = endpoint,
            message = message,
            httpCode = (exception as? HttpException)?.code ?: ErrorContext.NO_HTTP_CODE,
        )
    }

    private fun reportHttpError(
        exception: HttpException,
        code: Int,
        path: String?,
        endpoint: String,
        body: String,
        trace: Map<String, String>,
        contentLength: Long?,
    ) {
        // The status is set on DiagnosticNetworkRecorder.currentCall(), not on a Call passed in,
        // so it lands on whichever call the recorder treats as current.
        DiagnosticNetworkRecorder.setHttpStatus(DiagnosticNetworkRecorder.currentCall(), code)
        // The skip check sees only the first 512 characters, while the dispatched report gets the
        // first 1024 plus the full body length.
        val truncatedBody = body.take(512)
        // Known client-side interceptions are annotated as expected and return without a report.
        if (shouldSkipGenericHttpReport(code, path, truncatedBody)) {
            Log.w(TAG, "HTTP 错误未上报(已知客户端拦截): code=$code path=$path")
            DiagnosticNetworkRecorder.annotateFailure(
                exception,
                "该 HTTP 错误由客户端拦截，后端未产生请求",
                finalOutcome = "expected_not_reported",
            )
            return
        }
        // annotateFailure returns the diagnostic that is passed into the report, with
        // suppressedAnr set to true for these HTTP errors.
        val diagnostic = DiagnosticNetworkRecorder.annotateFailure(
            exception,
            suppressedAnr = true,
        )
        // The report is built inside dispatchErrorReport rather than here, so when and on which
        // thread it runs is up to DiagnosticNetworkRecorder.
        DiagnosticNetworkRecorder.dispatchErrorReport {
            reportHttpErrorContext(
                exception = exception,
                code = code,
                path = path,
                endpoint = endpoint,
                truncatedBody = body.take(1024),
                trace = trace,
                contentLength = contentLength,
                responseBodyLength = body.length,
                diagnostic = diagnostic,
            )
        }
    }

    // Gives the label put into report messages: the NONGJIANG endpoint gets its own name, and
    // every other endpoint gets the generic one.
    private fun endpointName(endpoint: String): String = if (endpoint == ErrorEndpoint.NONGJIANG) {
        "农匠"
    } else {
        "服务"
    }

    private const val TAG = "ApiClient"
    // JSON request bodies in this object are sent as UTF-8 with this content type.
    private val MEDIA_TYPE_JSON = "application/json; charset=utf-8".toMediaType()

    // One Gson with default settings serialises request bodies and parses replies here, and
    // getGson hands out this same instance so outside code reads and writes JSON the same way.
    private val gson = Gson()
    fun getGson(): Gson = gson
}
