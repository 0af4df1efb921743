/*
 * Handles the "/webview/open" scheme path. It checks that url is trusted, parses the display flags
 * and the logExtra JSON, reports logExtra through UbcReporter and starts DuMateWebActivity. handle
 * starts from the application context with FLAG_ACTIVITY_NEW_TASK and cannot show a login prompt.
 * handleInActivity starts from the given activity and can wait to open until login succeeds. An
 * untrusted or missing url, or logExtra that is not valid JSON, fails before any report or launch.
 * Both entry points return a Success map echoing the parsed values, even when opening is deferred.
 */
package com.baidu.dumate.scheme

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.baidu.dumate.activity.DuMateWebActivity
import com.baidu.dumate.bridge.UrlValidator
import com.baidu.dumate.login.LoginCallback
import com.baidu.dumate.login.LoginManager
import com.baidu.tzeditor.base.model.BaseApplication
import com.baidu.ubc.UbcReporter
import org.json.JSONObject

class WebViewSchemeHandler : SchemeHandler {
    override fun getPaths(): List<String> = listOf("/webview/open")

    override fun handle(uri: Uri, params: Map<String, String>): SchemeResult {
        // Without an application context the request fails with HandlerNotFoundError for this
        // path.
        val context = BaseApplication.getContext() ?: return SchemeResult.Failure(
            SchemeError.HandlerNotFoundError("/webview/open")
        )
        val url = params["url"]?.takeIf { it.isNotBlank() }
            ?: return SchemeResult.Failure(SchemeError.InvalidUrlError)
        if (!UrlValidator.isTrustedWebUrl(url)) {
            Log.w("ChatSchemeHandler", "reject non-own-page url: $url")
            return SchemeResult.Failure(SchemeError.InvalidUrlError)
        }
        val title = params["title"] ?: ""
        // toBooleanStrictOrNull accepts only the exact strings "true" and "false"; values such as
        // "1" or "TRUE" fall back to the default, which is true here.
        val showNavBar = params["showNavBar"]?.toBooleanStrictOrNull() ?: true
        val theme = params["theme"] ?: ""
        val presentMode = params["presentMode"] ?: ""
        val whiteStatusBarText = params["whiteStatusBarText"]?.toBooleanStrictOrNull() ?: false
        val loginRequired = params["loginRequired"]?.toBooleanStrictOrNull() ?: false
        // A blank or missing logExtra gives an empty object; text that does not parse rejects the
        // whole request with InvalidUrlError.
        val logExtraJson = parseLogExtra(params["logExtra"])
            ?: return SchemeResult.Failure(SchemeError.InvalidUrlError)
        // 将 JSONObject 转为 Map
        val logExtraMap = mutableMapOf<String, String>().apply {
            // optString turns each value into its string form, e.g. {"a":1} becomes "a" to "1", so
            // the report gets flat string pairs.
            logExtraJson.keys().forEach { key -> this[key] = logExtraJson.optString(key) }
        }
        Log.d("ChatSchemeHandler", "WebViewSchemeHandler logExtra: $logExtraJson")

        // On this path the report is sent on every valid request; handleInActivity sends it only
        // for clipboard requests.
        UbcReporter.reportPasswordClick(
            *logExtraMap.map { it.key to it.value }.toTypedArray()
        )

        val startAction = {
            val intent = DuMateWebActivity.buildIntent(
                context,
                url,
                title,
                showNavBar,
                themeCode = theme,
                presentMode = presentMode,
                whiteStatusBarText = whiteStatusBarText,
                supportRotation = !UrlValidator.isRotationDisabled(url)
            ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
        // No activity is available to prompt for login, so the request fails and the page is not
        // opened.
        if (loginRequired && !LoginManager.isLoggedIn()) {
            return SchemeResult.Failure(SchemeError.CustomError(-1, "需要登录但无 Activity 上下文"))
        } else {
            startAction()
        }
        return SchemeResult.Success(
            mapOf(
                "path" to "/webview/open",
                "url" to url,
                "title" to title,
                "showNavBar" to showNavBar,
                "theme" to theme,
                "presentMode" to presentMode,
                "loginRequired" to loginRequired,
                "logExtra" to logExtraJson.toString()
            )
        )
    }

    override fun handleInActivity(activity: Activity, uri: Uri, params: Map<String, String>): SchemeResult {
        // A finishing or destroyed activity cannot start the page, so the request fails before any
        // parsing.
        if (!isActivityAlive(activity)) {
            return SchemeResult.Failure(SchemeError.CustomError(-1, "Activity 不可用"))
        }
        val url = params["url"]?.takeIf { it.isNotBlank() }
            ?: return SchemeResult.Failure(SchemeError.InvalidUrlError)
        if (!UrlValidator.isTrustedWebUrl(url)) {
            Log.w("ChatSchemeHandler", "reject non-own-page url: $url")
            return SchemeResult.Failure(SchemeError.InvalidUrlError)
        }
        val title = params["title"] ?: ""
        val showNavBar = params["showNavBar"]?.toBooleanStrictOrNull() ?: true
        val theme = params["theme"] ?: ""
        val presentMode = params["presentMode"] ?: ""
        val whiteStatusBarText = params["whiteStatusBarText"]?.toBooleanStrictOrNull() ?: false
        val loginRequired = params["loginRequired"]?.toBooleanStrictOrNull() ?: false
        val logExtraJson = parseLogExtra(params["logExtra"])
            ?: return SchemeResult.Failure(SchemeError.InvalidUrlError)
        val logExtraMap = mutableMapOf<String, String>().apply {
            logExtraJson.keys().forEach { key -> this[key] = logExtraJson.optString(key) }
        }

        // Only the exact value "1" triggers the report.
        if (params["isFromClipboard"] == "1") {
            UbcReporter.reportPasswordClick(
                *logExtraMap.map { it.key to it.value }.toTypedArray()
            )
        }

        // The alive check is repeated because doOpen may run later from the login callback, after
        // the activity has gone.
        val doOpen = {
            if (isActivityAlive(activity)) {
                DuMateWebActivity.startWebActivity(
                    activity = activity,
                    url = url,
                    title = title,
                    showNavBar = showNavBar,
                    themeCode = theme,
                    presentMode = presentMode,
                    whiteStatusBarText = whiteStatusBarText,
                    supportRotation = !UrlValidator.isRotationDisabled(url)
                )
            }
        }

        if (loginRequired && !LoginManager.isLoggedIn()) {
            // logExtraJson.toString() is passed, which is "{}" when no logExtra was given.
            LoginManager.requestLogin(activity,
                "登录",
                "webview_scheme",
                object : LoginCallback() {
                    override fun onLoginSuccess() { doOpen() }
                    // A failed login opens nothing; the caller has already received Success.
                    override fun onLoginFailure() {}
                },
                logExtraJson.toString())
        } else {
            doOpen()
        }

        return SchemeResult.Success(
            mapOf(
                "path" to "/webview/open",
                "url" to url,
                "title" to title,
                "showNavBar" to showNavBar,
                "theme" to theme,
                "presentMode" to presentMode,
                "loginRequired" to loginRequired,
                "logExtra" to logExtraJson.toString()
            )
        )
    }

    private fun isActivityAlive(activity: Activity): Boolean {
        if (activity.isFinishing) return false
        return !activity.isDestroyed
    }

    /** logExtra 用于 UBC 透传，格式须为 JSON，解析失败则整体失败 */
    private fun parseLogExtra(logExtraStr: String?): JSONObject? {
        // A null value is treated like blank text.
        val logExtra = logExtraStr ?: ""
        return if (logExtra.isBlank()) {
            JSONObject()
        } else {
            // The JSONObject constructor throws for text that is not a JSON object, such as "[1]"
            // or "abc"; that case becomes null.
            runCatching { JSONObject(logExtra) }.getOrNull()
        }
    }
}
