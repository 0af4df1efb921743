/*
 * Renders one assistant ConversationBlock inside a RecyclerView row by giving each ChatBlockModel
 * in block.blocks its own BlockSlot, a vertical LinearLayout inside segmentContainer. Each slot
 * holds steps, markdown, HTML, media, file rows, action cards and rate-limit cards, which are
 * created lazily and reused while their cache keys stay the same. While a block streams,
 * revealedIds and revealTargetId show slots one at a time, and a markdown container's
 * reveal-completed callback moves the target to the next block. Shared row views (progress note,
 * sandbox status, points-exhausted footer, PAG loading indicator with spacer, feedback bar) are
 * positioned around the slots. bindBlock stores the per-bind flags and then calls
 * bindBlockContents, clearAll tears down renderers when the row is recycled, and host callbacks
 * receive user actions and content height changes.
 */
package com.baidu.dumate.conversation.ui.adapter

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.baidu.dumate.R
import com.baidu.dumate.conversation.model.domain.Part
import com.baidu.dumate.conversation.model.presentation.ChatBlockModel
import com.baidu.dumate.conversation.model.presentation.ConversationMessage.ConversationBlock
import com.baidu.dumate.conversation.ui.FeedbackBar
import com.baidu.dumate.conversation.ui.MarkdownFeatureFlags
import com.baidu.dumate.conversation.ui.MarkdownPreprocessor
import com.baidu.dumate.conversation.ui.MarkdownStyles
import com.baidu.dumate.conversation.ui.markdown.block.MarkdownBlockContainerView
import com.baidu.dumate.conversation.ui.preview.ImageItemInfo
import com.baidu.tzeditor.util.PhotoFragment
import com.baidu.dumate.conversation.ui.preview.PhotoPreviewActivity
import com.baidu.dumate.conversation.ui.view.BrowserTakeoverCardView
import com.baidu.dumate.conversation.ui.view.HtmlContentWebView
import com.baidu.dumate.conversation.ui.view.IabPromptCardView
import com.baidu.dumate.conversation.ui.view.MobileStepsContainerView
import com.baidu.dumate.conversation.ui.view.ProgressNoteView
import com.baidu.dumate.conversation.ui.view.RateLimitCardView
import com.baidu.dumate.conversation.ui.view.SandboxStatusView
import com.baidu.dumate.databinding.ViewBrowserTakeoverCardBinding
import com.baidu.dumate.databinding.ViewIabPromptCardBinding
import com.baidu.haokan.photoview.GPreviewBuilder
import com.baidu.tzeditor.base.utils.ToastUtils
import com.bumptech.glide.Glide
import com.gallaren.afm.markdown.widget.PrinterMarkDownTextView
import config.FeatureConfig
import java.util.Locale
import kotlin.math.roundToLong
import org.libpag.PAGFile
import org.libpag.PAGImageView
import util.FileOpener

/**
 * AssistantBlockViewHolder - 助手块视图持有者
 */
