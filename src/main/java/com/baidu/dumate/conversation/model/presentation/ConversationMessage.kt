package com.baidu.dumate.conversation.model.presentation

import com.baidu.dumate.bean.PointsQuotaBean

/**
 * A message as the native chat list shows it. An assistant message is a [ConversationBlock]: the
 * block models its view holder renders one slot each.
 */
sealed class ConversationMessage {
    abstract val id: String

    data class ConversationBlock(
        override val id: String,
        val messageId: String,
        val conversationId: String,
        val scope: String,
        val blocks: List<ChatBlockModel>,
        val isStreaming: Boolean,
        val isWaiting: Boolean = false,
        val waitingText: String? = null,
        val progressNote: String? = null,
        val isPointsExhausted: Boolean = false,
        val throttleInfo: PointsQuotaBean.ModelThrottleInfo = PointsQuotaBean.ModelThrottleInfo(),
    ) : ConversationMessage() {
        /** The message runs under a model throttle when its throttle info names one. */
        val hasThrottle: Boolean get() = !throttleInfo.throttleId.isNullOrEmpty()
    }
}
