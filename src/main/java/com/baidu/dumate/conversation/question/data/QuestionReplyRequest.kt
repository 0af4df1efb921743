/*
 * Sends answers for a pending question in one of two ways: submitReply posts them straight to the
 * reply route through ApiClient, while forwardReply hands them to WwsBusinessClient along with a
 * session ID and title.
 */
package com.baidu.dumate.conversation.question.data

import com.baidu.dumate.conversation.data.remote.WwsBusinessClient
import com.baidu.dumate.request.ApiClient
import com.google.gson.annotations.SerializedName

/**
 * Question 回复请求方法类
 *
 * /question/{requestID}/reply
 * Body: { "answers": [[...], ...] }
 */
class QuestionReplyRequest {

    data class Body(
        @SerializedName("answers") val answers: List<List<String>>
    )

    /**
     * 提交回复
     * @param requestId 请求 ID
     * @param answers 答案列表
     */
    suspend fun submitReply(
        requestId: String,
        answers: List<List<String>>
    ): Any? {
        /**
         * The path embeds the raw requestId, while apiPath passes the route template with the
         * :requestID placeholder. The response is read as Any, so callers get an untyped result or
         * null.
         */
        return ApiClient.Instance.postWithRetryDefault(
            path = "/question/$requestId/reply",
            tag = "QuestionReply",
            body = Body(answers),
            clazz = Any::class.java,
            apiPath = "/question/:requestID/reply"
        )
    }

    /**
     * 通过 WwsBusinessClient 转发回复
     */
    suspend fun forwardReply(
        sessionId: String,
        requestId: String,
        answers: List<List<String>>,
        title: String?
    ) {
        // Unlike submitReply, this also passes sessionId and title, and returns nothing to the
        // caller.
        WwsBusinessClient.replyQuestion(sessionId, requestId, answers, title)
    }

    companion object
}
