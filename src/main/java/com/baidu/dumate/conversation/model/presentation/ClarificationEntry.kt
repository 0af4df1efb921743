package com.baidu.dumate.conversation.model.presentation

/**
 * 澄清问答条目
 */
data class ClarificationEntry(
    val header: String,
    val question: String,
    val answers: List<String>
)
