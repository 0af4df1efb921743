package com.baidu.dumate.conversation.model.presentation

import com.baidu.dumate.bean.PointsQuotaBean
import com.baidu.dumate.conversation.model.domain.MessageInfo
import com.baidu.dumate.conversation.model.domain.Role
import com.baidu.dumate.conversation.model.presentation.ConversationBlock as MessageBlock

/**
 * 增量构建 MessageBlock 序列的辅助类。
 *
 * 每条列表更新只替换受影响的 block，未变化的 block 返回同一引用。
 */
class IncrementalBlockBuilder {

    /**
     * A USER segment always holds exactly one message id. An ASSISTANT segment holds one or more
     * consecutive non-user ids.
     */
    private data class Segment(
        val kind: Kind,
        val messageIds: List<String>
    ) {
        enum class Kind { USER, ASSISTANT }
    }

    /**
     * State from the previous build call. lastBlocks is index-aligned with lastSegments, and never
     * includes the placeholder block.
     */
    private var lastSignature: String? = null
    private var lastSegments: List<Segment> = emptyList()
    private var lastBlocks: List<MessageBlock> = emptyList()
    private var lastMessagesById: Map<String, MessageInfo> = emptyMap()

    fun build(
        messages: List<MessageInfo>,
        isStreaming: Boolean,
        isRunning: Boolean,
        modelThrottleInfo: PointsQuotaBean.ModelThrottleInfo,
        throttleLoaded: Boolean,
        addPlaceholder: Boolean,
        allowGuidance: Boolean
    ): List<MessageBlock> {
        // An empty list clears the cache, so the next non-empty call rebuilds every block.
        if (messages.isEmpty()) {
            reset()
            return emptyList()
        }

        val currentSegments = toSegments(messages)
        val currentSignature = signatureOf(currentSegments)
        val currentMessagesById = messages.associateBy { it.id }

        // Even with an unchanged segment layout, the last segment is always rebuilt, because its
        // messages may still be streaming.
        val reusablePrefix = if (currentSignature == lastSignature) {
            currentSegments.size - 1
        } else {
            commonPrefixLength(currentSegments, lastSegments)
        }

        val baseBlocks = buildBlocks(
            segments = currentSegments,
            messagesById = currentMessagesById,
            reusablePrefix = reusablePrefix,
            isStreaming = isStreaming,
            isRunning = isRunning,
            modelThrottleInfo = modelThrottleInfo,
            throttleLoaded = throttleLoaded,
            allowGuidance = allowGuidance
        )

        // The cache is stored before the placeholder is appended, which keeps block indices equal
        // to segment indices on the next call.
        lastSignature = currentSignature
        lastSegments = currentSegments
        lastBlocks = baseBlocks
        lastMessagesById = currentMessagesById

        val finalBlocks = baseBlocks
        // A placeholder assistant block is added only while streaming when no reply segment
        // follows the latest user message yet.
        return if (addPlaceholder && isStreaming && finalBlocks.lastOrNull() is MessageBlock.UserBlock) {
            val userMessage = (finalBlocks.last() as MessageBlock.UserBlock).message
            finalBlocks + MessageBlock.AssistantBlock(
                messages = emptyList(),
                replyBlocks = emptyList(),
                isRunning = isRunning,
                modelThrottleInfo = modelThrottleInfo,
                throttleStatusLoaded = throttleLoaded,
                userRequestId = userMessage.traceId,
                userQuery = userMessage.joinTextParts()
            )
        } else {
            finalBlocks
        }
    }

    fun reset() {
        lastSignature = null
        lastSegments = emptyList()
        lastBlocks = emptyList()
        lastMessagesById = emptyMap()
    }

