/*
 * Models a conversation's display as sealed blocks. A user block wraps one message, and an
 * assistant block groups one turn's messages with its reply blocks and status flags. Each block
 * exposes a key built from a message id. The assistant block derives its error, visibility and
 * fallback query or request id from its messages on every read.
 */
package com.baidu.dumate.conversation.model.presentation

import com.baidu.dumate.bean.PointsQuotaBean
import com.baidu.dumate.conversation.model.domain.MessageInfo
import com.baidu.dumate.conversation.model.domain.Part

/**
 * 对话消息块
 */
sealed class ConversationBlock {
    /** 用户消息块 */
    data class UserBlock(
        val message: MessageInfo
    ) : ConversationBlock() {
        /**
         * The "user_" prefix differs from "assistant_", so a user key never equals an assistant
         * key even when both are built from the same id.
         */
        override val key: String get() = "user_${message.uiStableId}"
    }

    /** 助手回复块 */
    data class AssistantBlock(
        /** 同一轮的所有消息 */
        val messages: List<MessageInfo>,
        /** 当前轮的展示块 */
        val replyBlocks: List<ReplyBlock>,
        /** 是否正在生成 */
        val isRunning: Boolean,
        /** 是否处于准备中状态 */
        val isPreparing: Boolean = false,
        /** 状态描述 */
        val statusDescription: String? = null,
        /** 当前 Assistant block 对应模型的限速信息 */
        val modelThrottleInfo: PointsQuotaBean.ModelThrottleInfo = PointsQuotaBean.ModelThrottleInfo(),
        /** 限速数据是否已加载 */
        val throttleStatusLoaded: Boolean = false,
        val followUpItems: List<Part.FollowUpItem> = emptyList(),
        val followUpPartId: String? = null,
        val deepThinkGuide: Part.DeepThinkGuidePart? = null,
        val guidanceText: String? = null,
        val guidancePartId: String? = null,
        /** 归属用户轮 ID */
        val userRequestId: String = "",
        /** 原始请求文本 */
        val userQuery: String = ""
    ) : ConversationBlock() {
        /**
         * An empty messages list gives "assistant_thinking", so every empty assistant block shares
         * that one key.
         */
        override val key: String get() = "assistant_${messages.firstOrNull()?.id ?: "thinking"}"
        /**
         * Only the last message's finish counts, so an earlier "error" is ignored; a null finish
         * gives false.
         */
        val hasError: Boolean get() = messages.lastOrNull()?.finish?.let { it == "error" || it == "unknown" } == true
        /**
         * Returns the error string of the first message whose error is non-null, or null when no
         * message has one.
         */
        val firstMessageText: String? get() = messages.firstOrNull { it.error != null }?.error
        /**
         * True as soon as any message's error is accepted by
         * MessageInfo.ErrorFactory.isKnownError.
         */
        val hasPendingMessage: Boolean get() = messages.any { MessageInfo.ErrorFactory.isKnownError(it.error) }
        /** 是否有可展示的内容 */
        val hasVisibleContent: Boolean
            get() = isRunning ||
                firstMessageText != null ||
                hasPendingMessage ||
                replyBlocks.any { it.hasContent() } ||
                !guidanceText.isNullOrBlank() ||
                deepThinkGuide != null
        /** 最后一条消息的 id */
        val lastMessageKey: String get() = messages.lastOrNull()?.id ?: ""

        /** 取最后一条非空的消息字段，没有时回退到构造时传入的值 */
        val resolvedUserQuery: String get() = messages.lastOrNull { it.query.isNotEmpty() }?.query ?: userQuery
        /**
         * Works like resolvedUserQuery but with traceId: traceIds "a", "b", "" yield "b", and all
         * empty yields userRequestId.
         */
        val resolvedUserRequestId: String get() = messages.lastOrNull { it.traceId.isNotEmpty() }?.traceId ?: userRequestId

        /** 是否包含可展示的 parts */
        val hasDisplayableParts: Boolean
            get() = messages.flatMap { msg -> msg.parts }.any<Part> {
                // Only status, image and video parts, plus web-search tool parts with
                // isAiAssistant, count here; text parts never make this true.
                it is Part.StatusPart || it is Part.ImagesPart || it is Part.VideosPart ||
                (it is Part.ToolPart.WebSearchTool && it.isAiAssistant)
            }
    }

    /**
     * Each subclass computes its key from its current data whenever it is read.
     */
    abstract val key: String
}
