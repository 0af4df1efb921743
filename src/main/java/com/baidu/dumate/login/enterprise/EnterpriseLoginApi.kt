/*
 * Wraps the HTTP calls of an enterprise login flow: looking up a login URL for an enterprise
 * subdomain, getting an authorize result, activating the session, then logging in with username
 * and password or forcing a password reset. Most calls are suspend functions built on one shared
 * path, where getJson or postJson builds a request and executeRequest runs it on a per-call OkHttp
 * client and decodes the body with Gson. activateSession instead reports through ActivateCallback.
 * Failures in the suspend path surface as thrown IOExceptions carrying the server's message when
 * one can be read.
 */
package com.baidu.dumate.login.enterprise

import com.baidu.dumate.request.DuMateApiClient
import com.baidu.dumate.request.Hosts
import com.baidu.tzeditor.base.utils.AppLogger
import com.google.gson.Gson
import com.google.gson.JsonObject
import kotlinx.coroutines.suspendCancellableCoroutine
import net.AppComponent
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * 企业用户登录相关 API
 */
class EnterpriseLoginApi {

    /**
     * One Gson instance serializes request maps and decodes every response body in this class.
     */
    private val gson = Gson()
    private val jsonMediaType = "application/json; charset=utf-8".toMediaTypeOrNull()

    /**
     * This is a getter, so it is evaluated on every access and a change in Hosts.isOnline()
     * applies to the next request.
     */
    private val identityBaseUrl: String
        get() = Hosts.atOrigin(if (Hosts.isOnline()) "https://identity.example"
        else "https://identity.sandbox.example")

    /**
     * This is also re-read on every access; fetchLoginUrl uses it as the suffix under the
     * enterprise's own subdomain.
     */
    private val domain: String
        get() = if (Hosts.isOnline()) "app.example"
        else "app-sandbox.example"

    /**
     * Each call builds a new client from the shared app client via newBuilder, so the shared
     * connection pool and configuration are kept while only the connect and read timeouts become
     * 10 seconds.
     */
    private fun createHttpClient(): OkHttpClient {
        return AppComponent.getInstance().getOkHttpClient().newBuilder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build()
    }

    /**
     * 获取企业登录地址
     *
     * @param loginHost 企业登录子域名
     */
    suspend fun fetchLoginUrl(loginHost: String): LoginUrlBean {
        val url = Hosts.atOrigin("https://$loginHost.${domain}/api/dumate-enterprise/app/v1/login_url")
        AppLogger.i(TAG, "fetchLoginUrl url=$url")
        return getJson(url, LoginUrlBean::class.java)
    }

    /**
     * 第一步：POST postUrl 获取 sessionId
     *
     * @param postUrl 请求地址
     */
    suspend fun fetchSessionId(postUrl: String): AuthorizeBean {
        AppLogger.i(TAG, "fetchSessionId postUrl=$postUrl")
        // The endpoint gets an empty JSON object as its body.
        val body = RequestBody.create(jsonMediaType, "{}")
        return postJson(postUrl, body, AuthorizeBean::class.java)
    }

    /**
     * 第二步：用 authorize 返回的 redirectUrl 激活会话（GET）
     *
     * @param redirectUrl authorize 接口返回的 redirectUrl 字段
     */
    fun activateSession(redirectUrl: String, callback: ActivateCallback) {
        AppLogger.i(TAG, "activateSession redirectUrl=$redirectUrl")
        val request = Request.Builder()
            .url(redirectUrl)
            .get()
            .build()

        // OkHttp calls these callbacks on its own background thread, so callers must switch
        // threads before touching UI.
        createHttpClient().newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: IOException) {
                AppLogger.warn(TAG, "network failure: ${e.message} url=${request.url}")
                callback.onError(e.message ?: "")
            }

