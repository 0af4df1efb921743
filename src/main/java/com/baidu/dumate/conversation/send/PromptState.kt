/*
 * Either no prompt yet (Empty) or a prepared prompt ready to send.
 */
package com.baidu.dumate.conversation.send

sealed interface PromptState {
    data object Empty : PromptState

    data class Ready(val prompt: PreparedTypedPrompt) : PromptState
}
