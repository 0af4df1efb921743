/*
 * Handles the "/login/open" scheme path. Once the user is logged in, either already or after a
 * login prompt, it fetches user info, stores any bceUserId it returns, and opens the callback URL
 * with a single userId query appended. Both entry points check their preconditions and then share
 * handleOpenRequest. The async fetch result goes through postRedirect, which needs a non-empty
 * trusted URL and a non-empty userId before it posts redirectAfterLogin to the main thread. The
 * Success result is returned at once, before the fetch or the login finishes.
 */
package com.baidu.dumate.scheme

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.baidu.dumate.bean.UserInfoBean
import com.baidu.dumate.bridge.UrlValidator
import com.baidu.dumate.login.LoginCallback
import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.request.UserInfoRequest
import com.baidu.tzeditor.base.model.BaseApplication

class LoginSchemeHandler : SchemeHandler {
    override fun getPaths(): List<String> = listOf("/login/open")

    override fun handle(uri: Uri, params: Map<String, String>): SchemeResult {
        // No Activity is available here to show a login prompt, so only a logged-in user gets past
        // this point; the later launch then uses the application context.
        if (!LoginManager.isLoggedIn()) {
            return SchemeResult.Failure(SchemeError.CustomError(-1, "需要登录但无 Activity 上下文"))
        }
        return handleOpenRequest(null, params)
    }

    override fun handleInActivity(activity: Activity, uri: Uri, params: Map<String, String>): SchemeResult {
        if (!isActivityAlive(activity)) {
            return SchemeResult.Failure(SchemeError.CustomError(-1, "Activity 不可用"))
        }
        return handleOpenRequest(activity, params)
    }

    private fun handleOpenRequest(activity: Activity?, map: Map<String, String>): SchemeResult {
        // callback is the URL opened after login; a blank value counts as absent, so login and the
        // fetch still run but postRedirect opens nothing.
        val callback = map["callback"]?.takeIf { it.isNotBlank() }
        val logExtra = map["logExtra"]?.takeIf { it.isNotBlank() } ?: ""
        if (LoginManager.isLoggedIn()) {
            fetchUserInfoThenOpen(activity, callback)
        } else {
            if (activity == null) {
                return SchemeResult.Failure(SchemeError.CustomError(-1, "需要登录但无 Activity 上下文"))
            }
            LoginManager.requestLogin(
                activity,
                "登录",
                "login_scheme",
                object : LoginCallback() {
                    override fun onLoginSuccess() {
                        fetchUserInfoThenOpen(activity, callback)
                    }

                    override fun onLoginFailure() {
                    }
                },
                logExtra.ifEmpty { null }
            )
        }
        // This is returned synchronously whether or not the login later succeeds; callback is
        // echoed back, or "" when it is missing.
        return SchemeResult.Success(mapOf("callback" to (callback ?: "")))
    }

    /**
     * 通过 [UserInfoRequest] 拉取用户信息并落地 bceUserId（`LoginManager.saveUserId`），回调后在主线程用拉取到的
     * bceUserId（若无则 [LoginManager.getUserId]）追加 `userId` query，再 [launchViewIntent] 打开目标 URL。
     */
    private fun fetchUserInfoThenOpen(activity: Activity?, url: String?) {
        // Starts as the stored id and is overwritten in onSuccess only when the server returns a
        // non-empty bceUserId; the anonymous callback object captures this var.
        var resolvedForUri = LoginManager.getUserId().orEmpty()
        // The fetch callbacks may arrive on any thread, so the redirect is posted to the main
        // looper.
        val handler = Handler(Looper.getMainLooper())
        UserInfoRequest().fetchUserInfo(false, object : UserInfoRequest.ResultCallback {
            override fun onSuccess(userInfo: UserInfoBean) {
                userInfo.result?.bceUserId?.takeIf { it.isNotEmpty() }?.let {
                    LoginManager.saveUserId(it)
                    resolvedForUri = it
                }
                postRedirect()
            }

            override fun onError(error: String) {
                // 拉取失败时仍用已有 userId 跳转
                postRedirect()
            }

            private fun postRedirect() {
                if (url.isNullOrEmpty()) {
                    return
                }
                if (!UrlValidator.isTrustedWebUrl(url)) {
                    return
                }
                // The posted lambda keeps the value read here, not any later change to
                // resolvedForUri.
                val userIdSnap = resolvedForUri
                // If neither a stored id nor a fetched id exists, nothing is opened.
                if (userIdSnap.isEmpty()) {
                    return
                }
                handler.post {
                    redirectAfterLogin(activity, url, userIdSnap)
                }
            }
        })
    }

    /** 已 [Activity.finish] 或已销毁则跳转无效 */
    private fun isActivityAlive(activity: Activity): Boolean {
        if (activity.isFinishing) {
            return false
        }
        return !activity.isDestroyed
    }

    /**
     * @param userIdResolved 已确定的 userId 字符串，用于填充 `userId` 的 query
     */
    private fun redirectAfterLogin(activity: Activity?, url: String, userIdResolved: String) {
        val targetUrl = appendUserIdToUrl(url, userIdResolved)
        // Exceptions from startActivity are swallowed, for example when no app can handle the URL.
        runCatching {
            launchViewIntent(targetUrl, activity)
        }
    }

    private fun launchViewIntent(url: String, activity: Activity?) {
        val intent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(url)
        }
        // The activity may have finished during the async fetch; the application-context fallback
        // needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (activity != null && isActivityAlive(activity)) {
            intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
                    or Intent.FLAG_ACTIVITY_CLEAR_TOP
            )
            activity.startActivity(intent)
        } else {
            val application = BaseApplication.getContext() ?: return
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            application.startActivity(intent)
        }
    }

    /**
     * 在保留原始 query 的基础上追加 `userId`。
     * `userId` 不重复追加，保持单值。
     */
    private fun appendUserIdToUrl(url: String, userIdResolved: String): String {
        val base = Uri.parse(url) ?: return url
        val pairs = mutableListOf<Pair<String, String>>()
        // Example: path p with query x=1&userId=old&x=2 and fragment f, id 42, gives
        // p?x=1&x=2&userId=42#f; repeated keys keep every value and any old userId is dropped.
        base.queryParameterNames.forEach { name ->
            if (name in reservedParamNames) return@forEach
            base.getQueryParameters(name).forEach { value ->
                pairs.add(name to value)
            }
        }
        // The URL is rebuilt from scheme, authority and path, so the query built below is the
        // only query; the original fragment is kept.
        val builder = Uri.parse("${base.scheme}://${base.authority ?: ""}${base.path ?: ""}")
            ?.buildUpon() ?: return url

        pairs.forEach { (key, value) -> builder.appendQueryParameter(key, value) }
        builder.appendQueryParameter("userId", userIdResolved)
        builder.encodedFragment(base.encodedFragment)

        return builder.build().toString()
    }

    /**
     * Names in this set are removed from the original query so appendUserIdToUrl can add them
     * itself.
     */
    companion object {
        /** 预留的 query 使用，由 [appendUserIdToUrl] 统一拼接。 */
        private val reservedParamNames = setOf("userId")
    }
}
