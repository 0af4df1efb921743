/*
 * Tracks, per assistant block key, which replies are revealed, which one is currently revealing,
 * and each reply's phase (pending, animating or settled). updateBlock reconciles stored state with
 * the latest block contents. revealReply moves past the current reply once its reveal ends, and
 * settleReply and markAllSettled finish replies outright. collectAutoReveals skips replies without
 * main text, so only text replies wait their turn. Frontiers record how many characters of a reply
 * had been received, and getFrontierIndex reports that count.
 */
package app.chat.render

import chat.ChatFeatures
import com.baidu.dumate.conversation.data.RevealFrontier
import com.baidu.dumate.conversation.model.presentation.ConversationBlock
import com.baidu.dumate.conversation.ui.projection.RevealPhase

class RevealManager {

    /**
     * revealed is the same set the walk added to, currentReplyId is where it stopped (null once
     * past the last reply), and autoRevealedIds lists skipped replies in order.
     */
    data class NonTextAdvance(
        val revealed: Set<String>,
        val currentReplyId: String?,
        val autoRevealedIds: List<String>
    )

    // Starting at startId, reveals consecutive replies without main text until one has to be shown step by step.
    fun collectAutoReveals(
        items: List<ReplyRevealMeta>,
        revealed: MutableSet<String>,
        startId: String?
    ): NonTextAdvance {
        val autoRevealed = mutableListOf<String>()
        var current = startId
        while (true) {
            val id = current ?: break
            val index = items.indexOfFirst { it.id == id }
            if (index < 0) break
            val item = items[index]
            // A last reply with incomplete steps stays current. For example, with [a (no text,
            // done), b (text)] and start a, a is revealed and b becomes current; an unknown
            // startId is returned unchanged.
            if (item.hasMainText || (!item.isStepsCompleted && index == items.lastIndex)) {
                break
            }
            revealed.add(id)
            autoRevealed.add(id)
            current = items.getOrNull(index + 1)?.id
        }
        return NonTextAdvance(revealed, current, autoRevealed)
    }

    /**
     * Keyed by block key; a missing key behaves as a default AssistantRenderState.
     */
    val blockStates = mutableMapOf<String, AssistantRenderState>()
    private val blockFrontiers = mutableMapOf<String, RevealFrontier>()

    /**
     * Single frontier across blocks, consulted only after the per-block frontiers.
     */
    private var frontier: RevealFrontier? = null

    fun getBlockState(blockKey: String): AssistantRenderState {
        // The default is not stored, so reading an unknown key leaves the map unchanged.
        return blockStates[blockKey] ?: AssistantRenderState()
    }

    /**
     * Returns true only when the stored state for the block actually changed, so callers can skip
     * redrawing otherwise.
     */
    fun updateBlock(block: ConversationBlock.AssistantBlock): Boolean {
        val current = getBlockState(block.key)
        val items = block.replyBlocks.map(ItemMapper::fromPresentation)
        val validIds = items.map(ReplyRevealMeta::id).toSet()

        // Drops ids of replies that are no longer in the block.
        val revealedIds = current.revealedReplyIds
            .filterTo(mutableSetOf()) { it in validIds }

        var currentReplyId = current.currentReplyId
        // A finished block keeps revealing step by step while a reply is still in progress, if the feature allows it.
        val resumePending = currentReplyId != null && ChatFeatures.isAnimationEnabled
        // immediateReveal, set by markAllSettled, reveals every reply, including ones added since.
        if (current.immediateReveal) {
            revealedIds += validIds
            currentReplyId = null
        } else if (block.isRunning || resumePending) {
            // A null or vanished current id falls back to the first reply not yet revealed.
            if (currentReplyId !in validIds) {
                currentReplyId = items.firstOrNull { it.id !in revealedIds }?.id
            }
            val targetIndex = items.indexOfFirst { it.id == currentReplyId }
            // Everything before the target counts as revealed: with [a, b, c] and current c, a and
            // b are added.
            if (targetIndex > 0) {
                items.take(targetIndex).forEach { revealedIds += it.id }
            }
            val result = collectAutoReveals(items, revealedIds, currentReplyId)
            currentReplyId = result.currentReplyId
        } else {
            // A finished block with no pending reply shows everything at once.
            revealedIds += validIds
            currentReplyId = null
        }

        val phases = buildPhases(current, items, revealedIds, currentReplyId)
        val next = current.copy(
            revealedReplyIds = revealedIds,
            currentReplyId = currentReplyId,
            replyOrder = items,
            replyPhases = phases
        )
        // Data-class equality; storing current still creates an entry for a previously unknown
        // key.
        if (next == current) {
            blockStates[block.key] = current
            return false
        }
        blockStates[block.key] = next
        return true
    }

