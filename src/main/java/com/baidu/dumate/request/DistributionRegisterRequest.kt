/*
 * Registers a distribution channel and token with the server, deferring the call until the user is
 * logged in. register trims the inputs and skips when both the primary code and the token are
 * blank. It then either posts at once or caches the body in pendingBody and asks LoginManager for
 * a login. loginPending keeps repeated calls from starting several logins, and
 * flushPendingRegister, run by the login callback, clears the flag and sends the body cached last.
 */
package com.baidu.dumate.request

import com.baidu.dumate.login.LoginManager
import com.baidu.tzeditor.base.utils.AppLogger
import com.google.gson.annotations.SerializedName

object DistributionRegisterRequest {
    data class RequestBody(
        @SerializedName("primaryChannelCode")
        val primaryChannelCode: String?,
        @SerializedName("subChannelCode")
        val subChannelCode: String?,
        @SerializedName("duToken")
        val duToken: String?,
        @SerializedName("devicePlatform")
        val devicePlatform: String = "Android"
    )

    data class Response(
        @SerializedName("code")
        val code: Int = -1,
        @SerializedName("message")
        val message: String? = null
    )

    /**
     * 登录流程中内存缓存的待注册请求；仅保存一份最新的 body。
     */
    @Volatile
    var pendingBody: RequestBody? = null

    /**
     * 是否有一次未完成的「拉起登录」任务，避免并发触发多轮登录。
     */
    @Volatile
    var loginPending: Boolean = false

    fun register(primaryChannelCode: String?, subChannelCode: String?, duToken: String?) {
        val primary = primaryChannelCode?.trim().orEmpty()
        val subChannel = subChannelCode?.trim().orEmpty()
        val token = duToken?.trim().orEmpty()
        // 主渠道码和 token 都为空时跳过
        if (primary.isEmpty() && token.isEmpty()) {
            AppLogger.i("Distribution", "register skipped: missing required params")
            return
        }
        // Blank fields become null rather than empty strings; for example, primary " A1 ", sub ""
        // and token null give primaryChannelCode "A1" and null for the other two.
        val body = RequestBody(
            primaryChannelCode = primary.takeIf { it.isNotEmpty() },
            subChannelCode = subChannel.takeIf { it.isNotEmpty() },
            duToken = token.takeIf { it.isNotEmpty() }
        )
        // 未登录时缓存参数，登录完成后再发送
        val isLoggedIn = LoginManager.isLoggedIn()
        if (isLoggedIn) {
            sendRegister(body)
        } else {
            // A later call before login completes overwrites this, so only the newest body is
            // sent.
            pendingBody = body
            ensureLoginThenRegister()
            AppLogger.i("Distribution", "register deferred: not login, cached params")
        }
    }

    /**
     * 判断主渠道码或 token 是否非空。
     */
    fun hasAnyValue(primaryChannelCode: String?, subChannelCode: String?, duToken: String?): Boolean {
        val primary = primaryChannelCode?.trim().orEmpty()
        val token = duToken?.trim().orEmpty()
        // subChannelCode is ignored here, matching the skip rule in register.
        return primary.isNotEmpty() || token.isNotEmpty()
    }

    /**
     * 若已有未完成的登录任务则直接返回；否则拉起登录，由 LoginManager 回调 flush。
     */
    fun ensureLoginThenRegister() {
        if (loginPending) {
            return
        }
        // The flag is set before requestLogin, so another register call during login only replaces
        // pendingBody.
        loginPending = true
        LoginManager.requestLogin(true) { flushPendingRegister() }
    }

    /**
     * 由 LoginManager 回调触发，发送当前缓存的注册请求。
     */
    @JvmStatic
    fun flushPendingRegister() {
        // The flag is cleared first so that a later register can start a new login, and the body
        // is taken and nulled so that a second flush does not resend it.
        loginPending = false
        val body = pendingBody
        pendingBody = null
        if (body != null) {
            AppLogger.i("Distribution", "register flush after login")
            sendRegister(body)
        }
    }

    fun sendRegister(body: RequestBody) {
        ApiClient.Instance.post(
            path = "/activity/distribution/register",
            tag = "Distribution",
            body = body,
            clazz = Response::class.java,
            callback = DistributionRegisterCallback()
        )
    }
}
