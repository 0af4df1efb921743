/*
 * Holds an immutable snapshot of assistant reply reveal progress and answers per-reply queries
 * from its sets and maps.
 */
package app.chat.render

import com.baidu.dumate.conversation.ui.projection.RevealPhase
import com.baidu.dumate.conversation.ui.projection.RevealState

data class AssistantRenderState(
    val revealedReplyIds: Set<String> = emptySet(),
    val currentReplyId: String? = null,
    val immediateReveal: Boolean = false,
    val replyOrder: List<ReplyRevealMeta> = emptyList(),
    val replyPhases: Map<String, RevealPhase> = emptyMap()
) {
    fun allRepliesRevealed(): Boolean {
        // Also true for an empty replyOrder when no reply is current.
        return currentReplyId == null && replyOrder.all { revealedReplyIds.contains(it.id) }
    }

    fun getPhase(replyId: String): RevealPhase {
        return replyPhases[replyId] ?: RevealPhase.PENDING
    }

    fun getRevealState(replyId: String): RevealState {
        return when {
            // Checked first, so an ID that is both revealed and current reports REVEALED.
            revealedReplyIds.contains(replyId) -> RevealState.REVEALED
            replyId == currentReplyId -> RevealState.REVEALING
            else -> RevealState.HIDDEN
        }
    }
}
