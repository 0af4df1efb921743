package com.baidu.dumate.conversation.send

import com.baidu.dumate.request.SessionPromptAsyncRequest

/**
 * 统一的发送输入。
 *
 * - [text]：文字 query 本体。
 * - [fileParts]：调用方已准备好的附件。
 * - [skillNames] / [pluginIds] / [invokeWays]：技能名、插件 id 与各自的调用方式。
 * - [htmlSelection] / [quotes]：选区与引用。
 * - [trigger]：发送的触发方式，可为空。
 */
data class TypedPromptInput(
    val text: String,
    val fileParts: List<SessionPromptAsyncRequest.FilePart> = emptyList(),
    val skillNames: List<String> = emptyList(),
    val pluginIds: List<String> = emptyList(),
    val invokeWays: Map<String, String> = emptyMap(),
    val htmlSelection: HtmlSelection? = null,
    val quotes: List<InputQuote> = emptyList(),
    val trigger: String? = null
)
