/*
 * Bundles typed text with attachment, skill, plugin and model-tier choices for handing input into
 * a conversation, tagged by a source string that defaults to project_detail.
 */
package com.baidu.dumate.conversation.input

import java.util.UUID

data class ProjectInputPayload(
    val text: String,
    val handoffId: String = newHandoffId(),
    val source: String = "project_detail",
    val attachmentDescriptions: List<String> = emptyList(),
    val skillNames: List<String> = emptyList(),
    val pluginIds: List<String> = emptyList(),
    val pluginNames: List<String> = emptyList(),
    val modelTierCode: String? = null
) {
    companion object {
        /**
         * Random UUID string, so payloads built with the default handoff id are practically
         * unique.
         */
        fun newHandoffId(): String = UUID.randomUUID().toString()
    }
}
