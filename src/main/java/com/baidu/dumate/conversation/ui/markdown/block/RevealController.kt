/*
 * Reveals a list of blocks one at a time using a cursor over their ids. Every method that may
 * start a block returns a Command holding the block id, the policy's effect and the current
 * generation. The caller runs the effect and reports back through onBlockCompleted with that
 * generation. The generation is bumped whenever outstanding commands become stale: the current
 * block disappears, a batch completes, a reveal is paused, or on finishAll and reset. Late
 * completions of stale commands are then ignored. While paused, no commands are issued until
 * resume.
 */
package com.baidu.dumate.conversation.ui.markdown.block

/**
 * 块序列的唯一逐块揭示状态机。
 */
class RevealController(
    private val policy: RevealEffectPolicy = DefaultRevealEffectPolicy
) {
    data class Command(
        val blockId: String,
        val effect: BlockRevealEffect,
        val generation: Long,
    )

    private var blockIds: List<String> = emptyList()
    private val revealStates = LinkedHashMap<String, BlockRevealState>()
    private var cursor = 0
    private var generation = 0L
    /**
     * When set, advance and nextCommand return null and isCurrent fails.
     */
    private var frozen = false

    fun updateBlocks(
        blocks: List<MarkdownBlock>,
        completedBatch: Boolean,
    ): Command? {
        val newIds = blocks.map { it.id }
        val currentId = blockIds.getOrNull(cursor)
        // Bumps the generation only when the block under the cursor has vanished. For example, ids
        // [a,b,c] with the cursor on b, updated to [a,c,d], make b's command stale.
        if (newIds != blockIds && currentId != null && newIds.contains(currentId).not()) {
            generation += 1
        }
        // States carry over by id; new ids start PENDING and dropped ids are forgotten.
        val preservedStates = revealStates.toMap()
        blockIds = newIds
        revealStates.clear()
        blockIds.forEach { id ->
            revealStates[id] = preservedStates[id] ?: BlockRevealState.PENDING
        }
        // A completed batch marks everything revealed, moves the cursor past the end and issues no
        // command.
        if (completedBatch) {
            generation += 1
            blockIds.forEach { id -> revealStates[id] = BlockRevealState.REVEALED }
            cursor = blockIds.size
            return null
        }
        cursor = when {
            // Stays on the current block if it is still present and unfinished; otherwise moves to
            // the first unrevealed block, or to the list size when every block is revealed.
            currentId != null && blockIds.contains(currentId) && preservedStates[currentId] != BlockRevealState.REVEALED -> {
                blockIds.indexOf(currentId)
            }
            else -> blockIds.indexOfFirst { revealStates[it] != BlockRevealState.REVEALED }
                .let { index -> if (index >= 0) index else blockIds.size }
        }
        return nextCommand(blocks)
    }

    fun advance(
        blocks: List<MarkdownBlock>,
        isTextRevealCompleted: (String) -> Boolean,
    ): Command? {
        if (frozen) return null
        while (cursor in blockIds.indices) {
            val blockId = blockIds[cursor]
            // PENDING, PREPARING and unknown states stop the loop so that nextCommand can start
            // that block.
            when (revealStates[blockId]) {
                BlockRevealState.REVEALED -> cursor += 1
                BlockRevealState.REVEALING -> {
                    // The last block keeps revealing; only finished earlier blocks are skipped.
                    if (cursor == blockIds.lastIndex || isTextRevealCompleted(blockId).not()) break
                    revealStates[blockId] = BlockRevealState.REVEALED
                    cursor += 1
                }
                else -> break
            }
        }
        return nextCommand(blocks)
    }

    fun onBlockCompleted(
        blockId: String,
        commandGeneration: Long,
        blocks: List<MarkdownBlock>,
    ): Command? {
        // Ignores completions that are stale: a different generation, a paused controller, or a
        // block that is no longer under the cursor.
        if (isCurrent(blockId, commandGeneration).not()) return null
        if (revealStates[blockId] == BlockRevealState.REVEALED) return null
        revealStates[blockId] = BlockRevealState.REVEALED
        cursor += 1
        return nextCommand(blocks)
    }

    fun pause() {
        frozen = true
        val currentId = currentBlockId()
        if (currentId != null && revealStates[currentId] == BlockRevealState.REVEALING) {
            // Back to PENDING so that resume() issues a new command for the same block; the new
            // generation makes the earlier command's completion a no-op.
            revealStates[currentId] = BlockRevealState.PENDING
            generation += 1
        }
    }

    fun resume(blocks: List<MarkdownBlock>): Command? {
        frozen = false
        return nextCommand(blocks)
    }

    /**
     * Leaves the frozen flag unchanged.
     */
    fun finishAll() {
        generation += 1
        blockIds.forEach { id -> revealStates[id] = BlockRevealState.REVEALED }
        cursor = blockIds.size
    }

    /**
     * Increments the generation instead of returning it to 0, so commands issued before the reset
     * stay stale.
     */
    fun reset() {
        generation += 1
        blockIds = emptyList()
        revealStates.clear()
        cursor = 0
        frozen = false
    }

    fun currentBlockId(): String? = blockIds.getOrNull(cursor)

    /**
     * Ids that are not tracked report PENDING.
     */
    fun stateOf(blockId: String): BlockRevealState =
        revealStates[blockId] ?: BlockRevealState.PENDING

    private fun isCurrent(blockId: String, commandGeneration: Long): Boolean =
        frozen.not() &&
            commandGeneration == generation &&
            blockIds.getOrNull(cursor) == blockId

    private fun nextCommand(blocks: List<MarkdownBlock>): Command? {
        // The cursor indexes both blocks and blockIds, so callers must pass blocks in the same
        // order given to updateBlocks.
        if (frozen || cursor !in blocks.indices) return null
        val block = blocks[cursor]
        val state = revealStates[block.id]
        // Never issues a second command for a block already revealing, so repeated advance or
        // resume calls don't duplicate work.
        if (state == BlockRevealState.REVEALING || state == BlockRevealState.REVEALED) return null
        revealStates[block.id] = BlockRevealState.REVEALING
        return Command(block.id, policy.effectFor(block), generation)
    }
}
