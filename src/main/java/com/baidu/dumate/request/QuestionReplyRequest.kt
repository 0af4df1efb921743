/*
 * Sends answers to a question by one of two routes. submitReply passes them to WwsBusinessClient
 * with the conversation id as nodeId and the question id as dir. postReply posts them as a JSON
 * body to a per-question path through ApiClient with retry.
 */
package com.baidu.dumate.request

import com.baidu.dumate.conversation.data.remote.WwsBusinessClient
import com.google.gson.annotations.SerializedName

/**
 * 回传问题答案。
 */
class QuestionReplyRequest {
    suspend fun submitReply(
        conversationId: String,
        requestId: String,
        answers: List<List<String>>,
        questionId: String
    ) {
        WwsBusinessClient.replyQuestion(
            nodeId = conversationId,
            requestId = requestId,
            answers = answers,
            dir = questionId
        )
    }

    suspend fun postReply(questionId: String, answers: List<List<String>>): Any? {
        // questionId is inserted as is, so "q1" gives /question/q1/reply.
        val path = "/question/$questionId/reply"
        return ApiClient.Instance.postBodyWithRetry(
            path = path,
            tag = "QuestionReply",
            body = Body(answers = answers),
            clazz = Any::class.java
        )
    }

    data class Body(
        @SerializedName("answers")
        val answers: List<List<String>>
    )

    companion object
}