class AssistantBlockViewHolder(
    view: View,
    private val onFeedbackClick: ((String, String, Boolean, (Boolean) -> Unit) -> Unit)?,
    private val onCopyClick: ((String, String) -> Unit)?,
    private val onFileClick: ((String, String, String, String) -> Unit)?,
    private val onShowAllStepsClick: ((String, Int, List<Part>, String, Boolean, () -> Unit) -> Unit)?,
    private val onCardSendPrompt: ((String) -> Unit)?,
    private val onHtmlRendered: ((String, String) -> Unit)?,
    private val onContentHeightChanged: (() -> Unit)?,
    private val onContinueClick: (() -> Unit)?,
    private val onRateLimitUpgradeClick: (() -> Unit)?,
    private val onBrowserTakeoverShow: ((String, String, String?) -> Unit)?,
    private val onBrowserTakeoverClick: ((String) -> Unit)?,
    private val getTargetDeviceName: (() -> String?)?
) : RecyclerView.ViewHolder(view) {
    /**
     * Parent of every slot container and every shared view, and child order matters here: the
     * progress note sits at index 0, slots are inserted before the sandbox card, loading and
     * spacer go just before the feedback bar, and the footer and feedback bar are moved to the
     * end.
     */
    private val segmentContainer: LinearLayout = view.findViewById(R.id.segmentContainer)
    /**
     * Hidden at the start of each bindBlockContents call and again by every sandbox status branch.
     */
    private val hintView: TextView = view.findViewById(R.id.tvHint)

    /**
     * Slot i renders block.blocks[i]; getOrCreateSlot grows the list in index order, and trimSlots
     * shrinks it from the end.
     */
    private val blockSlots = mutableListOf<BlockSlot>()

    /**
     * Created when a "starting" or "failed" status needs it and removed from the container rather
     * than hidden, so a new slot container is inserted before it only while it exists.
     */
    private var sandboxView: View? = null

    /**
     * Inserted at index 0 of segmentContainer so the note appears above all slots.
     */
    private var progressNoteView: View? = null
    /**
     * Last note text passed to setNote; it is cleared on hide so that showing the same note again
     * reapplies it.
     */
    private var progressNoteText: String? = null
    /**
     * Points-exhausted card, built once and then only toggled between VISIBLE and GONE.
     */
    private var footerView: View? = null
    /**
     * Bottom loading indicator; it is set to null whenever it is hidden, so the next show builds a
     * new view with fresh listeners.
     */
    private var loadingView: PAGImageView? = null
    /**
     * Space placed right after the loading view; it is added and removed together with the loading
     * view.
     */
    private var loadingSpacer: Space? = null
    /**
     * Runnable posted by scrollAdjustOnLayout; it is kept so a newer layout shift or
     * cancelLoadingAnimation can remove it before it runs.
     */
    private var pendingAnimation: Runnable? = null
    /**
     * Screen Y of the loading view as recorded by the pre-draw listener on each frame.
     */
    private var savedScreenY: Int? = null
    /**
     * Copy of savedScreenY taken when a layout shift starts; the next pre-draw uses it to pin the
     * indicator and then clears it.
     */
    private var pendingScreenY: Int? = null

    /**
     * Block from the last bindBlock call; revealBlock, bindRateLimit and refreshLoading read it,
     * and it is null after clearAll.
     */
    private var currentBlock: ConversationBlock? = null
    private var streaming = false
    /**
     * Mirrors block.isWaiting; with streaming it decides whether block 0 shows the waiting
     * placeholder.
     */
    private var feedbackEnabled = false
    /**
     * Mirrors block.waitingText and is passed to showWaiting.
     */
    private var stepsKey: String? = null

    /**
     * Message id passed to the feedback bar; this is not the ConversationBlock id that renderBlock
     * receives.
     */
    private var blockId: String = ""
    private var conversationId: String = ""
    private var blockScope: String = ""
    /**
     * Last feedback value, which comes either from bindBlock or from the feedback-click result,
     * and is passed into each feedback bar bind.
     */
    private var feedbackState: Boolean? = null
    /**
     * Opposite of block.isStreaming; combined with reveal completion to form the fourth argument
     * of FeedbackBar.bind.
     */
    private var notStreaming = false
    private var canContinue = false
    private var canRegenerate = false
    /**
     * When false, any rate-limit card becomes the default limit card, skipping the per-type
     * checks.
     */
    private var rateLimitOnly = true
    /**
     * Chooses between the upgradeable strategy card and the notice-only card.
     */
    private var allowRateCards = true
    /**
     * Ids of blocks that may be shown during streaming; ids missing from the current block list
     * are dropped on each bind.
     */
    private val revealedIds = mutableSetOf<String>()
    /**
     * Id of the block currently being revealed; it is shown even though it is not yet in
     * revealedIds.
     */
    private var revealTargetId: String? = null
    /**
     * ConversationBlock id whose last markdown reveal finished, which lets bindFeedbackBar treat
     * it as visible.
     */
    private var pendingId: String? = null
    /**
     * Once set by beginRevealAll, every block is shown until clearAll resets it.
     */
    private var revealAll = false

    private var feedbackBarView: View? = null
    private var feedbackBar: FeedbackBar? = null

    /**
     * The listener re-renders each slot's PrinterMarkDownTextView when the row is attached again,
     * because detached text views may not hold their rendered content.
     */
    init {
        itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                for (slot in blockSlots) {
                    val mdView = slot.markdownView ?: continue
                    val callback = slot.markdownCallback
                    // In printer mode, a callback saved on detach whose j flag is set is handed
                    // back through c0 with the render executor, instead of rendering the text
                    // again.
                    if (FeatureConfig.isPrinterModeEnabled() && callback != null && callback.j) {
                        mdView.c0(callback, FeatureConfig.renderExecutor())
                        continue
                    }
                    // htmlText records the text whose render finished, so slots with nothing to
                    // render or an already finished render are skipped.
                    val text = slot.markdownText ?: continue
                    if (slot.htmlText == text) continue
                    mdView.t()
                    // Preprocessed with the streaming flag false, because the reattach render
                    // produces the final form of the text.
                    val processed = MarkdownPreprocessor.preprocess(text, false)
                    if (FeatureConfig.isAsyncRenderEnabled()) {
                        // The async completion only counts if the slot still holds this text;
                        // otherwise a newer bind has replaced it and this result would mark the
                        // wrong text as done.
                        val snapshot = text
                        mdView.e0(processed, FeatureConfig.renderExecutor()) {
                            if (slot.markdownText == snapshot) {
                                slot.htmlText = snapshot
                                onContentHeightChanged?.invoke()
                            }
                        }
                        continue
                    }
                    mdView.setMarkdownText(processed)
                    slot.htmlText = text
                    onContentHeightChanged?.invoke()
                }
            }

            // Runs only in printer mode: for each text view where J() is true, the result of u()
            // is kept in markdownCallback so that the attach handler can pass it to c0.
            override fun onViewDetachedFromWindow(v: View) {
                if (!FeatureConfig.isPrinterModeEnabled()) return
                for (slot in blockSlots) {
                    val mdView = slot.markdownView ?: continue
                    if (!mdView.J()) continue
                    slot.markdownCallback = mdView.u()
                }
            }
        })
    }

    /**
     * Shows every slot container and asks each markdown container to reveal all of its content;
     * revealAll then makes shouldRevealBlock and updateRevealedIds treat every later block as
     * revealed.
     */
    fun beginRevealAll() {
        revealAll = true
        revealTargetId = null
        for (slot in blockSlots) {
            slot.container.visibility = View.VISIBLE
            slot.markdownContainer?.revealAll()
        }
    }

    /**
     * Stores the per-bind flags first, because bindBlockContents and the bind helpers it calls
     * read them rather than taking parameters.
     */
    fun bindBlock(
        block: ConversationBlock,
        allowContinue: Boolean = true,
        feedback: Boolean? = null,
        allowRegenerate: Boolean = false,
        rateLimitOnly: Boolean = true,
        allowRateCardInline: Boolean = true
    ) {
        val finished = !block.isStreaming
        // A different ConversationBlock id clears pendingId, so a finished reveal of the previous
        // block cannot enable the feedback bar for the new one.
        if (currentBlock?.id != block.id) {
            pendingId = null
        }
        blockId = block.messageId
        conversationId = block.conversationId
        blockScope = block.scope
        feedbackState = feedback
        notStreaming = finished
        canContinue = allowContinue
        canRegenerate = allowRegenerate
        this.rateLimitOnly = rateLimitOnly
        allowRateCards = allowRateCardInline
        currentBlock = block
        bindBlockContents(block)
    }

    /**
     * Releases every slot's renderers and cached text, and removes the note, footer, loading views
     * and feedback bar. Slot containers stay in blockSlots and the sandbox card stays attached, so
     * the next bind reuses the slots.
     */
    fun clearAll() {
        for (slot in blockSlots) {
            slot.mobileStepsView?.release()
            slot.markdownView?.t()
            // u() is called only when J() reports true, the same pairing used on detach and in
            // bindMarkdown.
            if (slot.markdownView?.J() == true) {
                slot.markdownView?.u()
            }
            slot.markdownContainer?.release()
            slot.markdownCallback = null
            slot.htmlText = null
            slot.markdownText = null
        }
        progressNoteView?.let { segmentContainer.removeView(it) }
        progressNoteView = null
        progressNoteText = null
        footerView?.let { segmentContainer.removeView(it) }
        footerView = null
        loadingView?.let {
            // Cancelling first clears the translation and saved screen positions before the view
            // is detached.
            cancelLoadingAnimation(it)
            it.pause()
            (it.parent as? ViewGroup)?.removeView(it)
        }
        loadingView = null
        loadingSpacer?.let { (it.parent as? ViewGroup)?.removeView(it) }
        loadingSpacer = null
        revealedIds.clear()
        revealTargetId = null
        revealAll = false
        currentBlock = null
        pendingId = null
        feedbackBarView?.let { segmentContainer.removeView(it) }
        feedbackBarView = null
        feedbackBar = null
    }

    /**
     * Reflects the block passed to the last bindBlockContents call.
     */
    fun isStreaming(): Boolean = streaming

    /**
     * Null whenever the indicator is not shown.
     */
    fun getBottomLoadingView(): View? = loadingView

    /**
     * Serves as the result callback of onFeedbackClick and as the target of ToggleForwarder;
     * storing the state keeps later feedback bar rebinds consistent with the update.
     */
    fun applyFeedbackState(state: Boolean?) {
        feedbackState = state
        feedbackBar?.updateFeedbackState(state)
    }

    /**
     * Can also be called directly for content-only updates; it refreshes the streaming fields from
     * the block and reuses the other flags from the last bindBlock.
     */
    fun bindBlockContents(block: ConversationBlock) {
        streaming = block.isStreaming
        feedbackEnabled = block.isWaiting
        stepsKey = block.waitingText
        notStreaming = !block.isStreaming
        hintView.visibility = View.GONE

        // Handle initial state when there are no parts and we are streaming
        if (block.blocks.isEmpty() && block.isStreaming) {
            // The shared views are hidden here, but the loading indicator is left as it is,
            // because updateLoadingIndicator is not reached on this path.
            hideSandboxCard()
            hideHintCard()
            hideFooter()
            hideFeedbackBar()
            
            val slot = getOrCreateSlot(0)
            updateBlockTopMargin(slot, 0)
            // keepSteps keeps the steps view from being hidden, because the next call places the
            // waiting placeholder in it.
            resetSlot(slot, keepSteps = true)
            val stepsView = getOrCreateMobileSteps(slot)
            stepsView.showWaiting(block.isWaiting, block.waitingText)
            // Only slot 0 remains for the placeholder; any slots from an earlier, longer block are
            // removed.
            trimSlots(1)
            return
        }

        // Reveal state must be computed before the loop, because shouldRevealBlock reads it for
        // each slot.
        updateRevealedIds(block)
        val totalBlocks = block.blocks.size
        for (index in 0 until totalBlocks) {
            val slot = getOrCreateSlot(index)
            updateBlockTopMargin(slot, index)
            val blockModel = block.blocks[index]
            // The tag lets revealBlock find a slot by block id and read the next slot's id.
            slot.container.setTag(R.id.markdown_block_text, blockModel.id)
            // Hidden slots are not rendered, so they keep their previous content until revealBlock
            // or a later bind renders them.
            if (shouldRevealBlock(blockModel)) {
                slot.container.visibility = View.VISIBLE
                // Only the first block may show the waiting placeholder in its steps area.
                renderBlock(slot, blockModel, block.id, index, showSteps = index == 0)
            } else {
                slot.container.visibility = View.GONE
            }
        }
        trimSlots(block.blocks.size)
        // A target block without markdown never fires a reveal-completed callback, so it is
        // advanced here.
        autoRevealNextBlock(block.blocks)
        // Only the last status of the last block decides the sandbox card.
        val sandboxPart = block.blocks.lastOrNull()?.sandboxStatuses?.lastOrNull()
        if (sandboxPart != null) {
            // Any slot with visible content suppresses the "starting" card.
            val hasVisibleBlock = blockSlots.any { hasVisibleContent(it) }
            bindSandboxStatus(sandboxPart, hasVisibleBlock)
        } else {
            hideSandboxCard()
        }

        val hintText = block.progressNote
        // The note is hidden while points are exhausted, and the footer card is shown instead.
        if (hintText != null && !block.isPointsExhausted) {
            val hintView = progressNoteView as? ProgressNoteView
                ?: ProgressNoteView(itemView.context).also {
                    val params = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    params.topMargin = dpToPx(4)
                    params.bottomMargin = dpToPx(12)
                    it.layoutParams = params
                    segmentContainer.addView(it, 0)
                    progressNoteView = it
                }
            hintView.visibility = View.VISIBLE
            // setNote is skipped when the text matches the last value, so an unchanged note is not
            // reset on every streaming update.
            if (progressNoteText != hintText) {
                hintView.setNote(hintText)
                progressNoteText = hintText
            }
        } else {
            hideHintCard()
        }

        if (block.isPointsExhausted) {
            showFooter()
        } else {
            hideFooter()
        }

        // The feedback bar is bound first so that reorderLoadingViews can place the loading views
        // directly before it.
        bindFeedbackBar(block)
        updateLoadingIndicator(block)
    }

    /**
     * The binding order sets the layout of a newly built slot: the steps view goes to index 0,
     * markdown goes after it, HTML, media, cards and files are appended, and the rate-limit card
     * is moved to the end. Reused views keep the position where they were first added.
     */
    private fun renderBlock(slot: BlockSlot, blockModel: ChatBlockModel, blockId: String, index: Int, showSteps: Boolean) {
        // blockId here is the ConversationBlock id, and it is passed on to the show-all-steps
        // callbacks.
        bindMobileSteps(slot, blockModel, blockId, index, showSteps)
        // The source key joins the two ids, so block "b1" and part "m2" give "b1:m2".
        bindMarkdown(slot, blockModel, "$blockId:${blockModel.id}")
        bindHtmlContent(slot, blockModel)
        bindMediaRows(slot, blockModel)
        bindBlockCards(slot, blockModel)
        bindFileRows(slot, blockModel)
        bindRateLimit(slot, blockModel, index)
    }

    /**
     * Uses one of two renderers: MarkdownBlockContainerView when block rendering is enabled and
     * there is text, otherwise PrinterMarkDownTextView. Whichever renderer is not used is stopped
     * and hidden, so only one renderer is visible per slot.
     */
    private fun bindMarkdown(slot: BlockSlot, chatBlock: ChatBlockModel, sourceKey: String) {
        val text = chatBlock.markdown
        if (text != null && FeatureConfig.isBlockRenderEnabled()) {
            // Stops the text view before the block container takes over, so the two renderers
            // never draw at the same time.
            slot.markdownView?.t()
            if (slot.markdownView?.J() == true) {
                slot.markdownView?.u()
            }
            slot.markdownView?.visibility = View.GONE
            var container = slot.markdownContainer
            if (container == null) {
                container = MarkdownBlockContainerView(itemView.context)
                container.layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                container.setOnContentApplied {
                    onContentHeightChanged?.invoke()
                }
                // Placed after the steps view when one exists; minOf keeps the index valid for an
                // empty container.
                val insertAt = if (slot.mobileStepsView == null) 0 else 1
                slot.container.addView(container, minOf(insertAt, slot.container.childCount))
                slot.markdownContainer = container
            }
            // Set again on every bind because the callback captures this chatBlock.
            container.setOnRevealCompleted {
                revealBlock(chatBlock.id)
                // Once every container has finished revealing, this ConversationBlock is recorded
                // so that the feedback bar can turn on for it.
                if (this.areAllBlocksVisible()) {
                    val latestBlock = currentBlock
                    pendingId = latestBlock?.id
                }
                this.refreshLoading()
            }
            container.visibility = View.VISIBLE
            // The block renderer takes the full text on every bind together with the streaming and
            // completed flags.
            container.render(sourceKey, text, streaming, chatBlock.isCompleted)
            // Both fields are set to the text, so the attach handler skips this slot and the
            // fallback path below can tell that this renderer owned it.
            slot.markdownText = text
            slot.htmlText = text
            return
        }
        // Reached when the block renderer is not used, so any container it left behind is released
        // and hidden.
        slot.markdownContainer?.let { container ->
            container.release()
            container.visibility = View.GONE
        }
        // A match means the block renderer set these fields, and clearing them forces the text
        // view to render. For example, after block rendering with "A", switching paths clears the
        // fields, so "A" is rendered again.
        if (slot.htmlText == text) {
            slot.htmlText = null
            slot.markdownText = null
        }

        if (text != null) {
            val mdView = slot.markdownView ?: PrinterMarkDownTextView(itemView.context).also {
                it.layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                it.G(MarkdownStyles.defaultStyle(), null)
                it.setTextIsSelectable(true)
                val insertAt = if (slot.mobileStepsView == null) 0 else 1
                slot.container.addView(it, minOf(insertAt, slot.container.childCount))
                slot.markdownView = it
            }
            mdView.visibility = View.VISIBLE
            // markdownText is the last text sent to this view, so an identical bind does nothing.
            if (slot.markdownText == text) return
            // With streaming rendering disabled, updates are skipped until streaming ends, and the
            // final text is rendered then.
            if (MarkdownFeatureFlags.isStreamingRenderDisabled() && streaming) return

            // The streaming form of preprocessing is used only while the row streams and this
            // block is not finished.
            val renderStreaming = streaming && !chatBlock.isFinished
            val processed = MarkdownPreprocessor.preprocess(text, renderStreaming)
            // Set before rendering so that the async completion below can detect a newer text.
            slot.markdownText = text
            // In printer mode while streaming, text is passed to z with the flag !isCompleted
            // after j0 is given the render executor; htmlText is set at once, because no
            // completion callback is used.
            if (FeatureConfig.isPrinterModeEnabled() && streaming) {
                mdView.setAtomicBlockFadeEnabled(FeatureConfig.isAtomicBlockFadeEnabled())
                mdView.j0(FeatureConfig.renderExecutor())
                mdView.z(processed, !chatBlock.isCompleted)
                slot.htmlText = text
                return
            }
            // After streaming, a view where J() is true still receives its text through z, with
            // the flag false.
            if (FeatureConfig.isPrinterModeEnabled() && !streaming && mdView.J()) {
                mdView.z(processed, false)
                slot.htmlText = text
                return
            }
            if (FeatureConfig.isAsyncRenderEnabled()) {
                // The completion only counts when no newer text has been requested since; then it
                // records the render and reports the height change.
                mdView.e0(processed, FeatureConfig.renderExecutor()) {
                    if (slot.markdownText == text) {
                        slot.htmlText = text
                        onContentHeightChanged?.invoke()
                    }
                }
            } else {
                mdView.setMarkdownText(processed)
                slot.htmlText = text
                onContentHeightChanged?.invoke()
            }
        } else if (text == null) {
            val mdView = slot.markdownView
            mdView?.visibility = View.GONE
            slot.htmlText = null
            slot.markdownText = null
        }
    }

    /**
     * Loads HTML into a lazily created web view and reloads only when the HTML string changes;
     * every load calls onHtmlRendered with the scope and conversation ids. When there is no HTML,
     * the web view is removed and destroyed.
     */
    private fun bindHtmlContent(slot: BlockSlot, chatBlock: ChatBlockModel) {
        val html = chatBlock.html
        if (html != null) {
            // The view starts 1 pixel high; height changes are reported through
            // setOnHeightApplied.
            val webView = slot.htmlView ?: HtmlContentWebView(itemView.context).also {
                it.layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    1
                )
                it.setOnSendPrompt { content ->
                    this.onCardSendPrompt?.invoke(content)
                }
                it.setOnHeightApplied { this.onContentHeightChanged?.invoke() }
                slot.container.addView(it)
                slot.htmlView = it
            }
            webView.visibility = View.VISIBLE
            // renderedText holds the last loaded HTML, so streaming rebinds with the same HTML do
            // not reload the page.
            if (slot.renderedText != html) {
                webView.loadHtml(html)
                onHtmlRendered?.invoke(blockScope, conversationId)
                slot.renderedText = html
            }
        } else {
            val webView = slot.htmlView
            // The view is destroyed as well as removed, so a later HTML block builds a new one.
            if (webView != null) {
                slot.container.removeView(webView)
                webView.destroy()
            }
            slot.htmlView = null
            slot.renderedText = null
        }
    }

    /**
     * Builds one horizontal media row per slot, with images taking priority over videos. The row
     * is rebuilt only when the media key changes.
     */
    private fun bindMediaRows(slot: BlockSlot, blockModel: ChatBlockModel) {
        if (!blockModel.hasMedia) {
            slot.mediaView?.let { slot.container.removeView(it) }
            slot.mediaView = null
            slot.mediaKey = null
            return
        }

        // For example, two images with originalUrl "" / "o2" and url "u1" / "x" give the key
        // "img:u1|o2".
        val key = if (blockModel.images.isNotEmpty()) {
            "img:${blockModel.images.joinToString("|") { item -> item.originalUrl.ifEmpty { item.url } }}"
        } else {
            "vid:${blockModel.videos.joinToString("|") { item -> "${item.coverUrl}_${item.title}_${item.url}" }}"
        }
        if (slot.mediaKey == key && slot.mediaView != null) return

        // The whole row is replaced; items are not updated one by one.
        slot.mediaView?.let { slot.container.removeView(it) }

        val view = if (blockModel.images.isNotEmpty()) buildImageRow(blockModel.images) else buildVideoRow(blockModel.videos)
        slot.container.addView(view)
        slot.mediaView = view
        slot.mediaKey = key
    }

    /**
     * Thumbnails load part.url, while the preview receives originalUrl or, when that is empty,
     * url, together with the tapped index.
     */
    private fun buildImageRow(items: List<Part.TextPart>): View {
        val context = itemView.context
        val scroll = createHorizontalScroller()
        val row = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        val urls = items.map { it.originalUrl.ifEmpty { it.url } }

        // Each image is a 128dp square; the 8dp gap is added after every item except the last.
        items.forEachIndexed { index, part ->
            row.addView(ImageView(context).apply {
                layoutParams = LinearLayout.LayoutParams(dpToPx(128), dpToPx(128)).apply {
                    if (index != items.lastIndex) marginEnd = dpToPx(8)
                }
                scaleType = ImageView.ScaleType.CENTER_CROP
                background = GradientDrawable().apply {
                    cornerRadius = dpToPx(12).toFloat()
                    setColor(0xFFF2F5FA.toInt())
                }
                // Clips the image to the rounded background's outline.
                clipToOutline = true
                setOnClickListener { openImagePreview(context, urls, index) }
                Glide.with(context).load(part.url).centerCrop().into(this)
            })
        }
        scroll.addView(row)
        return scroll
    }

    /**
     * Each video card is 200x170dp, made of a 112dp cover with a centered play icon and a 58dp
     * title area. Tapping a card opens the video URL only when it is non-empty.
     */
    private fun buildVideoRow(videos: List<Part.IdentifiedPart>): View {
        val context = itemView.context
        val scroll = createHorizontalScroller()
        val row = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }

        videos.forEachIndexed { index, video ->
            row.addView(LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                layoutParams = LinearLayout.LayoutParams(dpToPx(200), dpToPx(170)).apply {
                    if (index != videos.lastIndex) marginEnd = dpToPx(8)
                }
                background = GradientDrawable().apply {
                    cornerRadius = dpToPx(12).toFloat()
                    setColor(0xFFFFFFFF.toInt())
                    // The stroke is half a dp, at least 1 pixel; for example, density 3 gives 1.5,
                    // which is truncated to 1.
                    setStroke((context.resources.displayMetrics.density * 0.5f).toInt().coerceAtLeast(1), 0x14000000)
                }
                clipToOutline = true
                setOnClickListener {
                    if (video.url.isNotEmpty()) {
                        FileOpener.open(context, video.url)
                    }
                }
                addView(FrameLayout(context).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        dpToPx(112)
                    )
                    addView(ImageView(context).apply {
                        layoutParams = FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        scaleType = ImageView.ScaleType.CENTER_CROP
                        Glide.with(context).load(video.coverUrl).centerCrop().into(this)
                    })
                    addView(ImageView(context).apply {
                        layoutParams = FrameLayout.LayoutParams(dpToPx(32), dpToPx(32)).apply {
                            gravity = android.view.Gravity.CENTER
                        }
                        background = GradientDrawable().apply {
                            shape = GradientDrawable.OVAL
                            setColor(0x80000000.toInt())
                        }
                        setImageResource(R.drawable.chat_ic_video_play)
                        scaleType = ImageView.ScaleType.CENTER
                    })
                })
                addView(TextView(context).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        dpToPx(58)
                    )
                    setPadding(dpToPx(8), dpToPx(8), dpToPx(8), dpToPx(10))
                    gravity = android.view.Gravity.CENTER_VERTICAL
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
                    setTextColor(0xFF000000.toInt())
                    typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                    maxLines = 2
                    ellipsize = android.text.TextUtils.TruncateAt.END
                    // When the title is empty, the name is shown.
                    text = video.title.ifEmpty { video.name }
                })
            })
        }
        scroll.addView(row)
        return scroll
    }

    /**
     * Rebuilds the file rows only when the joined path:name:fileType key changes; the key is kept
     * in iabKey. An empty list gives the key "", so a fresh slot with a null key clears once and
     * then records "".
     */
    private fun bindFileRows(slot: BlockSlot, blockModel: ChatBlockModel) {
        val key = blockModel.files.joinToString("|") { "${it.path}:${it.name}:${it.fileType}" }
        if (slot.iabKey == key) return

        // Old rows are removed before the new ones are appended at the end of the slot container.
        slot.fileViews.forEach { slot.container.removeView(it) }
        slot.fileViews.clear()

        blockModel.files.forEach { file ->
            val fileView = buildFileRow(file)
            slot.container.addView(fileView)
            slot.fileViews.add(fileView)
        }
        slot.iabKey = key
    }

    /**
     * Builds a 60dp card with a type icon, the file name, and an optional upper-case extension
     * line. Tapping it forwards the path, name, extension and display name to onFileClick, or
     * shows a toast when the path is empty.
     */
    private fun buildFileRow(file: Part.TripleFieldPart): View {
        val context = itemView.context
        val card = LinearLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dpToPx(60)
            ).apply {
                topMargin = dpToPx(8)
                bottomMargin = dpToPx(4)
            }
            orientation = LinearLayout.HORIZONTAL
            gravity = android.view.Gravity.CENTER_VERTICAL
            setPadding(dpToPx(12), 0, dpToPx(12), 0)
            background = GradientDrawable().apply {
                cornerRadius = dpToPx(12).toFloat()
                setColor(0xFFF7F9FC.toInt())
                setStroke((itemView.resources.displayMetrics.density * 0.5f).toInt().coerceAtLeast(1), 0xFFE4E7EB.toInt())
            }
        }

        card.addView(ImageView(context).apply {
            layoutParams = LinearLayout.LayoutParams(dpToPx(32), dpToPx(32)).apply {
                marginEnd = dpToPx(8)
            }
            // The icon is chosen from the name, or from the path when the name is empty.
            val key = file.name.ifEmpty { file.path }
            setImageResource(FileIconResolver.iconFor(key))
            scaleType = ImageView.ScaleType.FIT_CENTER
        })

        val name = LinearLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1f
            )
            orientation = LinearLayout.VERTICAL
            gravity = android.view.Gravity.CENTER_VERTICAL
        }
        val fileName = getFileName(file)
        name.addView(TextView(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            text = fileName
            textSize = 14f
            setTextColor(0xFF000000.toInt())
            setTypeface(typeface, Typeface.NORMAL)
            maxLines = 1
            ellipsize = android.text.TextUtils.TruncateAt.END
        })
        val extension = getFileExtensionLabel(file)
        if (extension.isNotEmpty()) {
            name.addView(TextView(context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                text = extension
                textSize = 12f
                setTextColor(0xFF818999.toInt())
                maxLines = 1
                ellipsize = android.text.TextUtils.TruncateAt.END
            })
        }
        card.addView(name)
        card.setOnClickListener {
            val localPath = file.path
            // Without a path the click stops here and onFileClick is not called.
            if (localPath.isEmpty()) {
                ToastUtils.showText("\u6587\u4ef6\u8def\u5f84\u4e3a\u7a7a\uff0c\u6682\u65f6\u65e0\u6cd5\u9884\u89c8")
                return@setOnClickListener
            }
            // For example, an empty fileType with the name "report.pdf" gives "pdf".
            val ext = file.fileType.ifEmpty { fileName.substringAfterLast('.', "") }
            onFileClick?.invoke(localPath, file.name, ext, fileName)
        }
        return card
    }

    /**
     * Keeps reveal state in line with the block list. Ids that are gone are dropped, and a
     * finished or reveal-all block marks every id as revealed. Otherwise a missing or stale target
     * becomes the first unrevealed block, and every block before the target counts as revealed.
     * For example, ids [a,b,c] with revealed {a} and no target pick b as the target, and a stays
     * revealed.
     */
    private fun updateRevealedIds(block: ConversationBlock) {
        val ids = block.blocks.map { it.id }.toSet()
        revealedIds.retainAll(ids)
        if (revealAll || !block.isStreaming) {
            revealedIds.addAll(ids)
            revealTargetId = null
            return
        }
        // The target is kept while its id still exists, so a block in the middle of its reveal is
        // not replaced.
        if (revealTargetId == null || revealTargetId !in ids) {
            revealTargetId = block.blocks.firstOrNull { it.id !in revealedIds }?.id
        }
        val targetIndex = block.blocks.indexOfFirst { it.id == revealTargetId }
        if (targetIndex > 0) {
            block.blocks.take(targetIndex).forEach { revealedIds.add(it.id) }
        }
    }

    /**
     * Only a target without markdown is advanced here, because markdown targets advance through
     * their reveal-completed callback. An unfinished last block stays the target so that its
     * streaming stays visible, while an unfinished block followed by others is passed.
     */
    private fun autoRevealNextBlock(blocks: List<ChatBlockModel>) {
        val blockIndex = blocks.indexOfFirst { it.id == revealTargetId }
        if (blockIndex < 0) return
        val blockModel = blocks[blockIndex]
        if (blockModel.markdown != null) return
        if (!blockModel.isFinished && blockIndex >= blocks.lastIndex) return
        revealBlock(blockModel.id)
    }

    /**
     * Acts only for the current target: marks it revealed, makes the next slot's block the new
     * target, shows and renders that slot, and then chains through following blocks that have no
     * markdown. When there is no next slot, the target stays null.
     */
    private fun revealBlock(blockId: String) {
        if (blockId != revealTargetId) return
        revealedIds.add(blockId)
        // Finds the finished block's slot by the id tag that bindBlockContents set.
        val currentIndex = blockSlots.indexOfFirst { it.container.getTag(R.id.markdown_block_text) == blockId }
        val nextIndex = currentIndex + 1
        revealTargetId = null
        if (nextIndex < 0 || nextIndex >= blockSlots.size) return
        val nextSlot = blockSlots[nextIndex]
        revealTargetId = nextSlot.container.getTag(R.id.markdown_block_text) as? String
        val nextBlock = currentBlock?.blocks?.getOrNull(nextIndex) ?: return
        blockSlots[nextIndex].container.visibility = View.VISIBLE
        renderBlock(
            blockSlots[nextIndex],
            nextBlock,
            blockId = currentBlock?.id.orEmpty(),
            index = nextIndex,
            showSteps = nextIndex == 0
        )
        currentBlock?.blocks?.let { autoRevealNextBlock(it) }
    }

    /**
     * A "starting" status shows the card only while no slot has visible content; "failed" always
     * shows it, using the part message or a default text; any other state removes the card.
     * Because hiding removes the card, a newly created card starts visible.
     */
    private fun bindSandboxStatus(part: Part.SandboxStatus, hasVisibleBlock: Boolean) {
        if (part.state == "starting") {
            if (hasVisibleBlock) {
                hideSandboxCard()
                hintView.visibility = View.GONE
                return
            }
            val statusText = part.message.ifEmpty { "沙箱启动中…" }
            val statusView = sandboxView as? SandboxStatusView ?: SandboxStatusView(itemView.context).also {
                val params = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                params.topMargin = dpToPx(4)
                it.layoutParams = params
                // Appended at the end; slot containers created later are inserted before it.
                segmentContainer.addView(it)
                sandboxView = it
            }
            statusView.setStatus("starting", statusText)
            hintView.visibility = View.GONE
            return
        }
        if (part.state == "failed") {
            val message = part.message.ifEmpty { "沙箱启动失败" }
            val statusView = sandboxView as? SandboxStatusView ?: SandboxStatusView(itemView.context).also {
                val params = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                params.topMargin = dpToPx(4)
                it.layoutParams = params
                segmentContainer.addView(it)
                sandboxView = it
            }
            statusView.visibility = View.VISIBLE
            statusView.setStatus("failed", message)
            return
        }
        hideSandboxCard()
        hintView.visibility = View.GONE
    }

    /**
     * The indicator is shown when the block is not waiting, has blocks, and either streams or
     * still has an indicator while some markdown container is revealing. For example, if streaming
     * ends while block 2 is still typing, the existing indicator stays, and refreshLoading removes
     * it once the reveal finishes.
     */
    private fun updateLoadingIndicator(block: ConversationBlock) {
        val loadingVisible = loadingView != null && !areAllBlocksVisible()
        val shouldShow = !block.isWaiting && block.blocks.isNotEmpty() && (block.isStreaming || loadingVisible)
        if (shouldShow) {
            val loading = loadingView ?: PAGImageView(itemView.context).also {
                it.id = R.id.pag_bottom_loading
                it.layoutParams = LinearLayout.LayoutParams(dpToPx(24), dpToPx(24)).apply {
                    topMargin = dpToPx(4)
                    bottomMargin = dpToPx(4)
                }
                // Each change in layout position starts the slide that keeps the indicator from
                // jumping.
                it.addOnLayoutChangeListener { view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
                    scrollAdjustOnLayout(view, top, bottom, oldTop, oldBottom)
                }
                // The screen position is recorded before every frame so a later layout shift knows
                // where the indicator was.
                val preDrawListener = ViewTreeObserver.OnPreDrawListener {
                    anchorScrollPosition(it)
                    true
                }
                // The pre-draw listener is tied to attachment so it is registered only while the
                // view is in a window.
                it.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(v: View) {
                        v.viewTreeObserver.addOnPreDrawListener(preDrawListener)
                    }

                    override fun onViewDetachedFromWindow(v: View) {
                        v.viewTreeObserver.removeOnPreDrawListener(preDrawListener)
                    }
                })
                loadingView = it
            }
            // Puts the indicator back in segmentContainer if it was detached or moved elsewhere.
            if (loading.parent !== segmentContainer) {
                (loading.parent as? ViewGroup)?.removeView(loading)
                segmentContainer.addView(loading)
            }
            val spacer = loadingSpacer ?: Space(itemView.context).also {
                it.id = R.id.stream_bottom_loading_spacer
                it.layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    itemView.resources.getDimensionPixelSize(R.dimen.chat_stream_bottom_loading_spacer)
                )
                loadingSpacer = it
            }
            if (spacer.parent !== segmentContainer) {
                (spacer.parent as? ViewGroup)?.removeView(spacer)
                segmentContainer.addView(spacer)
            }
            reorderLoadingViews(loading, spacer)
            playLoadingAnimation(loading)
        } else {
            // When hidden, the views are dropped and not kept, so the next show creates new ones.
            loadingView?.let {
                cancelLoadingAnimation(it)
                it.pause()
                (it.parent as? ViewGroup)?.removeView(it)
            }
            loadingView = null
            loadingSpacer?.let {
                (it.parent as? ViewGroup)?.removeView(it)
            }
            loadingSpacer = null
        }
    }

    /**
     * Does nothing while the animation is playing; otherwise it loads the PAG asset and starts it,
     * and it returns silently if loading fails.
     */
    private fun playLoadingAnimation(view: PAGImageView) {
        if (view.isPlaying) return
        val pagFile = PAGFile.Load(itemView.context.assets, "pag/icon_chat_loading.pag") ?: return
        view.setComposition(pagFile)
        view.setRepeatCount(-1)
        view.play()
    }

    /**
     * Keeps the order loading, spacer, feedback bar, or places both at the end when the feedback
     * bar is not in the container. The target index is computed again after the removals because
     * indices shift. For example, [slot0, feedback, loading, spacer] becomes [slot0, loading,
     * spacer, feedback].
     */
    private fun reorderLoadingViews(loading: View, spacer: View) {
        val feedbackIndex = feedbackBarView?.let {
            segmentContainer.indexOfChild(it).takeIf { index -> index >= 0 } ?: segmentContainer.childCount
        } ?: segmentContainer.childCount
        val loadingIndex = segmentContainer.indexOfChild(loading)
        val spacerIndex = segmentContainer.indexOfChild(spacer)
        if (spacerIndex == feedbackIndex - 1 && loadingIndex == spacerIndex - 1) return
        segmentContainer.removeView(spacer)
        segmentContainer.removeView(loading)
        val targetIndex = feedbackBarView?.let {
            segmentContainer.indexOfChild(it).takeIf { index -> index >= 0 } ?: segmentContainer.childCount
        } ?: segmentContainer.childCount
        segmentContainer.addView(loading, targetIndex)
        segmentContainer.addView(spacer, targetIndex + 1)
    }

    /**
     * A block with steps shows the thinking placeholder when it has no steps or results but does
     * have a ThinkingPart, and the step list otherwise. A block without steps hides the view,
     * unless it is the first block, the row is streaming and waiting, and the block has no other
     * content; then the waiting placeholder is shown.
     */
    private fun bindMobileSteps(slot: BlockSlot, chatBlock: ChatBlockModel, blockId: String, index: Int, canShowSteps: Boolean) {
        if (chatBlock.hasMobileSteps) {
            val stepView = getOrCreateMobileSteps(slot)
            stepView.visibility = View.VISIBLE
            if (chatBlock.steps.isEmpty() &&
                chatBlock.stepResults.isEmpty() &&
                chatBlock.parts.any { it is Part.ThinkingPart }
            ) {
                stepView.showThinking(chatBlock.statusText ?: "正在思考", chatBlock.isFinished)
            } else {
                stepView.bindSteps(chatBlock.parts, chatBlock.isFinished, chatBlock.statusText)
            }
            // Clarifications are shown only after the block finishes.
            stepView.setClarifications(if (chatBlock.isFinished) chatBlock.clarifications else emptyList())
            stepView.setOnShowAllClick {
                // The show-all click passes false and the detail click passes true; both
                // completions report a height change.
                onShowAllStepsClick?.invoke(blockId, index, chatBlock.parts, conversationId, false) {
                    onContentHeightChanged?.invoke()
                }
            }
            stepView.setOnDetailClick {
                onShowAllStepsClick?.invoke(blockId, index, chatBlock.parts, conversationId, true) {
                    onContentHeightChanged?.invoke()
                }
            }
        } else if (
            !canShowSteps ||
            !(streaming && feedbackEnabled) ||
            chatBlock.markdown != null ||
            chatBlock.html != null ||
            chatBlock.files.isNotEmpty() ||
            chatBlock.hasMedia ||
            chatBlock.card != null
        ) {
            slot.mobileStepsView?.visibility = View.GONE
        } else {
            getOrCreateMobileSteps(slot).showWaiting(feedbackEnabled, stepsKey)
        }
    }

    /**
     * A slot holds at most one card: the kind that is not shown is cleared, and any other card
     * type clears both.
     */
    private fun bindBlockCards(slot: BlockSlot, chatBlock: ChatBlockModel) {
        val card = chatBlock.card
        when {
            card == null -> {
                clearBrowserTakeover(slot)
                clearIabPrompt(slot)
            }

            card.isBrowserTakeover -> {
                clearIabPrompt(slot)
                bindBrowserTakeoverCard(slot, card)
            }

            card.isIabPrompt -> {
                clearBrowserTakeover(slot)
                bindIabPromptCard(slot, card)
            }

            else -> {
                clearBrowserTakeover(slot)
                clearIabPrompt(slot)
            }
        }
    }

    /**
     * Binds the takeover card only when the card id or target name changes. onBrowserTakeoverShow
     * is still called on every bind, including rebinds with an unchanged key.
     */
    private fun bindBrowserTakeoverCard(slot: BlockSlot, card: Part.ActionCard) {
        val targetName = card.targetName
        val key = "card:${card.cardId}:${targetName.orEmpty()}"
        val binding = slot.browserTakeoverView ?: ViewBrowserTakeoverCardBinding.inflate(
            LayoutInflater.from(itemView.context),
            slot.container,
            false
        ).root.also {
            slot.container.addView(it)
            slot.browserTakeoverView = it
        }
        if (slot.takeoverKey != key) {
            binding.bind(card.targetName) { target ->
                onBrowserTakeoverClick?.invoke(target)
            }
            slot.takeoverKey = key
        }
        binding.visibility = View.VISIBLE
        onBrowserTakeoverShow?.invoke(card.cardId, card.cardType, card.targetName)
    }

    /**
     * The key includes the device name from the host, so a change of device rebinds the card even
     * when the card itself is the same.
     */
    private fun bindIabPromptCard(slot: BlockSlot, card: Part.ActionCard) {
        val deviceName = getTargetDeviceName?.invoke()
        val text = card.promptText
        val key = "iab:${card.cardId}:${text.orEmpty()}:${deviceName.orEmpty()}"
        val binding = slot.iabPromptView ?: ViewIabPromptCardBinding.inflate(
            LayoutInflater.from(itemView.context),
            slot.container,
            false
        ).root.also {
            slot.container.addView(it)
            slot.iabPromptView = it
        }
        if (slot.iabPromptKey != key) {
            binding.bind(card.promptText, deviceName)
            slot.iabPromptKey = key
        }
        binding.visibility = View.VISIBLE
    }

    /**
     * Removes the card when the block has no rate limit or no current block. When rateLimitOnly is
     * false, the default card is shown. A released StrategyLimit is shown only on the last block,
     * and a StrategyLimit whose throttleId differs from the block's throttle info is dropped while
     * the block has a throttle. For example, with 3 blocks a released StrategyLimit at index 0 is
     * removed, while the same limit at index 2 is shown.
     */
    private fun bindRateLimit(slot: BlockSlot, blockModel: ChatBlockModel, index: Int) {
        val limitPart = blockModel.card
        val limit = limitPart?.rateLimit
        val block = currentBlock
        if (limitPart == null || limit == null || block == null) {
            removeRateLimitCard(slot)
            return
        }
        if (!rateLimitOnly) {
            val rateView = getOrCreateRateLimitCard(slot)
            rateView.showDefaultLimit()
            rateView.visibility = View.VISIBLE
            // The card is moved to the end of the slot so it stays below content added later.
            if (slot.container.indexOfChild(rateView) != slot.container.childCount - 1) {
                slot.container.removeView(rateView)
                slot.container.addView(rateView)
            }
            return
        }
        val isLastInBlock = index == block.blocks.lastIndex
        if (!isLastInBlock && limit.status == "released" && limit.limitType == "StrategyLimit") {
            removeRateLimitCard(slot)
            return
        }

        val modelInfo = block.throttleInfo
        if (block.hasThrottle && limit.limitType == "StrategyLimit" && modelInfo.throttleId != limit.throttleId) {
            removeRateLimitCard(slot)
            return
        }

        val rateCardView = getOrCreateRateLimitCard(slot)
        // Only ResourceLimit and StrategyLimit render a card; any other type removes it.
        when (limit.limitType) {
            "ResourceLimit" -> rateCardView.showResourceLimit()
            "StrategyLimit" -> {
                if (allowRateCards) {
                    rateCardView.showStrategyLimit(modelInfo) {
                        onRateLimitUpgradeClick?.invoke()
                    }
                } else {
                    rateCardView.showStrategyLimitNotice()
                }
            }

            else -> {
                removeRateLimitCard(slot)
                return
            }
        }
        rateCardView.visibility = View.VISIBLE
        if (slot.container.indexOfChild(rateCardView) != slot.container.childCount - 1) {
            slot.container.removeView(rateCardView)
            slot.container.addView(rateCardView)
        }
    }

    private fun removeRateLimitCard(slot: BlockSlot) {
        val view = slot.rateLimitView
        if (view != null) {
            slot.container.removeView(view)
        }
        slot.rateLimitView = null
    }

    /**
     * Hides the bar when no block has markdown; otherwise the copy text joins all markdown with a
     * blank line, so ["A","B"] gives "A\n\nB". The bar is treated as visible once every container
     * has revealed or pendingId matches this block, and notStreaming && visible is passed to bind.
     */
    private fun bindFeedbackBar(block: ConversationBlock) {
        val markdown = block.blocks.mapNotNull { it.markdown }
        if (markdown.isEmpty()) {
            feedbackBarView?.visibility = View.GONE
            return
        }
        val copyText = markdown.joinToString("\n\n")
        val visible = areAllBlocksVisible() || pendingId == block.id
        // The bar is inflated once per holder and then reused.
        val controller = feedbackBar ?: run {
            val view = LayoutInflater.from(itemView.context)
                .inflate(R.layout.view_chat_feedback_bar, segmentContainer, false)
            segmentContainer.addView(view)
            feedbackBarView = view
            FeedbackBar(
                view,
                view.findViewById(R.id.btnCopy),
                view.findViewById(R.id.btnThumbsUp),
                view.findViewById(R.id.btnThumbsDown),
                view.findViewById(R.id.btnContinue)
            ).also { feedbackBar = it }
        }
        // Moved to the end so that it sits below the footer and the slots.
        feedbackBarView?.let {
            if (segmentContainer.indexOfChild(it) != segmentContainer.childCount - 1) {
                segmentContainer.removeView(it)
                segmentContainer.addView(it)
            }
        }

        controller.bind(
            blockId,
            copyText,
            feedbackState,
            notStreaming && visible,
            canContinue,
            canRegenerate,
            { id, isLike ->
                onFeedbackClick?.invoke(id, conversationId, isLike) { state ->
                    applyFeedbackState(state)
                }
            },
            { text ->
                onCopyClick?.invoke(text, conversationId)
            },
            {
                onContinueClick?.invoke()
            }
        )
    }

    /**
     * Sets 0 for the first slot and 8dp for the others; layoutParams is assigned only on change to
     * avoid extra layout requests.
     */
    private fun updateBlockTopMargin(slot: BlockSlot, index: Int) {
        val params = slot.container.layoutParams as? LinearLayout.LayoutParams ?: return
        val topMargin = if (index == 0) 0 else dpToPx(8)
        if (params.topMargin != topMargin) {
            params.topMargin = topMargin
            slot.container.layoutParams = params
        }
    }

    /**
     * Clears the content views and keys so the slot renders from scratch. The rate-limit and IAB
     * prompt views are left as they are, and the steps view is hidden unless keepSteps is true.
     */
    private fun resetSlot(slot: BlockSlot, keepSteps: Boolean) {
        slot.markdownView?.t()
        slot.markdownView?.setVisibility(View.GONE)
        slot.markdownContainer?.clear()
        slot.markdownContainer?.setVisibility(View.GONE)
        slot.markdownText = null
        slot.htmlText = null
        slot.htmlView?.let {
            slot.container.removeView(it)
            it.destroy()
        }
        slot.htmlView = null
        slot.renderedText = null
        slot.fileViews.forEach { slot.container.removeView(it) }
        slot.fileViews.clear()
        slot.iabKey = null
        slot.mediaView?.let { slot.container.removeView(it) }
        slot.mediaView = null
        slot.mediaKey = null
        clearBrowserTakeover(slot)
        if (!keepSteps) {
            slot.mobileStepsView?.visibility = View.GONE
        }
    }

    private fun clearBrowserTakeover(slot: BlockSlot) {
        val view = slot.browserTakeoverView
        if (view != null) {
            view.release()
            slot.container.removeView(view)
        }
        slot.browserTakeoverView = null
        slot.takeoverKey = null
    }

    private fun clearIabPrompt(slot: BlockSlot) {
        val view = slot.iabPromptView
        if (view != null) {
            view.release()
            slot.container.removeView(view)
        }
        slot.iabPromptView = null
        slot.iabPromptKey = null
    }

    /**
     * Moved to the end of the container; the later bindFeedbackBar call then moves the feedback
     * bar after it.
     */
    private fun showFooter() {
        val view = footerView ?: buildExhaustedCard().also {
            segmentContainer.addView(it)
            footerView = it
        }
        view.visibility = View.VISIBLE
        if (segmentContainer.indexOfChild(view) != segmentContainer.childCount - 1) {
            segmentContainer.removeView(view)
            segmentContainer.addView(view)
        }
    }

    private fun hideHintCard() {
        progressNoteView?.visibility = View.GONE
        progressNoteText = null
    }

    private fun hideFooter() {
        footerView?.visibility = View.GONE
    }

    private fun hideFeedbackBar() {
        feedbackBarView?.visibility = View.GONE
    }

    private fun hideSandboxCard() {
        sandboxView?.let { segmentContainer.removeView(it) }
        sandboxView = null
    }

    /**
     * Releases the markdown container and destroys the web view of each removed slot before
     * detaching its container.
     */
    private fun trimSlots(size: Int) {
        while (blockSlots.size > size) {
            val slot = blockSlots.removeAt(blockSlots.lastIndex)
            slot.markdownContainer?.release()
            slot.htmlView?.destroy()
            segmentContainer.removeView(slot.container)
        }
    }

    /**
     * Callers request indices in order, so a new slot is always the next one. It is inserted
     * before the sandbox card when one exists, so that status stays below the content.
     */
    private fun getOrCreateSlot(index: Int): BlockSlot {
        if (index < blockSlots.size) return blockSlots[index]
        val container = LinearLayout(itemView.context).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            orientation = LinearLayout.VERTICAL
        }
        // When the sandbox card is not in the container, indexOfChild returns -1, and coercion
        // turns this into index 0.
        val insertIndex = sandboxView?.let { segmentContainer.indexOfChild(it).coerceAtLeast(0) }
            ?: segmentContainer.childCount
        segmentContainer.addView(container, insertIndex)
        val slot = BlockSlot(container)
        blockSlots.add(slot)
        return slot
    }

    private fun getOrCreateMobileSteps(slot: BlockSlot): MobileStepsContainerView {
        val view = slot.mobileStepsView ?: MobileStepsContainerView(itemView.context).also {
            it.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Index 0 keeps the steps above all other slot content.
            slot.container.addView(it, 0)
            slot.mobileStepsView = it
        }
        return view
    }

    private fun getOrCreateRateLimitCard(slot: BlockSlot): RateLimitCardView {
        return slot.rateLimitView ?: RateLimitCardView(itemView.context).also {
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            params.topMargin = dpToPx(8)
            params.bottomMargin = dpToPx(4)
            it.layoutParams = params
            slot.container.addView(it)
            slot.rateLimitView = it
        }
    }

    /**
     * Uses the trimmed name, then the last non-empty path segment split on '/' or '\', then the
     * raw path, then a default label. For example, "/a/b/c.txt/" gives "c.txt", and "/" is
     * returned as it is.
     */
    private fun getFileName(file: Part.TripleFieldPart): String {
        val normalized = file.name.trim()
        if (normalized.isNotEmpty()) return normalized
        return file.path.split('/', '\\')
            .lastOrNull { it.isNotEmpty() }
            ?: file.path.ifEmpty { "未命名文件" }
    }

    /**
     * For example, "photo.jpeg" gives "JPEG"; a name without a dot and without fileType gives "",
     * and then no extension line is added.
     */
    private fun getFileExtensionLabel(file: Part.TripleFieldPart): String {
        val fileName = getFileName(file)
        val extension = file.fileType.ifEmpty { fileName.substringAfterLast('.', "") }
        return extension.trim().uppercase(Locale.ROOT)
    }

    /**
     * A block is shown when all blocks are revealed, it was revealed earlier, or it is the block
     * being revealed.
     */
    private fun shouldRevealBlock(value: ChatBlockModel): Boolean {
        return revealAll || value.id in revealedIds || value.id == revealTargetId
    }

    private fun createHorizontalScroller(): HorizontalScrollView {
        return HorizontalScrollView(itemView.context).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = dpToPx(8)
                bottomMargin = dpToPx(4)
            }
            isHorizontalScrollBarEnabled = false
            overScrollMode = View.OVER_SCROLL_NEVER
            clipToPadding = false
        }
    }

    private fun buildExhaustedCard(): View {
        val context = itemView.context
        return LinearLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = dpToPx(8)
                bottomMargin = dpToPx(8)
            }
            orientation = LinearLayout.HORIZONTAL
            gravity = android.view.Gravity.CENTER_VERTICAL

            addView(ImageView(context).apply {
                layoutParams = LinearLayout.LayoutParams(dpToPx(16), dpToPx(16)).apply {
                    marginEnd = dpToPx(6)
                }
                setImageResource(R.drawable.ic_chat_points_exhausted_sparkle)
                scaleType = ImageView.ScaleType.FIT_CENTER
            })

            addView(TextView(context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                text = "积分用尽，当前任务已经终止"
                textSize = 14f
                setTextColor(0xFF000000.toInt())
                setTypeface(typeface, Typeface.BOLD)
                includeFontPadding = true
                maxLines = 1
            })
        }
    }

    /**
     * Only block-render containers count: a visible container with content that has not finished
     * revealing returns false. Slots that use the text view never block this, and a row without
     * containers returns true.
     */
    private fun areAllBlocksVisible(): Boolean {
        for (slot in blockSlots) {
            val container = slot.markdownContainer
            if (container != null &&
                container.visibility == View.VISIBLE &&
                container.hasContent() &&
                !container.isRevealCompleted()
            ) {
                return false
            }
        }
        return true
    }

    /**
     * A text view counts only once a render has finished, which is when htmlText is non-empty;
     * file rows count as soon as they exist.
     */
    private fun hasVisibleContent(slot: BlockSlot): Boolean {
        if (slot.mobileStepsView?.visibility == View.VISIBLE) return true
        if (slot.markdownView?.visibility == View.VISIBLE && !slot.htmlText.isNullOrEmpty()) return true
        val markdownContainer = slot.markdownContainer
        if (markdownContainer != null && markdownContainer.visibility == View.VISIBLE && markdownContainer.hasContent()) {
            return true
        }
        if (slot.htmlView?.visibility == View.VISIBLE) return true
        if (slot.mediaView?.visibility == View.VISIBLE) return true
        if (slot.fileViews.isNotEmpty()) return true
        return false
    }

    /**
     * Runs only after streaming has ended and every reveal has finished; rebinding then enables
     * the feedback bar and removes the loading indicator.
     */
    private fun refreshLoading() {
        val block = currentBlock ?: return
        if (!block.isStreaming && areAllBlocksVisible()) {
            bindFeedbackBar(block)
            updateLoadingIndicator(block)
        }
    }

    /**
     * Ignores the first layout (zero old height) and moves that do not change the top; any running
     * slide is stopped first. A non-positive, infinite or NaN speed snaps the view into place.
     */
    private fun scrollAdjustOnLayout(view: View, top: Int, bottom: Int, oldTop: Int, oldBottom: Int) {
        if (!view.isAttachedToWindow || bottom <= top) return
        if (oldBottom <= oldTop) return
        if (top == oldTop) return
        val savedY = savedScreenY
        val speed = FeatureConfig.loadingFollowSpeed()
        pendingAnimation?.let { view.removeCallbacks(it) }
        pendingAnimation = null
        view.animate().cancel()
        if (speed.isInfinite() || speed.isNaN() || speed <= 0f) {
            view.translationY = 0f
            return
        }
        // Keep the indicator visually in place, then slide it to its new position
        val heightDiff = oldTop + view.translationY - top
        if (kotlin.math.abs(heightDiff) < 0.5f) {
            view.translationY = 0f
            return
        }
        view.translationY = heightDiff
        pendingScreenY = savedY
        val density = view.resources.displayMetrics.density.coerceAtLeast(0.1f)
        // The pixel distance is converted to dp and divided by the speed in dp per second. For
        // example, 40px at density 2 and speed 100 takes 200ms, clamped to 1–2000ms.
        val duration = (kotlin.math.abs(heightDiff).toDouble() / density / speed * 1000.0)
            .coerceIn(1.0, 2000.0)
            .roundToLong()
        val animation = Runnable {
            pendingAnimation = null
            // Skips the slide if the view was detached or replaced while the runnable waited.
            if (!view.isAttachedToWindow || loadingView != view) return@Runnable
            view.animate()
                .translationY(0f)
                .setDuration(duration)
                .setInterpolator(android.view.animation.LinearInterpolator())
                .start()
        }
        pendingAnimation = animation
        view.postOnAnimation(animation)
    }

    /**
     * On each pre-draw, a pending screen Y shifts the translation so that the indicator stays
     * where it was on screen, and the result is recorded; otherwise the current Y is recorded. For
     * example, pending 800 and current 760 add 40 to translationY.
     */
    private fun anchorScrollPosition(view: View) {
        val currentY = getScreenY(view)
        val pendingY = pendingScreenY
        if (pendingY != null) {
            val diff = pendingY - currentY
            if (diff != 0) {
                view.translationY += diff
                val newY = getScreenY(view)
                savedScreenY = newY
            } else {
                savedScreenY = currentY
            }
            pendingScreenY = null
        } else {
            savedScreenY = currentY
        }
    }

    /**
     * Resets the translation and both saved positions, so the next indicator starts without an
     * offset.
     */
    private fun cancelLoadingAnimation(view: View) {
        pendingAnimation?.let { view.removeCallbacks(it) }
        pendingAnimation = null
        view.animate().cancel()
        view.translationY = 0f
        savedScreenY = null
        pendingScreenY = null
    }

    private fun getScreenY(view: View): Int {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        return location[1]
    }

    /**
     * Truncates toward zero; for example, 8dp at density 2.75 gives 22px.
     */
    private fun dpToPx(dp: Int): Int {
        return (dp * itemView.resources.displayMetrics.density).toInt()
    }

    /**
     * Does nothing for an empty list or when no Activity can be found; the start index is clamped
     * to the list range.
     */
    private fun openImagePreview(context: Context, urls: List<String>, startIndex: Int) {
        if (urls.isEmpty()) return
        val activity = unwrapActivity(context) ?: return
        val images = urls.map { ImageItemInfo(it) }
        GPreviewBuilder.a(activity)
            .c(images)
            .b(startIndex.coerceIn(0, urls.lastIndex))
            .e(true)
            .d(false)
            .f(GPreviewBuilder.IndicatorType.Number)
            .g(PhotoFragment::class.java)
            .i(PhotoPreviewActivity::class.java)
            .h()
    }

    /**
     * Follows baseContext through wrappers until it finds an Activity or a context that is not a
     * wrapper.
     */
    private fun unwrapActivity(context: Context): Activity? {
        var current: Context? = context
        while (current is ContextWrapper) {
            if (current is Activity) return current
            current = current.baseContext
        }
        return null
    }

    /**
     * View and cache state for one block. markdownText is the last text requested, htmlText the
     * text whose render finished, renderedText the loaded HTML, and iabKey, mediaKey, takeoverKey
     * and iabPromptKey skip rebuilding unchanged content.
     */
    class BlockSlot(
        val container: LinearLayout
    ) {
        var mobileStepsView: MobileStepsContainerView? = null
        var markdownView: PrinterMarkDownTextView? = null
        var markdownContainer: MarkdownBlockContainerView? = null
        var markdownText: String? = null
        var htmlText: String? = null
        var markdownCallback: PrinterMarkDownTextView.c? = null
        var htmlView: HtmlContentWebView? = null
        var renderedText: String? = null
        var iabKey: String? = null
        val fileViews: MutableList<View> = mutableListOf()
        var mediaView: View? = null
        var mediaKey: String? = null
        var rateLimitView: RateLimitCardView? = null
        var browserTakeoverView: BrowserTakeoverCardView? = null
        var takeoverKey: String? = null
        var iabPromptView: IabPromptCardView? = null
        var iabPromptKey: String? = null
    }

    /**
     * 将开关状态转交给持有者处理
     */
    class ToggleForwarder(private val holder: AssistantBlockViewHolder) : (Boolean?) -> Unit {
        /**
         * Goes through applyFeedbackState, so the stored state and the bar update together.
         */
        override fun invoke(checked: Boolean?) {
            holder.applyFeedbackState(checked)
        }
    }

    /**
     * 以 "#" 拼接条目的三个字段
     */
    class EntryFormatter : (Part.EntryPart) -> CharSequence {
        /**
         * For example, id "1", kind "k" and value "v" give "1#k#v".
         */
        override fun invoke(it: Part.EntryPart) = "${it.id}#${it.kind}#${it.value}"
    }

    /**
     * 取出标签文本
     */
    class LabelFormatter : (Part.LabelPart) -> CharSequence {
        override fun invoke(it: Part.LabelPart): CharSequence = it.label
    }

    class DelimitedFormatter : (Part.IdentifiedPart) -> CharSequence {
        /**
         * Joins id, title and status with '#'; for example, "7", "t", "ok" give "7#t#ok".
         */
        override fun invoke(it: Part.IdentifiedPart) = "${it.id}#${it.title}#${it.status}"
    }

    /**
     * 提交回复，不带关闭回调
     */
    class ReplySubmitAction(
        private val replyBlock: ChatBlockModel,
        private val holder: AssistantBlockViewHolder,
        private val blockId: String,
        private val replyIndex: Int
    ) : () -> Unit {
        override fun invoke() {
            // Text parts are joined with a blank line; the last argument is null because there is
            // no close callback.
            val text = replyBlock.textParts.joinToString("\n\n") { it.text }
            // 空文本按 null 传递
            holder.onReplySubmit?.invoke(
                blockId, replyIndex, replyBlock.replyId, text.takeIf { it.isNotEmpty() }, replyBlock.replyMeta, null
            )
        }
    }

    /**
     * 提交回复并携带关闭回调；未设置提交回调时直接关闭
     */
    class DismissibleReplySubmitAction(
        private val replyBlock: ChatBlockModel,
        private val holder: AssistantBlockViewHolder,
        private val blockId: String,
        private val replyIndex: Int
    ) : (() -> Unit) -> Unit {
        /**
         * onDismiss is passed to the submit callback; it is called here directly only when
         * onReplySubmit is null.
         */
        override fun invoke(onDismiss: () -> Unit) {
            val text = replyBlock.textParts.joinToString("\n\n") { it.text }
            holder.onReplySubmit?.invoke(
                blockId, replyIndex, replyBlock.replyId, text.takeIf { it.isNotEmpty() }, replyBlock.replyMeta, onDismiss
            ) ?: onDismiss()
        }
    }
}
