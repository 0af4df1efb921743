/*
 * Bundles a prompt's normalized text with its file parts, skill names, plugin IDs, params and
 * quotes.
 */
package com.baidu.dumate.conversation.send

import com.baidu.dumate.request.SessionPromptAsyncRequest

data class PreparedTypedPrompt(
    val normalizedText: String,
    val fileParts: List<SessionPromptAsyncRequest.FilePart>,
    val skillNames: List<String>,
    val pluginIds: List<String>,
    val params: SessionPromptAsyncRequest.Params,
    val quotes: List<InputQuote>
)
