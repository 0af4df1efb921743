/*
 * Gson-mapped draft holding answers as nested string lists, a rev and text, all nullable.
 */
package com.baidu.dumate.conversation.question.data

import com.google.gson.annotations.SerializedName

data class QuestionDraftBean(
    @SerializedName("answers")
    val answers: List<List<String>>? = null,
    
    @SerializedName("rev")
    val rev: Int? = null,
    
    @SerializedName("text")
    val text: String? = null
)