    fun revealReply(blockKey: String, currentId: String): ReplyRevealAdvance {
        // Stale calls, for an unknown block or a reply that is no longer current, change nothing.
        val state = blockStates[blockKey] ?: return ReplyRevealAdvance.EMPTY
        if (state.currentReplyId != currentId) return ReplyRevealAdvance.EMPTY

        val items = state.replyOrder
        val index = items.indexOfFirst { it.id == currentId }
        val revealed = state.revealedReplyIds.toMutableSet()

        revealed += currentId

        // If currentId is missing from replyOrder, no walk happens and nextCurrent becomes null.
        val startNext = if (index >= 0) items.getOrNull(index + 1)?.id else null
        val autoResult = collectAutoReveals(items, revealed, startNext)
        val nextCurrent = autoResult.currentReplyId

        val settledIds = state.replyPhases.toMutableMap()
        settledIds[currentId] = RevealPhase.SETTLED
        for (id in autoResult.autoRevealedIds) settledIds[id] = RevealPhase.SETTLED
        // A reply already settled through settleReply is not put back into animation.
        if (nextCurrent != null && settledIds[nextCurrent] != RevealPhase.SETTLED) {
            settledIds[nextCurrent] = RevealPhase.ANIMATING
        }

        // autoResult.revealed is the same set as revealed, now including the auto-revealed ids.
        blockStates[blockKey] = state.copy(
            revealedReplyIds = autoResult.revealed,
            currentReplyId = nextCurrent,
            replyPhases = settledIds
        )
        return ReplyRevealAdvance(
            nextReplyId = nextCurrent,
            autoRevealedIds = autoResult.autoRevealedIds
        )
    }

    /**
     * Rebuilds the block's state from scratch at the frontier reply, dropping earlier phases and
     * immediateReveal. It does nothing when the block is empty or the reply is absent.
     */
    fun applyFrontier(block: ConversationBlock.AssistantBlock, frontier: RevealFrontier) {
        val items = block.replyBlocks.map(ItemMapper::fromPresentation)
        if (items.isEmpty()) return
        val index = items.indexOfFirst { it.id == frontier.replyId }
        if (index < 0) return
        blockFrontiers[block.key] = frontier
        val revealedIds = items.take(index).mapTo(mutableSetOf(), ReplyRevealMeta::id)
        val currentId = items[index].id
        // With four replies and the frontier at index 2, the first two are settled, the third
        // animates and the fourth is pending.
        val phases = items.mapIndexed { i, item ->
            item.id to when {
                i < index -> RevealPhase.SETTLED
                i == index -> RevealPhase.ANIMATING
                else -> RevealPhase.PENDING
            }
        }.toMap()
        blockStates[block.key] = AssistantRenderState(
            revealedReplyIds = revealedIds,
            currentReplyId = currentId,
            immediateReveal = false,
            replyOrder = items,
            replyPhases = phases
        )
    }

    /**
     * Returns the received character count, or -1 when no frontier matches the block and reply.
     */
    fun getFrontierIndex(blockKey: String, replyId: String): Int {
        val blockFrontier = blockFrontiers[blockKey]
        if (blockFrontier != null && blockFrontier.replyId == replyId) {
            return blockFrontier.receivedCharCount
        }
        val f = frontier
        if (f != null && f.blockId == blockKey && f.replyId == replyId) {
            return f.receivedCharCount
        }

        return -1
    }

    /**
     * Only the phase changes; revealed ids and the current reply stay as they were.
     */
    fun settleReply(blockKey: String, replyId: String) {
        val state = blockStates[blockKey] ?: return
        if (state.replyPhases[replyId] == RevealPhase.SETTLED) return
        val phases = state.replyPhases + (replyId to RevealPhase.SETTLED)
        blockStates[blockKey] = state.copy(replyPhases = phases)
    }

    fun setFrontier(value: RevealFrontier?) {
        frontier = value
    }

    fun reset() {
        blockStates.clear()
        blockFrontiers.clear()
        frontier = null
    }

    /**
     * The single frontier set through setFrontier is left untouched here.
     */
    fun retainBlocks(blockKeys: Set<String>) {
        blockStates.keys.retainAll(blockKeys)
        blockFrontiers.keys.retainAll(blockKeys)
    }

    fun clearDirtyFlags() {
        // Works on a snapshot of the entries so that writing back into blockStates does not
        // disturb the iteration.
        val entries = blockStates.entries.toList()
        for ((key, state) in entries) {
            if (state.immediateReveal) {
                // Clearing the flag lets the next updateBlock use the normal running or finished
                // branches.
                blockStates[key] = state.copy(immediateReveal = false)
            }
        }
    }

    fun markAllSettled(blockKey: String) {
        // Also works for an unknown key, storing a default state with immediateReveal set.
        val current = getBlockState(blockKey)
        val allIds = current.replyOrder.mapTo(mutableSetOf()) { it.id }
        val settledPhases = current.replyOrder.associate { it.id to RevealPhase.SETTLED }
        blockStates[blockKey] = current.copy(
            revealedReplyIds = allIds,
            currentReplyId = null,
            immediateReveal = true,
            replyPhases = settledPhases
        )
    }

    // Settled replies stay settled; an animating reply settles once another reply is current and it is revealed.
    fun buildPhases(
        previous: AssistantRenderState,
        items: List<ReplyRevealMeta>,
        revealed: Set<String>,
        currentId: String?
    ): Map<String, RevealPhase> {
        val result = mutableMapOf<String, RevealPhase>()
        for (item in items) {
            val id = item.id
            val prev = previous.replyPhases[id]
            result[id] = when {
                prev == RevealPhase.SETTLED -> RevealPhase.SETTLED
                // With a previously animating and b now current, a settles if revealed. When
                // currentId is null, as after a block finishes, a keeps animating until
                // settleReply.
                prev == RevealPhase.ANIMATING -> {
                    if (currentId != null && id != currentId && id in revealed) {
                        RevealPhase.SETTLED
                    } else {
                        RevealPhase.ANIMATING
                    }
                }
                id == currentId -> RevealPhase.ANIMATING
                id in revealed -> RevealPhase.SETTLED
                else -> RevealPhase.PENDING
            }
        }
        return result
    }
}
