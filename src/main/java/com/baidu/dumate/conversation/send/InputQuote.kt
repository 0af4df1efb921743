/*
 * Quoted text for a prompt, with optional source message, part and role.
 */
package com.baidu.dumate.conversation.send

data class InputQuote(
    val text: String,
    val sourceMessageID: String? = null,
    val sourcePartID: String? = null,
    val sourceRole: String? = null
)
