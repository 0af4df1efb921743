package com.baidu.dumate.conversation.ui.markdown.block

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.baidu.dumate.conversation.ui.MarkdownPreprocessor
import com.baidu.dumate.conversation.ui.MarkdownStyles
import com.baidu.dumate.conversation.ui.action.MessageArea
import com.baidu.dumate.conversation.ui.action.TextSelectionHelper
import com.baidu.dumate.conversation.ui.markdown.table.TableBlockView
import com.gallaren.afm.markdown.widget.PrinterMarkDownTextView

/**
 * Shows one markdown text as a column of blocks (text, code, formula, table), one view delegate
 * per block, revealed one after another by a [RevealController] while the text streams.
 */
class MarkdownBlockContainerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    /** The view of one block; delegates are pooled per Activity and [kind]. */
    interface BlockViewDelegate {
        val view: View
        val kind: MarkdownBlockDelegatePool.Kind

        /** Shows the block at once. */
        fun scheduleBlock(block: MarkdownBlock)

        /** The block's source or state changed while it is shown. */
        fun updateBlock(block: MarkdownBlock)

        /** Reveals the block with [effect]; onComplete gets the block id and [revealToken]. */
        fun reveal(
            block: MarkdownBlock,
            effect: BlockRevealEffect,
            revealToken: Long,
            onComplete: (String, Long) -> Unit,
        )

        /** Shows the block without animation; onApplied runs once its content is applied. */
        fun skipReveal(block: MarkdownBlock, onApplied: (() -> Unit)?)

        fun cancel()
        fun reset()
        fun recycle()
        fun detach()
        fun reattach()
        fun selectableTextView(): TextView
    }

    /** Text, code and formula blocks: one markdown view showing the block's source. */
    private class TextBlockDelegate(
        context: Context,
        override val kind: MarkdownBlockDelegatePool.Kind,
    ) : BlockViewDelegate {
        private val textView = PrinterMarkDownTextView(context).apply {
            layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            G(MarkdownStyles.getStyle(), null)
            setTextIsSelectable(true)
            setBeforeTextChangeListener { TextSelectionHelper.attachListener?.invoke(this) }
            TextSelectionHelper.attachTo(this, if (kind == MarkdownBlockDelegatePool.Kind.CODE) MessageArea.CODE else MessageArea.ANSWER_TEXT)
        }
        private var appliedSource: String? = null
        private var block: MarkdownBlock? = null

        override val view: View get() = textView

        override fun scheduleBlock(block: MarkdownBlock) {
            this.block = block
            TextSelectionHelper.setTextKey(textView, block.source)
            if (appliedSource == block.source) return
            textView.setMarkdownText(MarkdownPreprocessor.preprocess(block.source))
            appliedSource = block.source
        }

        override fun updateBlock(block: MarkdownBlock) = scheduleBlock(block)

        override fun reveal(
            block: MarkdownBlock,
            effect: BlockRevealEffect,
            revealToken: Long,
            onComplete: (String, Long) -> Unit,
        ) {
            scheduleBlock(block)
            // The text is shown whole, so the reveal ends once the view has taken it.
            textView.post { onComplete(block.id, revealToken) }
        }

        override fun skipReveal(block: MarkdownBlock, onApplied: (() -> Unit)?) {
            scheduleBlock(block)
            onApplied?.invoke()
        }

        override fun cancel() {
            textView.v()
        }

        override fun reset() {
            block = null
            appliedSource = null
            textView.z()
            textView.text = ""
        }

        override fun recycle() = cancel()

        override fun detach() = cancel()

        override fun reattach() {
            val current = block ?: return
            appliedSource = null
            scheduleBlock(current)
        }

        override fun selectableTextView(): TextView = textView
    }

    /** Called each time a block's content was applied (the height may have changed). */
    var onContentApplied: (() -> Unit)? = null

    /** Called once, after the next static apply has applied every block. */
    var onStaticContentApplied: (() -> Unit)? = null

    private var onRevealCompleted: (() -> Unit)? = null

    /** The owner key of the text last applied; null after a reset. */
    var boundOwnerKey: String? = null
        private set

    private val revealController = RevealController()
    private var blocks: List<MarkdownBlock> = emptyList()
    private val delegates = LinkedHashMap<String, BlockViewDelegate>()
    private var textCompleted = false
    private var revealCompletedNotified = false

    init {
        orientation = VERTICAL
    }

    @JvmName("setOnContentAppliedListener")
    fun setOnContentApplied(listener: () -> Unit) {
        onContentApplied = listener
    }

    fun setOnRevealCompleted(listener: () -> Unit) {
        onRevealCompleted = listener
    }

    /**
     * Applies [text] for [sourceKey]. While [streaming], blocks are revealed one by one; otherwise
     * every block is shown at once.
     */
    fun render(sourceKey: String, text: String, streaming: Boolean, isCompleted: Boolean) {
        if (boundOwnerKey != sourceKey) {
            release()
            boundOwnerKey = sourceKey
        }
        textCompleted = isCompleted
        val previous = blocks
        blocks = MarkdownBlockParser.parseSegments(text, sourceKey, isCompleted, previous)
        syncDelegates()
        if (!streaming) {
            revealController.updateBlocks(blocks, completedBatch = true)
            showAllBlocks()
            return
        }
        revealController.updateBlocks(blocks, completedBatch = false)?.let(::run)
        // Blocks already shown, or being revealed, take the text that arrived since.
        for (block in blocks) {
            val state = revealController.stateOf(block.id)
            if (state == BlockRevealState.REVEALED || state == BlockRevealState.REVEALING) {
                delegates[block.id]?.updateBlock(block)
            }
        }
        updateVisibility()
        notifyIfRevealCompleted()
    }

    fun applyWithReveal(ownerKey: String, text: String, animateReveal: Boolean, isCompleted: Boolean) {
        render(ownerKey, text, animateReveal || !isCompleted, isCompleted)
    }

    fun applyStatic(ownerKey: String, text: String, animateReveal: Boolean, isCompleted: Boolean) {
        render(ownerKey, text, animateReveal, isCompleted)
    }

    /** Ends every reveal and shows all blocks. */
    fun revealAll() {
        revealController.finishAll()
        showAllBlocks()
    }

    fun hasContent(): Boolean = blocks.isNotEmpty()

    /** True once the text is complete and its last block is revealed. */
    fun isRevealCompleted(): Boolean = textCompleted && revealController.currentBlockId() == null &&
        blocks.all { revealController.stateOf(it.id) == BlockRevealState.REVEALED }

    /** Returns every block view to the pool and forgets the text. */
    fun release() {
        for (delegate in delegates.values) {
            delegate.cancel()
            removeView(delegate.view)
            MarkdownBlockDelegatePool.release(context, delegate.kind, delegate)
        }
        delegates.clear()
        blocks = emptyList()
        revealController.reset()
        textCompleted = false
        revealCompletedNotified = false
        boundOwnerKey = null
    }

    fun clear() = release()

    fun reset() {
        release()
        onStaticContentApplied = null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        delegates.values.forEach { it.reattach() }
    }

    override fun onDetachedFromWindow() {
        delegates.values.forEach { it.detach() }
        super.onDetachedFromWindow()
    }

    private fun kindOf(block: MarkdownBlock): MarkdownBlockDelegatePool.Kind = when (block) {
        is MarkdownBlock.TextBlock -> MarkdownBlockDelegatePool.Kind.TEXT
        is MarkdownBlock.CodeBlock -> MarkdownBlockDelegatePool.Kind.CODE
        is MarkdownBlock.FormulaBlock -> MarkdownBlockDelegatePool.Kind.FORMULA
        is MarkdownBlock.TableBlock -> MarkdownBlockDelegatePool.Kind.TABLE
    }

    /** One delegate per block id, in block order; delegates of vanished blocks go back to the pool. */
    private fun syncDelegates() {
        val ids = blocks.map { it.id }.toSet()
        val stale = delegates.keys.filter { it !in ids }
        for (id in stale) {
            val delegate = delegates.remove(id) ?: continue
            delegate.cancel()
            removeView(delegate.view)
            MarkdownBlockDelegatePool.release(context, delegate.kind, delegate)
        }
        blocks.forEachIndexed { index, block ->
            val kind = kindOf(block)
            val delegate = delegates.getOrPut(block.id) {
                MarkdownBlockDelegatePool.obtain(context, kind) {
                    if (kind == MarkdownBlockDelegatePool.Kind.TABLE) TableBlockView(context)
                    else TextBlockDelegate(context, kind)
                }
            }
            if (indexOfChild(delegate.view) != index) {
                (delegate.view.parent as? ViewGroup)?.removeView(delegate.view)
                addView(delegate.view, minOf(index, childCount))
            }
        }
    }

    private fun run(command: RevealController.Command) {
        val block = blocks.firstOrNull { it.id == command.blockId } ?: return
        val delegate = delegates[block.id] ?: return
        delegate.view.visibility = View.VISIBLE
        delegate.reveal(block, command.effect, command.generation) { blockId, token ->
            onContentApplied?.invoke()
            revealController.onBlockCompleted(blockId, token, blocks)?.let(::run)
            updateVisibility()
            notifyIfRevealCompleted()
        }
    }

    private fun showAllBlocks() {
        var pending = blocks.size
        if (pending == 0) notifyStaticApplied()
        for (block in blocks) {
            val delegate = delegates[block.id] ?: continue
            delegate.view.visibility = View.VISIBLE
            delegate.skipReveal(block) {
                onContentApplied?.invoke()
                pending -= 1
                if (pending == 0) notifyStaticApplied()
            }
        }
        notifyIfRevealCompleted()
    }

    private fun notifyStaticApplied() {
        val listener = onStaticContentApplied ?: return
        onStaticContentApplied = null
        listener()
    }

    /** Blocks not yet reached by the reveal stay hidden. */
    private fun updateVisibility() {
        for (block in blocks) {
            val state = revealController.stateOf(block.id)
            delegates[block.id]?.view?.visibility =
                if (state == BlockRevealState.REVEALED || state == BlockRevealState.REVEALING) View.VISIBLE else View.GONE
        }
    }

    private fun notifyIfRevealCompleted() {
        if (revealCompletedNotified || !isRevealCompleted()) return
        revealCompletedNotified = true
        onRevealCompleted?.invoke()
    }
}
