/*
 * Lists, as sealed data values, the follow-up actions a reducer step asks for; ReducerOutput
 * carries a list of them beside the new state. Cases cover streaming deltas per part, flushing,
 * closing a dialog, passing on permission and question events, payload-free refresh signals and a
 * model level sync.
 */
package com.baidu.dumate.conversation.data.reducer

import com.baidu.dumate.conversation.model.domain.ChatDialogType
import com.baidu.dumate.conversation.model.domain.OpencodeEvent

/**
 * 副作用描述：reducer 不执行副作用，只描述。
 */
sealed class SideEffect {
    /**
     * The session, message and part IDs together address the one text part the delta belongs to.
     */
    data class SubmitTextDelta(
        val sessionID: String,
        val messageID: String,
        val partID: String,
        val delta: String,
    ) : SideEffect()

    data class SubmitReasoningDelta(
        val sessionID: String,
        val messageID: String,
        val partID: String,
        val delta: String,
    ) : SideEffect()

    /**
     * A data object has no payload, so any two FlushCoalescers values compare equal.
     */
    data object FlushCoalescers : SideEffect()

    data class CloseDialog(
        val sessionID: String,
        val dialogType: ChatDialogType,
    ) : SideEffect()

    /**
     * Holds the whole event object rather than selected fields.
     */
    data class EmitPermission(
        val event: OpencodeEvent.PermissionUpdated,
    ) : SideEffect()

    data class EmitQuestion(
        val event: OpencodeEvent.QuestionAsked,
    ) : SideEffect()

    /**
     * The refresh signals carry no session ID.
     */
    data object RefreshPermissions : SideEffect()
    data object RefreshQuestions : SideEffect()
    data object RefreshTodos : SideEffect()

    data class SyncAutoModelLevel(
        val sessionID: String,
        val level: String,
    ) : SideEffect()
}
