package com.baidu.dumate.conversation.question.data

import com.baidu.dumate.conversation.data.remote.WwsBusinessClient
import com.baidu.dumate.request.DuMateApiClient
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

class QuestionActivityRequest {
    companion object {}

    /**
     * Gson omits null fields by default, so text is left out of the JSON when null.
     */
    data class Body(
        @SerializedName("answers") val answers: List<List<String>>,
        @SerializedName("rev") val rev: Int,
        @SerializedName("currentIndex") val currentIndex: Int,
        @SerializedName("text") val text: String?
    )

    suspend fun sendActivity(
        requestId: String,
        answers: List<List<String>>,
        rev: Int,
        currentIndex: Int,
        text: String?
    ): QuestionActivityResponse? {
        val api = DuMateApiClient.postWithRetryDefault(
            path = "/question/$requestId/activity",
            tag = "QuestionActivity",
            body = Body(answers, rev, currentIndex, text),
            clazz = QuestionActivityResponse::class.java,
            apiPath = "/question/:requestID/activity"
        )
        /**
         * Null when the response has no body.
         */
        return api.body
    }

    /**
     * Send question activity through the WWS business client.
     *
     * @param sessionId Session ID associated with the question.
     * @param requestId The question request ID.
     * @param answers User's answers.
     * @param rev Revision number.
     * @param currentIndex Current question index.
     * @param text Text input.
     * @param activityType Activity type.
     * @return QuestionActivityResponse or null on failure.
     */
    suspend fun sendActivityViaWws(
        sessionId: String,
        requestId: String,
        answers: List<List<String>>,
        rev: Int,
        currentIndex: Int,
        text: String?,
        activityType: String?
    ): QuestionActivityResponse? {
        val wwsClient = WwsBusinessClient.instance
        // Same Body as the HTTP path, so both transports send identical field names.
        val separator = Body(answers, rev, currentIndex, text)
        val bodyJson = Gson().toJson(separator)
        val resultJson = wwsClient.postQuestionActivity(
            sessionId,
            requestId,
            bodyJson,
            activityType
        ) ?: return null
        // Malformed JSON yields null instead of throwing; an empty string also parses to null.
        return runCatching {
            Gson().fromJson(resultJson, QuestionActivityResponse::class.java)
        }.getOrNull()
    }
}