            override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
                // A body can only be read once, and the read itself can fail with an IOException,
                // which is reported as an error.
                val bodyStr = try {
                    response.body?.string() ?: ""
                } catch (e: IOException) {
                    AppLogger.warn(TAG, "network failure: ${e.message} url=${request.url}")
                    callback.onError(e.message ?: "")
                    return
                }
                // On a non-2xx status, the top-level "message" field is used when it can be read.
                // A malformed body makes runCatching yield null, and a blank or missing message is
                // passed on as an empty string.
                if (!response.isSuccessful) {
                    val serverMsg = runCatching {
                        gson.fromJson(bodyStr, JsonObject::class.java)
                            ?.get("message")?.asString
                    }.getOrNull()
                    callback.onError(if (!serverMsg.isNullOrBlank()) serverMsg else "")
                    return
                }
                try {
                    val result = gson.fromJson(bodyStr, ActivateSessionBean::class.java)
                    callback.onSuccess(result)
                } catch (e: Exception) {
                    callback.onError(e.message ?: "parse error")
                }
            }
        })
    }

    /**
     * 第三步：用 sessionId 进行账号密码登录
     * 接口：POST /v1/agent-identity/inbound/login/session/{sessionId}/passwordLogin
     * Body: {username, password}
     *
     * @param sessionId  第二步激活会话接口返回的 sessionId
     * @param username   企业用户名
     * @param password   登录密码
     * @return [PasswordLoginBean]
     */
    suspend fun passwordLogin(
        sessionId: String,
        username: String,
        password: String,
    ): PasswordLoginBean {
        val url = "$identityBaseUrl/v1/agent-identity/inbound/login/session/$sessionId/passwordLogin"
        AppLogger.i(TAG, "passwordLogin sessionId=$sessionId username=$username")
        // This is serialized as {"username":…,"password":…}.
        val body = mapOf("username" to username, "password" to password)
        val requestBody = RequestBody.create(jsonMediaType, gson.toJson(body))
        return postJson(url, requestBody, PasswordLoginBean::class.java)
    }

    /**
     * 强制修改密码
     * 接口：POST /v1/agent-identity/inbound/login/session/{sessionId}/force-reset-password
     *
     * @param sessionId   登录会话 ID
     * @param newPassword 新密码
     * @return [ResetPasswordResponseBean]
     */
    suspend fun forceResetPassword(
        sessionId: String,
        newPassword: String,
    ): ResetPasswordResponseBean {
        // The sessionId comes from the earlier login steps and fills the path segment as it is.
        val url = "$identityBaseUrl/v1/agent-identity/inbound/login/session/$sessionId/force-reset-password"
        AppLogger.i(TAG, "forceResetPassword sessionId=$sessionId")
        val body = mapOf("newPassword" to newPassword)
        val requestBody = RequestBody.create(jsonMediaType, gson.toJson(body))
        return postJson(url, requestBody, ResetPasswordResponseBean::class.java)
    }

    /**
     * 修改密码
     */
    suspend fun resetPassword(password: String, newPassword: String) {
        val body = mapOf("password" to password, "newPassword" to newPassword)
        // Unlike the other calls, this one goes through DuMateApiClient with a relative path and
        // its retry logic, and the decoded response is discarded.
        DuMateApiClient.Instance.postBodyWithRetry("/v1/user/resetPassword", TAG, body, Any::class.java)
    }

    private suspend fun <T> getJson(url: String, responseType: Class<T>): T {
        val request = Request.Builder().url(url).get().build()
        return executeRequest(request, responseType)
    }

    private suspend fun <T> postJson(url: String, body: RequestBody, responseType: Class<T>): T {
        val request = Request.Builder().url(url).post(body).build()
        return executeRequest(request, responseType)
    }


    private suspend fun <T> executeRequest(request: Request, responseType: Class<T>): T {
        // This bridges OkHttp's asynchronous enqueue into a suspension that resumes once with
        // either the decoded result or an exception.
        return suspendCancellableCoroutine { cont ->
            val call = createHttpClient().newCall(request)
            // Cancelling the coroutine cancels the in-flight HTTP call too.
            cont.invokeOnCancellation { call.cancel() }
            call.enqueue(object : okhttp3.Callback {
                override fun onFailure(call: okhttp3.Call, e: IOException) {
                    AppLogger.warn(TAG, "network failure: ${e.message} url=${request.url}")
                    // The original network error is only logged, and the caller receives an
                    // IOException with an empty message.
                    cont.resumeWithException(IOException(""))
                }

                override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
                    val bodyStr = try {
                        response.body?.string() ?: ""
                    } catch (e: IOException) {
                        AppLogger.warn(TAG, "network failure: ${e.message} url=${request.url}")
                        cont.resumeWithException(IOException(""))
                        return
                    }
                    if (!response.isSuccessful) {
                        // The message is taken from the top-level field first and from
                        // error.message only when that is missing or blank. For example,
                        // {"error":{"message":"bad password"}} yields "bad password".
                        val serverMsg = runCatching {
                            val json = gson.fromJson(bodyStr, JsonObject::class.java)
                            json?.get("message")?.asString?.takeIf { it.isNotBlank() }
                                ?: json?.getAsJsonObject("error")?.get("message")?.asString
                        }.getOrNull()
                        cont.resumeWithException(
                            IOException(if (!serverMsg.isNullOrBlank()) serverMsg else "")
                        )
                        return
                    }
                    try {
                        // Gson maps the body onto the requested bean class, and a parse failure is
                        // rethrown to the caller unchanged.
                        val result = gson.fromJson(bodyStr, responseType)
                        cont.resume(result)
                    } catch (e: Exception) {
                        AppLogger.warn(TAG, "json parse error: ${e.message} body=$bodyStr")
                        cont.resumeWithException(e)
                    }
                }
            })
        }
    }

    /**
     * This reports the outcome of activateSession. onError receives the server message, the
     * exception message or an empty string.
     */
    interface ActivateCallback {
        fun onSuccess(bean: ActivateSessionBean)
        fun onError(message: String)
    }

    companion object {
        /**
         * This is the log tag for every message written by this class.
         */
        private const val TAG = "EnterpriseLogin"

    }
}
