package com.baidu.dumate.conversation.data

import app.sandbox.SandboxPreview
import app.sandbox.SessionInfo
import com.baidu.dumate.bean.PendingPermissionBean
import com.baidu.dumate.bean.PointsQuotaBean
import com.baidu.dumate.bean.TodoItemBean
import com.baidu.dumate.conversation.model.domain.MessageInfo
import com.baidu.dumate.conversation.model.presentation.ConversationBlock
import com.baidu.dumate.conversation.question.data.PendingQuestionBean
import com.baidu.dumate.conversation.question.domain.QuestionTiming

/**
 * Snapshot of a single session's state exposed to the UI.
 */
data class SessionState(
    val session: SessionInfo? = null,
    val status: SessionStatus = SessionStatus.IDLE,
    val messages: List<MessageInfo> = emptyList(),
    val error: String? = null,
    val sseConnected: Boolean = false,
    val blocks: List<ConversationBlock> = emptyList(),
    val activeQuestionPartId: String? = null,
    val pendingQuestions: List<PendingQuestionBean> = emptyList(),
    val questionTiming: QuestionTiming? = null,
    val todos: List<TodoItemBean> = emptyList(),
    // Todo snapshots keyed by message id.
    val todoByMessageId: Map<String, List<TodoItemBean>> = emptyMap(),

    /**
     * Pending permission requests. Empty = no pending permission.
     */
    val pendingPermissions: List<PendingPermissionBean> = emptyList(),
    /**
     * True once the first message fetch has completed.
     */
    val messagesFirstFetchDone: Boolean = false,
    /** True once we have started loading history. */
    val historyLoadStarted: Boolean = false,
    /** True once we have loaded the full message history. */
    val messagesComplete: Boolean = false,

    // Cursor for loading earlier messages.
    val messagesNextCursor: String? = null,
    /** True while a loadEarlier is in-flight. */
    val loadingEarlier: Boolean = false,

    /**
     * True once the first todo fetch has completed.
     */
    val todosFirstFetchDone: Boolean = false,

    /**
     * Model-side throttle info of this session.
     */
    val modelThrottleInfo: PointsQuotaBean.ModelThrottleInfo = PointsQuotaBean.ModelThrottleInfo(),

    /**
     * True once the throttle status has been loaded for this session.
     */
    val throttleStatusLoaded: Boolean = false,

    /**
     * Browser sandbox preview used by the session, or null.
     */
    val browserSandboxPreview: SandboxPreview? = null,

    /**
     * True after the server's run-ack for the current run.
     */
    val serverRunAck: Boolean = false,

    /**
     * Reveal frontier of the current run, or null.
     */
    val revealFrontier: RevealFrontier? = null,

    /**
     * True once a run-terminal event has been received for the current run.
     */
    val runTerminalReceived: Boolean = false,

    /**
     * True when the agent is known to still be running although no run is pending on the client.
     */
    val knownRunningPending: Boolean = false,

    /**
     * True once the session has gone idle, so its messages may be behind the server's.
     */
    val sessionStale: Boolean = false
) {
    /**
     * Every status other than RUNNING and PREPARING counts as not busy.
     */
    val isBusy: Boolean get() = status == SessionStatus.RUNNING || status == SessionStatus.PREPARING

    /**
     * Throttle reason category ("strategy" or "resource") taken from the last status card of the
     * latest assistant block, or null.
     */
    val throttleReason: String?
        get() {
            // Only the newest assistant block is read, so cards in earlier assistant blocks never
            // set the reason.
            val assistant = blocks.filterIsInstance<ConversationBlock.AssistantBlock>().lastOrNull()
                ?: return null
            // Keeps the index rather than the block because the release check compares it with
            // lastIndex. A card followed by later reply blocks without cards is still the one
            // read.
            val cardIndex = assistant.replyBlocks.indexOfLast { it.cardPart != null }
            if (cardIndex < 0) return null
            // A card part with no rate limit returns null rather than falling back to an earlier card.
            val card = assistant.replyBlocks[cardIndex].cardPart?.rateLimit ?: return null

            // A released strategy limit only counts on the latest reply block.
            val isLatestCard = cardIndex == assistant.replyBlocks.lastIndex
            // Only a released StrategyLimit is dropped when it is not on the latest reply block. A
            // released ResourceLimit, or a released StrategyLimit on the latest block, still
            // yields a reason.
            if (!isLatestCard && card.state == "released" && card.code == "StrategyLimit") return null

            // A strategy limit other than the one currently reported by the model info is stale.
            if (throttleStatusLoaded && card.code == "StrategyLimit" &&
                modelThrottleInfo.throttleId != card.id
            ) return null

            // Until throttleStatusLoaded is true, a StrategyLimit card is reported without
            // comparing its throttleId. Any code other than the two limits yields null.
            return when (card.code) {
                "StrategyLimit" -> "strategy"
                "ResourceLimit" -> "resource"
                else -> null
            }
        }
}
