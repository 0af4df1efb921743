/*
 * Routes the "/open" scheme path to the chat screen. handle uses the Application context and
 * returns a HandlerNotFoundError failure when that context is null. handleInActivity first calls
 * login when the user is logged out and any of track, sub_track or dutoken has a value. Both paths
 * then go through startChatWithTitle, which starts DuMateChatActivity with an optional title
 * extra. The chat screen is started right after the login call returns, whatever that call's
 * outcome.
 */
package com.baidu.dumate.scheme

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.baidu.dumate.activity.DuMateChatActivity
import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.request.DistributionRegisterRequest
import com.baidu.tzeditor.base.model.BaseApplication

/**
 * 打开聊天页 Scheme 处理器
 * 处理：/open
 *
 * 支持传入 track、sub_track、dutoken 参数：未登录且参数有值时先发起登录。
 * 支持传入 title 参数，作为聊天页标题。
 */
class OpenSchemeHandler : SchemeHandler {

    override fun getPaths(): List<String> {
        return listOf(
            "/open"
        )
    }

    /**
     * 处理外部场景触发的 Scheme。
     *
     * @param uri Scheme 的 Uri
     * @param data URL 的参数
     * @return 返回 SchemeResult
     */
    override fun handle(uri: Uri, data: Map<String, String>): SchemeResult {
        val ctx = BaseApplication.getContext()
            ?: return SchemeResult.Failure(SchemeError.HandlerNotFoundError("/open"))
        return startChatWithTitle(ctx, data)
    }

    override fun handleInActivity(activity: Activity, uri: Uri, data: Map<String, String>): SchemeResult? {
        // 未登录且携带分发参数时，先发起登录
        if (!LoginManager.isLoggedIn() &&
            DistributionRegisterRequest.hasAnyValue(
                data["track"],
                data["sub_track"],
                data["dutoken"]
            )
        ) {
            // runCatching discards any exception thrown by the login call, so a failing login
            // never stops the chat page from opening.
            runCatching {
                LoginManager.login(activity, "登录", "distribution_open", null)
            }
        }
        return startChatWithTitle(activity, data)
    }

    fun startChatWithTitle(context: Context, data: Map<String, String>): SchemeResult {
        val titleParam = data["title"]

        val intent = Intent(context, DuMateChatActivity::class.java).apply {
            // NEW_TASK lets the start work from the Application context passed in by handle.
            // CLEAR_TOP together with SINGLE_TOP reuses an existing chat activity instead of
            // stacking another one.
            addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_SINGLE_TOP
            )
            // A missing or empty title adds no extra at all.
            if (!titleParam.isNullOrEmpty()) {
                putExtra("title", titleParam)
            }
        }
        context.startActivity(intent)
        // Returns an empty map here rather than the null default.
        return SchemeResult.Success(emptyMap())
    }

    companion object
}