    private fun buildBlocks(
        segments: List<Segment>,
        messagesById: Map<String, MessageInfo>,
        reusablePrefix: Int,
        isStreaming: Boolean,
        isRunning: Boolean,
        modelThrottleInfo: PointsQuotaBean.ModelThrottleInfo,
        throttleLoaded: Boolean,
        allowGuidance: Boolean
    ): List<MessageBlock> {
        val newBlocks = ArrayList<MessageBlock>(segments.size)
        // These stay empty until the first USER segment. Each assistant block gets the nearest
        // preceding user message's trace id and text.
        var lastUserTraceId = ""
        var lastUserText = ""

        for (i in segments.indices) {
            val segment = segments[i]
            // 之后不再有 assistant segment 的 assistant segment 视为尾部
            val isCurrentLast = segment.kind == Segment.Kind.ASSISTANT &&
                segments.drop(i + 1).none { it.kind == Segment.Kind.ASSISTANT }

            // tail assistant 不缓存候选指导语，中段 assistant 有旧指导语则放入增量重建路径
            val hasCandidateGuidance = segment.kind == Segment.Kind.ASSISTANT &&
                !isCurrentLast &&
                (lastBlocks.getOrNull(i) as? MessageBlock.AssistantBlock)?.guidanceText != null

            // A block is reused only if it sits inside the reusable prefix and every message in it
            // is the same instance as last time. A new but equal MessageInfo still forces a
            // rebuild.
            val newBlock = if (
                i < reusablePrefix &&
                i < lastBlocks.size &&
                !isSegmentChanged(segment, messagesById) &&
                !hasCandidateGuidance
            ) {
                lastBlocks[i]
            } else {
                createBlock(
                    segment = segment,
                    messagesById = messagesById,
                    isCurrentLast = i == segments.lastIndex,
                    isStreaming = isStreaming,
                    isRunning = isRunning,
                    modelThrottleInfo = modelThrottleInfo,
                    throttleLoaded = throttleLoaded,
                    lastUserTraceId = lastUserTraceId,
                    lastUserText = lastUserText,
                    allowGuidance = allowGuidance
                )
            }

            newBlocks.add(newBlock)

            // These are updated after the block is built, so a user segment never sees its own
            // trace id.
            if (segment.kind == Segment.Kind.USER) {
                lastUserTraceId = messagesById[segment.messageIds.first()]?.traceId ?: ""
                lastUserText = messagesById[segment.messageIds.first()]?.joinTextParts() ?: ""
            }
        }

        return newBlocks
    }

    private fun createBlock(
        segment: Segment,
        messagesById: Map<String, MessageInfo>,
        isCurrentLast: Boolean,
        isStreaming: Boolean,
        isRunning: Boolean,
        modelThrottleInfo: PointsQuotaBean.ModelThrottleInfo,
        throttleLoaded: Boolean,
        lastUserTraceId: String,
        lastUserText: String,
        allowGuidance: Boolean
    ): MessageBlock = when (segment.kind) {
        Segment.Kind.USER -> {
            // This throws IllegalStateException if the id is absent from the map.
            val msg = segment.messageIds.first().let { id ->
                messagesById[id] ?: error("IncrementalBlockBuilder: missing user message $id")
            }
            MessageBlock.UserBlock(msg)
        }
        Segment.Kind.ASSISTANT -> {
            // Ids with no message are dropped rather than failing.
            val segmentMessages = segment.messageIds.mapNotNull { messagesById[it] }
            // Streaming, running, caching and guidance apply only when this is the final segment.
            // Running also requires streaming.
            ConversationMapper.buildState(
                messages = segmentMessages,
                running = isCurrentLast && isStreaming && isRunning,
                preparing = isCurrentLast && isStreaming && !isRunning,
                modelThrottleInfo = modelThrottleInfo,
                statusLoading = throttleLoaded,
                userRequestId = lastUserTraceId,
                userQuery = lastUserText,
                guideToDesktopEnabled = isCurrentLast && allowGuidance,
                hasDoneStatusPart = false
            )
        }
    }

    /**
     * This uses reference comparison, so it detects replaced instances, not content edits made in
     * place.
     */
    private fun isSegmentChanged(
        segment: Segment,
        messagesById: Map<String, MessageInfo>
    ): Boolean = segment.messageIds.any { id ->
        lastMessagesById[id] !== messagesById[id]
    }

    /**
     * Example: [U1, A1, A2, U2, A3] gives u[U1], a[A1, A2], u[U2], a[A3]. Each user message starts
     * a new segment.
     */
    private fun toSegments(messages: List<MessageInfo>): List<Segment> {
        val result = mutableListOf<Segment>()
        var currentMessageIds = mutableListOf<String>()
        messages.forEach { message ->
            if (message.role == Role.USER) {
                if (currentMessageIds.isNotEmpty()) {
                    result.add(Segment(Segment.Kind.ASSISTANT, currentMessageIds.toList()))
                    currentMessageIds = mutableListOf()
                }
                result.add(Segment(Segment.Kind.USER, listOf(message.id)))
            } else {
                currentMessageIds.add(message.id)
            }
        }
        if (currentMessageIds.isNotEmpty()) {
            result.add(Segment(Segment.Kind.ASSISTANT, currentMessageIds.toList()))
        }
        return result
    }

    /**
     * Example: current [u1, a1, u2] against last [u1, a1] gives 2. Two identical lists of size 3
     * give 2 as well.
     */
    private fun commonPrefixLength(current: List<Segment>, last: List<Segment>): Int {
        var i = 0
        val limit = minOf(current.size, last.size)
        while (i < limit && current[i] == last[i]) i++
        // 全部相同时仍重建最后一个 segment
        return if (i > 0 && i == current.size) {
            i - 1
        } else {
            i
        }
    }

    /**
     * Example: "u:U1|a:A1,A2".
     */
    private fun signatureOf(segments: List<Segment>): String {
        return segments.joinToString("|") { seg ->
            (if (seg.kind == Segment.Kind.USER) "u" else "a") + ":" + seg.messageIds.joinToString(",")
        }
    }
}
