/*
 * Turns an ordered list of conversation blocks and a render environment into one flat list of
 * display items, and reuses a block's earlier items when nothing it depends on has changed. render
 * walks the blocks in order and remembers the latest user block key, so each assistant block's
 * items are tied to the question before it. Assistant blocks go to renderAssistantBlock.
 * rerenderAssistantBlock redoes a single assistant block outside a full pass and writes into the
 * same cache. A cache hit needs the same block object, the same blockFingerprint hash and the same
 * state object from the store.
 */
package app.chat.render

import app.chat.render.AssistantBlock as ChatItem
import com.baidu.dumate.conversation.model.presentation.ConversationBlock as MessageBlock

/**
 * 渲染器：根据 [MessageBlock] 列表与当前渲染环境生成 [ChatItem] 列表，并按 block 做增量缓存。
 */
class BlockRenderer(
    private val store: RevealManager
) {
    /**
     * 增量渲染缓存项：按 block key 记录上次渲染的源 block 引用、环境 fingerprint、渲染状态与产出的 items。
     * 当 [render] 再次收到同一对象引用、相同 fingerprint 与相同渲染状态的 block 时，直接复用上次产出的 items。
     */
    class Entry(
        val blockRef: MessageBlock,
        val fingerprint: Int,
        val state: AssistantRenderState?,
        val items: List<ChatItem>
    )

    /**
     * Keyed by block key. render swaps in a new map at the end of each pass, so blocks missing
     * from that pass drop out. rerenderAssistantBlock adds or replaces single entries in place.
     */
    private var entries: MutableMap<String, Entry> = mutableMapOf()

    /** 构造 item key：前缀 + 内容索引。 */
    fun makeItemKey(messageId: String, index: Int): String {
        /**
         * For example, "m1" and 2 give "m1#2".
         */
        return "$messageId#$index"
    }

    /** 清空增量渲染缓存。 */
    fun clearEntries() {
        // A fresh map drops every entry, so the next render rebuilds all blocks.
        entries = mutableMapOf()
    }

    /**
     * Concatenates each block's items in list order, then appends the optional offline tip. An
     * empty list yields only that tip, or nothing.
     */
    fun render(
        blocks: List<MessageBlock>,
        env: ChatRenderEnv
    ): List<ChatItem> {
        val newEntries = mutableMapOf<String, Entry>()
        val result = mutableListOf<ChatItem>()
        // Stays empty until a user block is passed. An assistant block before any user block then
        // uses its own key for its header identity.
        var previousUserId = ""
        val lastIndex = blocks.lastIndex
        // Is -1 when no assistant block exists, so no block is the current turn. For [user,
        // assistant, user] it is 1, so the assistant is the current turn while the last block is
        // the trailing user block.
        val lastAssistantIndex = blocks.indexOfLast { it is MessageBlock.AssistantBlock }

        blocks.forEachIndexed { index, block ->
            val isCurrentTurn = index == lastAssistantIndex
            val isLastBlock = index == lastIndex
            // assistant block 的渲染状态与 fingerprint 一起参与缓存命中判断。
            val assistantBlockState = (block as? MessageBlock.AssistantBlock)
                ?.let { store.getBlockState(it.key) }
            // Computed on every pass, since a hit must compare it against the cached value.
            val fingerprint = blockFingerprint(block, env, isCurrentTurn, isLastBlock)

            val cached = entries[block.key]
            // The block and state are compared by reference, so an equal but newly built block or
            // state object counts as a miss and is rendered again.
            val blockItems = if (
                cached != null &&
                cached.blockRef === block &&
                cached.fingerprint == fingerprint &&
                cached.state === assistantBlockState
            ) {
                cached.items
            } else {
                when (block) {
                    is MessageBlock.UserBlock -> listOf(
                        ChatItem.UserBlock(
                            block = block,
                            shareSelect = env.getShareSelectState(block.key),
                            dimmed = env.isOtherBlockFocused(block.key)
                        )
                    )
                    is MessageBlock.AssistantBlock -> renderAssistantBlock(
                        block, env, assistantBlockState ?: AssistantRenderState(),
                        isCurrentTurn, isLastBlock, previousUserId.ifEmpty { block.key }
                    )
                }
            }
            // Stored on both hit and miss, so reused items carry over into the new map. If two
            // blocks share a key, the later one wins.
            newEntries[block.key] = Entry(block, fingerprint, assistantBlockState, blockItems)
            result += blockItems
            // Updated after the block is rendered, so a user block only affects the assistant
            // blocks that follow it.
            if (block is MessageBlock.UserBlock) {
                previousUserId = block.key
            }
        }

        // The tip is appended after all blocks and is never cached.
        env.offlineTipDeviceName?.let { devName ->
            result += ChatItem.DeviceOfflineTip(deviceName = devName)
        }

        // 只保留本轮出现过的 block。
        entries = newEntries

        return result
    }

    /**
     * Emits, in order, an optional header, then the replies or a preparing placeholder, then an
     * optional footer. A block without visible content yields an empty list.
     */
    fun renderAssistantBlock(
        block: MessageBlock.AssistantBlock,
        env: ChatRenderEnv,
        blockState: AssistantRenderState,
        isCurrentTurn: Boolean,
        isLastBlock: Boolean,
        previousUserId: String
    ): List<ChatItem> {
        if (!block.hasVisibleContent) return emptyList()

        val shareState = env.getShareSelectState(block.key)
        val isDimmed = env.isOtherBlockFocused(block.key)
        val result = mutableListOf<ChatItem>()

        // 第一个带多题分屏的 reply
        val multiChoiceReply = block.replyBlocks.firstNotNullOfOrNull { it.photoSolve }

        // A selection stored in env overrides the reply's own currentIndex. -1 means no reply
        // carries photoSolve.
        val selectedIndex = if (multiChoiceReply != null) {
            env.getMultiChoiceSelection(block.key) ?: multiChoiceReply.currentIndex
        } else {
            -1
        }

        val firstMessageText = block.firstMessageText
        // The header is skipped while a pending message exists, even if firstMessageText is set.
        if (firstMessageText != null && !block.hasPendingMessage) {
            result += ChatItem.AssistantHeader(
                blockId = block.key,
                error = firstMessageText,
                shareSelect = shareState,
                dimmed = isDimmed
            )
        }

        // A finished block with no replies enters this branch but emits no reply items, because
        // lastIndex is -1 and the loops run zero times.
        if (block.replyBlocks.isNotEmpty() || !block.isRunning) {
            val lastIndex = block.replyBlocks.lastIndex
            // hasDisplayableBefore[i] is true when any reply after index i is not blank. Replies
            // [blank, text, blank] give [true, false, false].
            val hasDisplayableBefore = BooleanArray(block.replyBlocks.size)
            var seenDisplayable = false
            for (i in lastIndex downTo 0) {
                hasDisplayableBefore[i] = seenDisplayable
                if (block.replyBlocks[i].isNotBlank()) seenDisplayable = true
            }

            // 渲染到首个 formHtml 尚未完成的 reply 为止；没有这样的 reply 时渲染全部。
            var renderUpToIndex = block.replyBlocks.indexOfFirst { reply ->
                reply.htmlContent != null && !reply.isHtmlCompleted
            }
            // For replies [finished html, unfinished html, text], the first index is 1, so only
            // replies 0 and 1 are emitted. With no unfinished html, every reply is emitted.
            if (renderUpToIndex < 0) renderUpToIndex = lastIndex
            block.replyBlocks.forEachIndexed { index, reply ->
                if (index > renderUpToIndex) return@forEachIndexed
                // The preparing prefix can only apply to reply 0, and only while the block is
                // running.
                val showPreparingPrefix = !reply.hasOnlyCompletedSteps() &&
                    index == 0 &&
                    block.isRunning &&
                    (block.isPreparing || !block.hasDisplayableParts)
                // Each reply item also takes its reveal frontier from the store and its reveal
                // state and phase from blockState.
                result += ChatItem.AssistantReply(
                    blockId = block.key,
                    reply = reply,
                    replyIndex = index,
                    isFirstReply = index == 0,
                    isLastReply = index == lastIndex,
                    isBlockRunning = block.isRunning,
                    isBlockPreparing = block.isPreparing,
                    statusDescription = block.statusDescription,
                    isAiAssistant = block.hasDisplayableParts,
                    hasTrailingMainText = hasDisplayableBefore[index],
                    isLastAssistantBlock = isCurrentTurn,
                    targetDeviceOnline = env.targetDeviceOnline,
                    targetDeviceName = env.targetDeviceName,
                    headerIdentity = makeItemKey(previousUserId, index),
                    query = block.resolvedUserQuery,
                    traceId = block.resolvedUserRequestId,
                    modelThrottleInfo = block.modelThrottleInfo,
                    throttleStatusLoaded = block.throttleStatusLoaded,
                    shareSelect = shareState,
                    dimmed = isDimmed,
                    rendersNothing = !showPreparingPrefix &&
                        reply.isPlainTextItem(block.hasDisplayableParts, hasDisplayableBefore[index]),
                    photoSolveSelectedIndex = if (reply.photoSolve != null) selectedIndex else -1,
                    startsWithSteps = showPreparingPrefix || (
                        reply.hasOnlyCompletedSteps() &&
                        !reply.needsToolReveal(block.hasDisplayableParts, hasDisplayableBefore[index])
                    ),
                    revealFrontierChars = store.getFrontierIndex(block.key, reply.id)
                ).withRevealState(blockState.getRevealState(reply.id))
                    .withRevealPhase(blockState.getPhase(reply.id))
            }
        } else {
            // 运行中但还没有任何 reply：渲染准备中的占位。
            result += ChatItem.AssistantPreparing(
                blockId = block.key,
                isPreparing = block.isPreparing,
                statusDescription = block.statusDescription,
                headerIdentity = makeItemKey(previousUserId, 0),
                shareSelect = shareState,
                dimmed = isDimmed
            )
        }

        // 复制文本：有多题分屏时取当前选中题目的文本，否则拼接各 reply 的正文与 formHtml。
        val replyText = multiChoiceReply?.getTextForIndex(selectedIndex) ?: block.replyBlocks.flatMap { reply ->
            listOfNotNull(reply.mainText, reply.htmlContent)
        }.joinToString("\n\n")

        // Null when env disables the desktop guide, which also removes it from the follow-up and
        // footer checks below.
        val aiInstruction = block.guidanceText.takeIf { env.guideToDesktopEnabled }
        // Feedback, follow-ups and retake photo all wait until every reply is revealed.
        val isAllRevealed = blockState.allRepliesRevealed()
        val hasIntermediate = block.replyBlocks.any { reply -> reply.isStepsCompleted }
        val hasFeedbackOrError = hasIntermediate || !aiInstruction.isNullOrBlank()
        val shouldRenderFollowUpSection = block.followUpItems.isNotEmpty() ||
            !aiInstruction.isNullOrBlank() ||
            block.deepThinkGuide != null
        // Any single true condition is enough to create the footer. Only the visible parts inside
        // it are gated further.
        val shouldRenderFooter = when {
            block.hasPendingMessage -> true
            hasFeedbackOrError -> true
            block.isRunning -> true
            block.hasError -> true
            // 有推荐问题/引导文案时也要创建 Footer。
            shouldRenderFollowUpSection -> true
            else -> false
        }
        if (shouldRenderFooter) {
            // For showContinue, the block must have an error, be both the last block and the
            // current turn, and nothing may be running.
            result += ChatItem.AssistantFooter(
                blockId = block.key,
                messageId = block.lastMessageKey,
                traceId = block.resolvedUserRequestId,
                copyText = replyText,
                isLiked = env.feedbackStates[block.lastMessageKey],
                showFeedback = hasFeedbackOrError && !block.isRunning && isAllRevealed &&
                    !env.shareSelectionVisible && !env.knownRunningPending,
                showContinue = !env.sessionRunning && !block.isRunning &&
                    !env.knownRunningPending && block.hasError && isLastBlock && isCurrentTurn,
                shareEntryEnabled = env.shareEntryEnabled,
                pointsExceeded = block.hasPendingMessage,
                followUpItems = block.followUpItems,
                followUpPartId = block.followUpPartId,
                deepThinkGuide = block.deepThinkGuide,
                guidanceText = aiInstruction,
                guidancePartId = block.guidancePartId,
                showFollowUp = isCurrentTurn && !block.isRunning &&
                    !env.sessionRunning && !env.knownRunningPending && isAllRevealed &&
                    !env.shareSelectionVisible && shouldRenderFollowUpSection &&
                    block.firstMessageText == null,
                showTailGap = isLastBlock,
                shareSelect = shareState,
                dimmed = isDimmed,
                showRetakePhoto = multiChoiceReply != null && !block.isRunning &&
                    !env.knownRunningPending && isAllRevealed
            )
        }

        return result
    }

    /**
     * 对单个 assistant block 重新渲染，并刷新 [entries] 缓存，让下一次 [render] 命中。
     *
     * @return 渲染后的 items；block 不在 [snapshot] 中时返回空列表。
     */
    fun rerenderAssistantBlock(
        snapshot: List<MessageBlock>,
        block: MessageBlock.AssistantBlock,
        env: ChatRenderEnv
    ): List<ChatItem> {
        // Found by key, not by reference. If the key is missing, the cache is left untouched and
        // an empty list is returned.
        val idx = snapshot.indexOfFirst { it.key == block.key }
        if (idx < 0) return emptyList()
        // Works out current turn and last block exactly as render does, so the stored fingerprint
        // can match a later render.
        val lastAssistantIndex = snapshot.indexOfLast { it is MessageBlock.AssistantBlock }
        val isCurrentTurn = idx == lastAssistantIndex
        val isLastBlock = idx == snapshot.lastIndex
        val blockState = store.getBlockState(block.key)
        // Uses the nearest user block before idx, or falls back to the block's own key, the same
        // as render.
        val prevUserBlock = snapshot.take(idx).lastOrNull { it is MessageBlock.UserBlock }
        val prevUserId = prevUserBlock?.key ?: block.key
        val items = renderAssistantBlock(block, env, blockState, isCurrentTurn, isLastBlock, prevUserId)
        val fingerprint = blockFingerprint(block, env, isCurrentTurn, isLastBlock)
        // Stored with the same fields that render checks, so a later render with this block
        // object, environment and state reuses these items.
        entries[block.key] = Entry(block, fingerprint, blockState, items)
        return items
    }

    /**
     * 提取渲染依赖的环境字段 fingerprint，任一字段变化即视为缓存失效。
     */
    fun blockFingerprint(
        block: MessageBlock,
        env: ChatRenderEnv,
        isCurrentTurn: Boolean,
        isLastBlock: Boolean
    ): Int {
        // User blocks hash only share state and dimming. Assistant blocks also hash the session,
        // device, feedback and selection values, plus turn position. Toggling
        // shareSelectionVisible, for example, changes every assistant fingerprint.
        val shareState = env.getShareSelectState(block.key)
        val isDimmed = env.isOtherBlockFocused(block.key)
        return when (block) {
            is MessageBlock.UserBlock -> listOf(shareState, isDimmed).hashCode()
            is MessageBlock.AssistantBlock -> listOf(
                shareState,
                isDimmed,
                env.shareSelectionVisible,
                env.shareEntryEnabled,
                env.sessionRunning,
                env.knownRunningPending,
                env.targetDeviceOnline,
                env.targetDeviceName,
                env.guideToDesktopEnabled,
                env.feedbackStates[block.lastMessageKey],
                env.getMultiChoiceSelection(block.key),
                isCurrentTurn,
                isLastBlock
            ).hashCode()
        }
    }
}
