package com.baidu.dumate.conversation.question.data

import com.baidu.dumate.conversation.data.remote.WwsBusinessClient
import com.baidu.dumate.request.ApiClient
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.net.URLEncoder

/**
 * Question 列表服务类
 *
 * 功能：拉取待处理问题列表
 */
class QuestionListService {

    /**
     * 拉取待处理问题列表
     * @param directory 目录
     * @return 问题列表
     */
    suspend fun fetchQuestionsByDirectory(directory: String? = null): List<PendingQuestionBean> {
        val path = buildString {
            append("/question")
            // A null or empty directory leaves off the whole query, so the request is just
            // "/question".
            if (!directory.isNullOrEmpty()) {
                append("?directory=")
                // Form-style encoding, so "my dir" is sent as "my+dir".
                append(URLEncoder.encode(directory, "UTF-8"))
            }
        }
        // apiPath stays "/question" without the query string. The list is the answer's result
        // (code, message, result), as the history drawer reads it.
        val response = ApiClient.Instance.getWithAuthRetry(
            path = path,
            tag = "QuestionFetch",
            clazz = JsonObject::class.java,
            apiPath = "/question"
        )
        return Gson().fromJson(response.get("result"), Array<PendingQuestionBean>::class.java).toList()
    }

    /**
     * 通过 WwsBusinessClient 拉取待处理问题 JSON 并解析；无结果时返回空列表
     */
    suspend fun fetchPendingQuestions(directory: String?, sessionId: String?): List<PendingQuestionBean> {
        val json = WwsBusinessClient.fetchQuestionJson(directory, sessionId) ?: return emptyList()
        // Parsing to an array class sidesteps generic type erasure; a List target would need a
        // TypeToken.
        return Gson().fromJson(json, Array<PendingQuestionBean>::class.java).toList()
    }

    companion object
}
