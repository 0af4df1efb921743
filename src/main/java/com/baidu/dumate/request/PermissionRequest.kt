/*
 * Lists pending permission requests and replies to them, each by an ApiClient HTTP call or a
 * matching WwsBusinessClient call. A reply sends a Reply enum as its raw string, with optional
 * data and a message. The listing paths turn a JSON array of PendingPermissionBean into a List. No
 * state is shared, so the methods can be called in any order.
 */
package com.baidu.dumate.request

import com.baidu.dumate.bean.PendingPermissionBean
import com.baidu.dumate.conversation.data.remote.WwsBusinessClient
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * 权限确认相关接口
 * - /permission
 * - /permission/{requestID}/reply
 */
class PermissionRequest {
    companion object {}

    enum class Reply(val raw: String) {
        ONCE("once"),
        ALWAYS("always"),
        REJECT("reject")
    }

    /**
     * data is typed Any?, so whatever object the caller passes is serialized as it is;
     * replyPermission leaves data and message null.
     */
    data class ReplyBody(
        @SerializedName("reply") val reply: String,
        @SerializedName("data") val data: Any? = null,
        @SerializedName("message") val message: String? = null
    )

    /**
     * The response is read as an array type and then copied into a List.
     */
    suspend fun listPendingPermissions(): List<PendingPermissionBean> {
        val result = ApiClient.Instance.getWithAuthRetry(
            "/permission",
            "Permission",
            Array<PendingPermissionBean>::class.java,
            "/permission"
        )
        return result.toList()
    }

    /**
     * 通过 WwsBusinessClient 拉取待确认权限，无返回内容时为空列表。
     */
    suspend fun fetchPendingPermissions(
        requestId: String,
        sessionId: String? = null
    ): List<PendingPermissionBean> {
        // When the socket client returns null, the method returns an empty list at once instead of
        // parsing.
        val raw = WwsBusinessClient
            .getPermissions(
                requestId,
                sessionId
            )
            ?: return emptyList()
        return Gson().fromJson(raw, Array<PendingPermissionBean>::class.java).toList()
    }

    /**
     * requestID goes into the URL itself, so r1 gives /permission/r1/reply, while apiPath keeps
     * the :requestID template unchanged.
     */
    suspend fun replyPermission(requestID: String, reply: Reply): Any? {
        return ApiClient.Instance.postWithRetry(
            "/permission/$requestID/reply",
            "Permission",
            ReplyBody(reply.raw),
            Any::class.java,
            apiPath = "/permission/:requestID/reply"
        )
    }

    /**
     * 通过 WwsBusinessClient 回复权限。
     */
    suspend fun replyPermissionSocket(
        sessionID: String,
        requestID: String,
        reply: Reply,
        unused: String? = null
    ) {
        // unused is forwarded untouched as the fourth argument, and nothing from the call is
        // returned.
        WwsBusinessClient.postQuestionActivity(
            sessionID,
            requestID,
            reply.raw,
            unused
        )
    }

    suspend fun replyPermissionWithData(
        requestID: String,
        reply: Reply,
        data: Any?,
        message: String?
    ): Any? {
        return ApiClient.Instance.postWithRetry(
            "/permission/$requestID/reply",
            "Permission",
            ReplyBody(
                reply = reply.raw,
                data = data,
                message = message
            ),
            Any::class.java,
            apiPath = "/permission/:requestID/reply"
        )
    }

    /**
     * 通过 WwsBusinessClient 回复权限（带 data/message）。
     */
    suspend fun replyPermissionSocketWithData(
        sessionID: String,
        requestID: String,
        reply: Reply,
        data: Any?,
        unused: String? = null,
        message: String?
    ) {
        // message is bound by name to the data parameter of replyPermissionDetailed, while this
        // method's own data is passed by position before unused.
        WwsBusinessClient.replyPermissionDetailed(
            sessionID,
            requestID,
            reply.raw,
            data,
            unused,
            data = message
        )
    }
}
