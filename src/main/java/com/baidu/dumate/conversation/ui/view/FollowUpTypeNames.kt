/*
 * Maps each Part.FollowUpType value to its lowercase snake_case string through an exhaustive when.
 */
package com.baidu.dumate.conversation.ui.view

import com.baidu.dumate.conversation.model.domain.Part

internal object FollowUpTypeNames {
    fun name(type: Part.FollowUpType): String = type.wireName()

    private fun Part.FollowUpType.wireName(): String = when (this) {
        Part.FollowUpType.EXTEND_CONVERSATION -> "extend_conversation"
        Part.FollowUpType.DRIVE_ACTION -> "drive_action"
    }
}
