package com.baidu.dumate.bean

import com.baidu.dumate.conversation.question.data.QuestionInfoBean
import com.google.gson.annotations.SerializedName

/**
 * 挂起的问题信息
 *
 * @property id 问题标识符
 * @property sessionID 会话标识符
 * @property questions 问题列表
 * @property tool 关联的工具引用信息
 */
data class PendingQuestionBean(
    @SerializedName("id") val id: String,
    @SerializedName("sessionID") val sessionID: String,
    @SerializedName("questions") val questions: List<QuestionInfoBean>? = null,
    @SerializedName("tool") val tool: ToolRef? = null
) {

    /**
     * 关联的工具引用信息
     *
     * @property messageID 消息 ID
     * @property callID    调用 ID
     */
    data class ToolRef(
        @SerializedName("messageID") val messageID: String? = null,
        @SerializedName("callID") val callID: String? = null
    )
}
