/*
 * Sends the user's site-access choice to the server as a config update. updateSiteAccessPermission
 * checks the reply, picks the path for the current environment, posts a Body carrying the reply's
 * raw value and returns the parsed BaseBean.
 */
package com.baidu.dumate.request

import com.baidu.dumate.bean.BaseBean
import com.google.gson.annotations.SerializedName

/**
 * 用户配置字段更新接口。
 *
 * 当前更新的字段是 `siteAccessPermission`。
 */
class UserConfigUpdateRequest {
    companion object {
        private const val TAG = "UserConfigUpdate"
    }

    /**
     * 更新 `siteAccessPermission` 字段。
     *
     * @param reply 只允许 [PermissionRequest.Reply.ALWAYS] / [PermissionRequest.Reply.ONCE]
     */
    suspend fun updateSiteAccessPermission(reply: PermissionRequest.Reply): BaseBean {
        // Any other reply fails with IllegalArgumentException before a request is made.
        require(reply == PermissionRequest.Reply.ALWAYS || reply == PermissionRequest.Reply.ONCE) {
            "siteAccessPermission only supports ALWAYS / ONCE, got $reply"
        }
        val path = Hosts.pickByEnvironment("/user/config/update", "/v1/user/config")
        // builtinBrowserEnabled is always sent as true; a null parse result becomes an
        // IOException, so the caller never receives null.
        return DuMateApiClient.postBodyWithRetry(
            path,
            TAG,
            Body(siteAccessPermission = reply.raw, builtinBrowserEnabled = true),
            BaseBean::class.java
        ) ?: throw java.io.IOException("empty response")
    }

    /**
     * 请求体，序列化字段名与服务端一致。
     */
    data class Body(
        @SerializedName("siteAccessPermission") val siteAccessPermission: String,
        @SerializedName("builtinBrowserEnabled") val builtinBrowserEnabled: Boolean
    )
}
