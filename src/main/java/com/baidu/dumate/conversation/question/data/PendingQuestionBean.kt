/*
 * Gson-mapped record of a question waiting in a session, with its questions, current index, server
 * timing fields, tool reference and any saved draft.
 */
package com.baidu.dumate.conversation.question.data

import com.google.gson.annotations.SerializedName

/**
 * id and sessionID are non-null with no defaults; every other field is nullable and defaults to
 * null.
 */
data class PendingQuestionBean(
    @SerializedName("id")
    var id: String,
    
    @SerializedName("sessionID")
    var sessionID: String,
    
    @SerializedName("questions")
    var questions: List<QuestionInfoBean>? = null,
    
    @SerializedName("tool")
    var tool: ToolRef? = null,
    
    @SerializedName("skillName")
    var skillName: String? = null,
    
    @SerializedName("currentIndex")
    var currentIndex: Int? = null,
    
    @SerializedName("deadlineAt")
    var deadlineAt: Long? = null,
    
    @SerializedName("serverNow")
    var serverNow: Long? = null,
    
    @SerializedName("timeoutMs")
    var timeoutMs: Long? = null,
    
    @SerializedName("countdownMs")
    var countdownMs: Long? = null,
    
    @SerializedName("draft")
    var draft: QuestionDraftBean? = null
) {
    data class ToolRef(
        @SerializedName("messageID")
        val messageID: String? = null,
        
        @SerializedName("callID")
        val callID: String? = null
    )
}
