/*
 * Gson-mapped reply to a question activity post, with deadlineAt, serverNow, rev and currentIndex,
 * all nullable.
 */
package com.baidu.dumate.conversation.question.data

import com.google.gson.annotations.SerializedName

data class QuestionActivityResponse(
    @SerializedName("deadlineAt")
    val deadlineAt: Long? = null,
    
    @SerializedName("serverNow")
    val serverNow: Long? = null,
    
    @SerializedName("rev")
    val rev: Int? = null,
    
    @SerializedName("currentIndex")
    val currentIndex: Int? = null
)
