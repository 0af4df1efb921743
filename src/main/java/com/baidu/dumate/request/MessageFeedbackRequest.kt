/*
 * Sends like/dislike feedback for a message in one of two ways. sendFeedback posts a Body through
 * ApiClient and expects a BaseBean back. forwardFeedback turns the same Body into JSON with Gson
 * and passes it to WwsBusinessClient. No state is kept between calls, so they can be made in any
 * order.
 */
package com.baidu.dumate.request

import com.baidu.dumate.bean.BaseBean
import com.baidu.dumate.conversation.data.remote.WwsBusinessClient
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * 消息点赞/点踩的远端请求类。
 */
class MessageFeedbackRequest {
    companion object {}
    /**
     * raw is the string form of each value, but Body stores rating and actionType as plain String,
     * so nothing here checks them against these enums.
     */
    enum class Rating(val raw: String) {
        THUMBS_UP("thumbsUp"),
        THUMBS_DOWN("thumbsDown")
    }

    enum class ActionType(val raw: String) {
        ADD("add"),
        CANCEL("cancel")
    }

    /**
     * Gson's default settings leave null optional fields out of the JSON that forwardFeedback
     * builds.
     */
    data class Body(
        @SerializedName("sessionID") val sessionID: String,
        @SerializedName("messageID") val messageID: String,
        @SerializedName("actionType") val actionType: String,
        @SerializedName("rating") val rating: String,
        @SerializedName("tags") val tags: List<String>? = null,
        @SerializedName("text") val text: String? = null,
        @SerializedName("fromType") val fromType: String? = null,
        @SerializedName("requestID") val requestID: String? = null
    )

    /**
     * A null result from postBodyWithRetry becomes an IOException, so callers get a BaseBean or an
     * exception, never null.
     */
    suspend fun sendFeedback(body: Body): BaseBean {
        return ApiClient.Instance.postBodyWithRetry(
            "/message/feedback",
            "MessageFeedback",
            body,
            BaseBean::class.java
        ) ?: throw java.io.IOException("empty response")
    }

    /**
     * 通过 WwsBusinessClient 转发反馈，body 以 JSON 形式传递。
     */
    suspend fun forwardFeedback(
        requestID: String,
        body: Body,
        sessionID: String
    ) {
        WwsBusinessClient.sendFeedback(
            requestID,
            Gson().toJson(body),
            sessionID
        )
    }

}
