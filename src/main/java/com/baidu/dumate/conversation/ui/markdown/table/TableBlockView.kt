/*
 * Shows a markdown table block inside a horizontally scrolling container and can reveal its rows
 * one at a time with a fade. A block arrives through reveal, updateBlock or scheduleBlock.
 * scheduleBlock parses the source or briefly defers quick successive revisions, and the parse
 * callback records appliedRevision and calls renderBlockContent. renderBlockContent measures
 * column widths, then starts either revealRows, whose Choreographer loop in revealFrame advances
 * activeIndex through rowStates, or armFinalDraw. For a complete table, armFinalDraw waits for a
 * settled pre-draw and then calls onComplete with the block id and reveal token. The counters
 * renderBlock and revealToken, together with currentBlockId, make queued callbacks from an earlier
 * attempt do nothing after reveal, cancel or skipReveal.
 */
package com.baidu.dumate.conversation.ui.markdown.table

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.Spanned
import android.text.TextPaint
import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView
import chat.ChatFeatures
import com.baidu.dumate.R
import com.baidu.dumate.conversation.ui.MarkdownStyles
import com.baidu.dumate.conversation.ui.MarkdownPreprocessor
import com.baidu.dumate.conversation.ui.action.MessageArea
import com.baidu.dumate.conversation.ui.action.TextSelectionHelper
import com.baidu.dumate.conversation.ui.markdown.block.BlockRevealEffect
import com.baidu.dumate.conversation.ui.markdown.block.MarkdownBlock
import com.baidu.dumate.conversation.ui.markdown.block.MarkdownBlockContainerView
import com.baidu.dumate.conversation.ui.markdown.block.MarkdownBlockDelegatePool
import com.baidu.dumate.util.DensityUtils
import com.gallaren.afm.markdown.widget.PrinterMarkDownTextView
import com.baidu.tzeditor.base.utils.AppLogger as Logger
import preview.PreviewFactory
import app.table.TableRowSpan

/** Renders one markdown table block using table-specific internals. */
internal class TableBlockView(context: Context,
  topMarginDp: Int = 16,
  bottomMarginDp: Int = 0) : MarkdownBlockContainerView.BlockViewDelegate {

  /**
   * Styles given to the text view; applyColumnLayout writes column widths into its tableStyle(),
   * and applyUnmeasuredTable and recycle clear them.
   */
  private val styles = MarkdownStyles.copyTableStyle()

  /**
   * Holds the rendered table text; the row spans read back from this text drive both the fade and
   * the column widths. It is registered with TextSelectionHelper under MessageArea.TABLE.
   */
  private val textView = PrinterMarkDownTextView(context).apply {
    id = R.id.markdown_table_block
    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.WRAP_CONTENT)
    N(styles, PreviewFactory.createHandler(context))
    setLineSpacing(0f, 1f)
    setTextIsSelectable(true)
    setBeforeTextChangeListener { TextSelectionHelper.attachListener?.invoke(this) }
    TextSelectionHelper.attachTo(this, MessageArea.TABLE)
  }
  /**
   * Horizontal content inset. The scroll view takes negative margins of this size plus equal
   * padding, so it scrolls edge to edge while the table still starts at the inset.
   */
  private val sideInset = context.resources.getDimensionPixelSize(R.dimen.chat_content_horizontal_inset)
  private val scrollView = TableScrollView(context).apply {
    id = R.id.markdown_table_scroll
    val tableParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
      LinearLayout.LayoutParams.WRAP_CONTENT)
    tableParams.topMargin = DensityUtils.dpToPx(context, topMarginDp)
    tableParams.bottomMargin = DensityUtils.dpToPx(context, bottomMarginDp)
    // Relative and absolute margins are both set, so the negative inset holds whichever pair the
    // layout resolves.
    tableParams.marginStart = -sideInset
    tableParams.marginEnd = -sideInset
    tableParams.leftMargin = -sideInset
    tableParams.rightMargin = -sideInset
    layoutParams = tableParams
    setPaddingRelative(sideInset, paddingTop, sideInset, paddingBottom)
    addView(textView)
    // A horizontal drag by the user ends a running fade at once.
    onUserHorizontalScroll = { onUserScrollImmediate() }
  }

  /**
   * Per-column pixel cap passed to TableSpanHelper.createTableLayoutParams.
   */
  private val maxColumnWidth =
    context.resources.getDimensionPixelSize(R.dimen.markdown_table_max_column_width)
  private val mainHandler = Handler(Looper.getMainLooper())

  override val view: View

  override val kind: MarkdownBlockDelegatePool.Kind
    get() = MarkdownBlockDelegatePool.Kind.TABLE

  /**
   * Revision whose parse was last started; Long.MIN_VALUE means none. When it differs from
   * appliedRevision, a parse is in flight.
   */
  private var pendingRevision = Long.MIN_VALUE

  /**
   * Revision whose parse result the callback in parseBlock accepted; rendering and the reveal only
   * proceed against text of this revision.
   */
  private var appliedRevision = Long.MIN_VALUE

  private var frameProgress = 0f

  private var onFrameAnimate = false

  /**
   * Token counter for the final draw. armFinalDraw and invalidateReveal bump it, so lambdas
   * captured with an older value fail matchesRevealToken.
   */
  private var renderBlock = 0L

  /**
   * Set by armFinalDraw and cleared by completeDraw or invalidateReveal. matchesRevealToken
   * requires it, and finishReveal returns at once while it is set.
   */
  private var finalizing = false

  /**
   * Observer and listener registered by armFinalDraw, kept so that removeObserver can detach them.
   */
  private var treeObserver: ViewTreeObserver? = null

  private var preDrawListener: ViewTreeObserver.OnPreDrawListener? = null
  /**
   * Block id, available width and widths of the last column merge, read by mergeColumnWidths.
   */
  private var columnsBlockId: String? = null
  private var columnsWidthKey = -1
  private var lastColumnWidths: IntArray? = null

  /**
   * Largest row bottom applied so far as the scroll view's minimum height during a fade.
   * resetRowHeight, restoreScroll and reset set it back to 0.
   */
  private var appliedMinHeight = 0

  // 按行逐行透明度，与表内容同渲染同排版。
  data class RowRevealState(var cellSnapshots: List<String> = emptyList(),
    var progress: Float = 0f,
    var completed: Boolean = false,
    var initialized: Boolean = false)

  /**
   * One state per row span, in the order of TableSpanHelper.getRowSpans. cellSnapshots lets
   * revealRows restart an unfinished row whose cell text changed.
   */
  private val rowStates = mutableListOf<RowRevealState>()
  /**
   * Holds the block revision recorded by captureLayoutSnapshot; isLayoutSettled compares it with
   * the current revision.
   */
  private var cachedAvailableWidth = Long.MIN_VALUE
  /**
   * Available width and text layout height recorded by captureLayoutSnapshot; -1 means not
   * captured.
   */
  private var cachedWidth = -1
  private var layoutHeight = -1
  /**
   * Uptime at which a hold on a complete table ends; 0 means not started. A hold that starts at
   * 10000 ms with the 800 ms grace ends at 10800 ms.
   */
  private var fadeHoldDeadline = 0L
  private var fadeHolding = false

  /**
   * Time of the last forced redraw, which throttles forceRedrawFade to one redraw per 32 ms.
   */
  private var lastRedrawMs = 0L

  /**
   * Block whose horizontal scroll position is kept; a different id resets the scroll to 0.
   */
  private var scrollBlockId: String? = null

  private var currentBlock: MarkdownBlock? = null

  /**
   * Snapshot of the block id used by matchesRevealToken and passed to onComplete.
   */
  private var currentBlockId = ""

  /**
   * Caller's token for the current reveal, handed back to onComplete unchanged.
   */
  private var revealToken = 0L

  /**
   * Revision and available width last laid out by applyUnmeasuredTable or applyColumnLayout. When
   * both match, renderBlockContent skips measuring.
   */
  private var appliedRevision_render = Long.MIN_VALUE
  private var renderedWidth = -1

  /**
   * Key from buildCacheKey for cachedLayout; a different block, revision, width or text size
   * misses the cache.
   */
  private var cachedSignature: String? = null

  private var cachedLayout: ColumnLayout? = null

  private var lastMeasuredWidth = -1

  private var lastMeasuredHeight = -1

  /**
   * Keeps retryRunnable from being posted more than once while the width is still 0.
   */
  private var retryScheduled = false

  /**
   * Newest block waiting for a deferred parse; a later block replaces it.
   */
  private var pendingBlock: MarkdownBlock? = null

  /**
   * Set by skipReveal, then run and cleared either by the parse callback or by cancel.
   */
  private var afterApply: (() -> Unit)? = null

  /**
   * Enables shouldHoldFade. It is cleared when the grace period expires, so that reveal does not
   * hold again.
   */
  private var firstReveal = true

  /**
   * Non-null only while a reveal waits for completion. armFinalDraw, onUserScrollImmediate and
   * matchesRevealToken require it, and finishReveal clears it before calling it.
   */
  private var onComplete: ((String, Long) -> Unit)? = null

  /**
   * Uptime at which the last parse started; scheduleBlock measures the gap from it to defer rapid
   * revisions.
   */
  private var revealStartMs = 0L

  private val frameCallback = Choreographer.FrameCallback { frameNanos ->
    revealFrame(frameNanos)
  }

  /**
   * Posted by reveal; if revealRows has not removed it within REVEAL_TIMEOUT_MS, all rows are
   * shown at once.
   */
  private val timeoutRunnable = Runnable {
    onTimeoutImmediate()
  }

  /**
   * Re-renders after a later layout pass has given the scroll view a width.
   */
  private val retryRunnable = Runnable {
    retryScheduled = false
    currentBlock?.let { renderBlockContent(it) }
  }

  /**
   * Clears pendingBlock before parsing, so a block that arrives during the parse can be deferred
   * again.
   */
  private val deferredRunnable = Runnable {
    val blk = pendingBlock
    pendingBlock = null
    blk?.let { parseBlock(it) }
  }

  /**
   * Used when the layout is not ready for the final draw; it re-enters through scheduleBlock,
   * which re-renders when the parse is already applied.
   */
  private val finalDrawRunnable = Runnable {
    val blk = currentBlock as? MarkdownBlock.TableBlock
    blk?.let { scheduleBlock(it) }
  }

  /**
   * True only for TABLE_ROW_FADE with animations enabled. cancel, skipReveal, armFinalDraw and
   * finishReveal set it false.
   */
  private var revealActive = false

  /**
   * Row currently fading; -1 means none. Rows marked completed stay enabled around it.
   */
  private var activeIndex = -1

  /**
   * Frame time of the previous revealFrame; 0 tells revealRows to start timing from now.
   */
  private var lastFrameNanos = 0L

  init {
    view = scrollView
  }

  /**
   * Logs the block state with the message; the row counts are null when the block is not a
   * TableBlock.
   */
  private fun logDebug(message: String,
    blk: MarkdownBlock? = currentBlock) {
    val block = blk as? MarkdownBlock.TableBlock
    Logger.debug("TableReveal",
      "id=${blk?.id} rev=${blk?.revision} complete=${block?.isComplete} completeRows=${block?.completeRowCount} active=$activeIndex $message")
  }

  /**
   * Screen y of the bottom of the line holding the active row's last character, found through the
   * layout and the view's screen location. Returns Int.MIN_VALUE without text, layout or a valid
   * span, so shouldHoldFade then never holds.
   */
  private fun rowBottomOnScreen(): Int {
    val t = textView.text as? Spanned ?: return Int.MIN_VALUE
    val layout = textView.layout ?: return Int.MIN_VALUE
    val span = TableSpanHelper.getRowSpans(textView.text).getOrNull(activeIndex) ?: return Int.MIN_VALUE
    val s = t.getSpanStart(span)
    val e = t.getSpanEnd(span)
    if (s < 0 || e <= s) return Int.MIN_VALUE
    val line = layout.getLineForOffset((e - 1).coerceAtLeast(s))
    val top = textView.compoundPaddingTop + layout.getLineBottom(line)
    val loc = IntArray(2)
    textView.getLocationOnScreen(loc)
    return loc[1] + top
  }

  /**
   * One animation step. limit is how many rows may be revealed: all spans for a complete block,
   * otherwise completeRowCount clamped to the span count. Rows past limit wait until updateBlock
   * sees a higher count and re-renders.
   */
  private fun revealFrame(frameNanos: Long) {
    if (!revealActive) return
    val spans = TableSpanHelper.getRowSpans(textView.text)
    ensureRowStates(spans)
    val block = currentBlock as? MarkdownBlock.TableBlock
    val complete = block?.isComplete == true
    val limit =
      if (complete) spans.size else block?.completeRowCount?.coerceIn(0, spans.size) ?: 0
    // No valid active row: a complete table moves to the final draw; otherwise the rows revealed
    // so far are shown and kept in view.
    if (activeIndex !in spans.indices) {
      cancelFrames()
      when {
        complete -> armFinalDraw()
        spans.isNotEmpty() -> {
          updateRowVisibility(spans)
          scrollToRow(findLastVisibleRow(spans))
        }
      }
      return
    }
    // The active row is not complete yet, so the loop stops and rows up to it stay visible.
    if (activeIndex >= limit) {
      cancelFrames()
      updateRowVisibility(spans)
      scrollToRow(findLastVisibleRow(spans))
      return
    }
    if (activeIndex >= rowStates.size) {
      cancelFrames()
      currentBlock?.let { revealRows(it) }
      return
    }
    val row = spans[activeIndex]
    val state = rowStates[activeIndex]
    // Elapsed seconds since the last frame, never negative; for example, 16,666,667 ns gives about
    // 0.0167 s.
    val delta = (frameNanos - lastFrameNanos).coerceAtLeast(0L).toFloat() / 1_000_000_000f
    lastFrameNanos = frameNanos
    // The frame time is recorded before holding, so progress does not jump when the hold ends.
    if (shouldHoldFade(complete)) {
      Choreographer.getInstance().postFrameCallback(frameCallback)
      return
    }
    val duration = rowRevealDuration(complete, limit)
    // Progress grows by elapsed ms over the duration; at 300 ms a 16.7 ms frame adds about 0.056,
    // so about 18 frames per row.
    state.progress = (state.progress + (delta * 1000f / duration)).coerceAtMost(1f)
    val alpha = rowAlpha(state.progress)
    row.setFadeAlpha(alpha)
    textView.postInvalidateOnAnimation()
    // Forces a redraw when the alpha actually drawn lags far behind the target.
    forceRedrawFade(alpha, row)
    // A finished row is pinned to full alpha, then activeIndex skips over rows already marked
    // completed.
    if (state.progress >= 1f) {
      state.completed = true
      row.setFadeAlpha(255)
      activeIndex += 1
      while (activeIndex < limit && rowStates[activeIndex].completed) activeIndex += 1
      if (activeIndex >= limit) {
        cancelFrames()
        when {
          complete -> armFinalDraw()
          else -> {
            updateRowVisibility(spans)
            val tail = findLastVisibleRow(spans)
            scrollToRow(tail)
          }
        }
        return
      }
      // The next row is enabled at the alpha of its stored progress. Reassigning the same text
      // makes the text view rebuild its layout with that row.
      spans[activeIndex].setEnabled(true)
      val next = spans[activeIndex]
      next.setFadeAlpha(rowAlpha(rowStates.getOrNull(activeIndex)?.progress ?: 0f))
      textView.text = textView.text
      textView.postInvalidateOnAnimation()
      scrollToRow(activeIndex)
    }
    // The loop reposts itself every frame; only the early returns above stop it.
    Choreographer.getInstance().postFrameCallback(frameCallback)
  }

  /**
   * After the next post, grows the scroll view's minimum height to the bottom of the line where
   * the row starts, plus vertical padding. It never shrinks the height, so revealed rows keep
   * their space, and it does nothing once revealActive is false.
   */
  private fun scrollToRow(index: Int) {
    val span = TableSpanHelper.getRowSpans(textView.text).getOrNull(index) ?: return
    scrollView.post {
      if (!revealActive) return@post
      val text = textView.text as? Spanned ?: return@post
      val layout = textView.layout ?: return@post
      val start = text.getSpanStart(span)
      if (start < 0) return@post
      val line = layout.getLineForOffset(start)
      val bottom = textView.compoundPaddingTop + layout.getLineBottom(line) +
              textView.compoundPaddingBottom
      if (bottom <= appliedMinHeight) return@post
      appliedMinHeight = bottom
      if (scrollView.minimumHeight != bottom) scrollView.minimumHeight = bottom
    }
  }

  /**
   * Lays out the parsed table for the current width, then continues the fade or the final draw.
   * Measured column layouts are cached per signature; without the cache feature, spans or
   * measurable parameters, the table is shown unmeasured at the viewport width.
   */
  private fun renderBlockContent(blk: MarkdownBlock) {
    val widthAvailable = availableWidth()
    // Same revision at the same positive width: nothing to measure.
    if (appliedRevision_render == blk.revision && renderedWidth == widthAvailable && widthAvailable > 0) {
      if (revealActive) revealRows(blk) else armFinalDraw()
      return
    }
    // Width is 0 before the first layout, so one retry is posted on the scroll view unless the
    // view is GONE.
    if (widthAvailable <= 0) {
      if (scrollView.visibility != View.GONE && !retryScheduled) {
        retryScheduled = true
        scrollView.post(retryRunnable)
      }
      return
    }
    val spans = TableSpanHelper.getRowSpans(textView.text)
    if (!ChatFeatures.isCacheEnabled || spans.isEmpty()) {
      applyUnmeasuredTable(spans, blk)
      return
    }
    val signature = buildCacheKey(blk, widthAvailable)
    if (cachedSignature == signature && cachedLayout != null) {
      applyColumnLayout(spans, cachedLayout!!, blk, widthAvailable)
      return
    }
    // A null result here falls back to unmeasured rendering.
    val params = TableSpanHelper.createTableLayoutParams(spans, widthAvailable,
      styles.tableStyle(), maxColumnWidth, 0.8f) ?: run {
      applyUnmeasuredTable(spans, blk)
      return
    }
    // Measures with a copy of the text view's paint, so measuring leaves the drawing paint
    // untouched.
    val measurer = TablePaintMeasurer(TextPaint(textView.paint), styles.tableStyle())
    // Any exception while computing columns falls back to unmeasured rendering and caches nothing.
    val layout = runCatching {
      TableColumnLayout.computeColumnLayout(params, measurer)
    }.getOrNull() ?: run {
      applyUnmeasuredTable(spans, blk)
      return
    }
    cachedSignature = signature
    cachedLayout = layout
    applyColumnLayout(spans, layout, blk, widthAvailable)
  }

  /**
   * Starts a parse of the preprocessed source. The lambda passed along accepts the result only
   * while the current block still has the same id and revision, so an outdated result leaves
   * appliedRevision unchanged. afterApply runs either way.
   */
  private fun parseBlock(blk: MarkdownBlock) {
    pendingRevision = blk.revision
    revealStartMs = SystemClock.uptimeMillis() // 用于合并短时间内连续的解析
    val markdown = MarkdownPreprocessor.preprocess(blk.source)
    textView.j0(markdown, ChatFeatures.parserExecutor) {
      val current = currentBlock
      if (current != null && current.id == blk.id && current.revision == blk.revision) {
        appliedRevision = blk.revision
        // With no fade running, rows are shown fully before rendering, so visible content is never
        // left dimmed.
        if (!revealActive && scrollView.visibility != View.GONE) finishRowsImmediately("parse-applied")
        renderBlockContent(blk)
      }
      afterApply?.invoke()
      afterApply = null
    }
  }

  /**
   * Begins a reveal: invalidates earlier final-draw callbacks, stores the token and callback, and
   * decides whether rows fade. If both the parse and the layout are already at this revision, it
   * continues at once. Otherwise it arms the 1000 ms fallback that shows every row, then schedules
   * the parse.
   */
  override fun reveal(block: MarkdownBlock, effect: BlockRevealEffect,
    revealToken: Long, onComplete: (String, Long) -> Unit) {
    invalidateReveal()
    currentBlock = block
    currentBlockId = block.id
    this.revealToken = revealToken
    revealActive = effect == BlockRevealEffect.TABLE_ROW_FADE && ChatFeatures.isAnimationEnabled
    onFrameAnimate = false
    firstReveal = true
    fadeHoldDeadline = 0L
    fadeHolding = false

    this.onComplete = onComplete
    logDebug("reveal effect=$effect enabled=$revealActive", block)
    if (appliedRevision == block.revision && appliedRevision_render == block.revision) {
      if (revealActive) revealRows(block) else armFinalDraw()
      return
    }
    mainHandler.removeCallbacks(timeoutRunnable)
    mainHandler.postDelayed(timeoutRunnable, REVEAL_TIMEOUT_MS)
    scheduleBlock(block)
  }

  /**
   * Marks both views for a fresh measure and layout and schedules a redraw on the next animation
   * frame.
   */
  private fun forceLayoutAll() {
    textView.forceLayout()
    textView.requestLayout()
    scrollView.forceLayout()
    scrollView.requestLayout()
    textView.postInvalidateOnAnimation()
    scrollView.postInvalidateOnAnimation()
  }

  /**
   * Shows the block without a fade and never calls onComplete. onApplied is stored in afterApply
   * only when this revision has not been applied yet; when it already has, onApplied is called at
   * the end instead.
   */
  override fun skipReveal(block: MarkdownBlock, onApplied: (() -> Unit)?) {
    cancelFrames()
    invalidateReveal()
    revealActive = false
    onFrameAnimate = false
    onComplete = null
    mainHandler.removeCallbacks(timeoutRunnable)
    afterApply = onApplied.takeUnless { appliedRevision == block.revision }
    scheduleBlock(block)
    for (span in (TableSpanHelper.getRowSpans(textView.text))) span.clearDimmed()
    for (span in (TableSpanHelper.getRowSpans(textView.text))) span.setEnabled(true)
    resetRowHeight()
    forceLayoutAll()
    if (appliedRevision == block.revision) onApplied?.invoke()
  }

  /**
   * Clears the block identity, parse revisions, selection binding and text for reuse. Measurement
   * caches and row states are cleared by recycle.
   */
  override fun reset() {
    pendingRevision = Long.MIN_VALUE
    appliedRevision = Long.MIN_VALUE
    currentBlock = null
    TextSelectionHelper.setTextKey(textView, null)
    TextSelectionHelper.unbindItem(textView)
    pendingBlock = null
    afterApply = null
    onComplete = null
    currentBlockId = ""
    revealToken = 0L
    revealStartMs = 0L
    lastMeasuredWidth = -1
    lastMeasuredHeight = -1
    appliedMinHeight = 0
    firstReveal = true
    fadeHoldDeadline = 0L
    fadeHolding = false
    textView.z()
    textView.text = ""
    scrollView.visibility = View.VISIBLE
  }

  /**
   * Cancels pending work and drops every column, scroll and layout cache, so the next block is
   * measured from scratch at MATCH_PARENT width.
   */
  override fun recycle() {
    cancel()
    if (textView.P()) textView.w()
    TableSpanHelper.clearColumnWidths(TableSpanHelper.getRowSpans(textView.text))
    styles.tableStyle().tableColumnWidths(null)
    setTextWidth(ViewGroup.LayoutParams.MATCH_PARENT)
    scrollView.scrollTo(0, 0)
    scrollBlockId = null
    appliedRevision_render = Long.MIN_VALUE
    renderedWidth = -1
    cachedSignature = null
    cachedLayout = null
    columnsBlockId = null
    columnsWidthKey = -1
    lastColumnWidths = null
    cachedAvailableWidth = Long.MIN_VALUE
    cachedWidth = -1
    layoutHeight = -1
    rowStates.clear()
    activeIndex = -1
    revealActive = false
    onFrameAnimate = false
    firstReveal = true
    fadeHoldDeadline = 0L
    fadeHolding = false
  }

  /**
   * Removes every posted runnable and frame callback, invalidates final-draw callbacks, runs
   * afterApply once and shows all rows fully. An unapplied parse is forgotten by resetting
   * pendingRevision, so the same revision parses again when scheduled later.
   */
  override fun cancel() {
    cancelFrames()
    invalidateReveal()
    revealActive = false
    onFrameAnimate = false
    onComplete = null
    retryScheduled = false
    pendingBlock = null
    mainHandler.removeCallbacks(timeoutRunnable)
    scrollView.removeCallbacks(retryRunnable)
    mainHandler.removeCallbacks(deferredRunnable)
    mainHandler.removeCallbacks(finalDrawRunnable)
    textView.v()
    afterApply?.invoke()
    afterApply = null
    for (span in (TableSpanHelper.getRowSpans(textView.text))) {
      span.setEnabled(true)
      span.clearDimmed()
    }
    resetRowHeight()
    forceLayoutAll()
    if (appliedRevision != pendingRevision) pendingRevision = Long.MIN_VALUE
  }

  /**
   * With this revision already parsed and applied, only a change in isComplete or completeRowCount
   * re-renders, which lets revealRows extend the fade to newly completed rows.
   */
  override fun updateBlock(block: MarkdownBlock) {
    val prev = currentBlock as? MarkdownBlock.TableBlock
    this.currentBlock = block
    if (pendingRevision == block.revision && appliedRevision == block.revision) {
      val tableBlock = block as? MarkdownBlock.TableBlock ?: return
      if (prev == null || prev.isComplete != tableBlock.isComplete || prev.completeRowCount != tableBlock.completeRowCount) {
        renderBlockContent(tableBlock)
      }
      return
    }
    scheduleBlock(block)
  }

  override fun selectableTextView(): TextView = textView

  override fun detach() {
    cancel()
  }

  /**
   * Resumes after detach, which cancelled everything: reparses stale text, otherwise re-renders.
   */
  override fun reattach() {
    val blk = currentBlock ?: return
    if (appliedRevision != blk.revision) scheduleBlock(blk) else renderBlockContent(blk)
  }

  /**
   * Adds states for spans that appeared after revealRows ran. Rows before activeIndex count as
   * done and stay fully shown, the active row is enabled at alpha 0, and later rows stay disabled.
   */
  private fun ensureRowStates(spans: List<TableRowSpan>) {
    while (rowStates.size < spans.size) {
      val index = rowStates.size
      val span = spans[index]
      val done = index < activeIndex
      rowStates += RowRevealState(span.texts, if (done) 1f else 0f, done, true)
      span.setDimmed(true)
      span.setFadeAlpha(if (done) 255 else 0)
      span.setEnabled(done || index == activeIndex)
    }
  }

  /**
   * Syncs rowStates with the current spans, picks the first row still to fade and restarts the
   * frame loop.
   */
  private fun revealRows(blk: MarkdownBlock) {
    val tableBlock = blk as? MarkdownBlock.TableBlock ?: return
    mainHandler.removeCallbacks(timeoutRunnable)
    val spans = TableSpanHelper.getRowSpans(textView.text)
    // Set after a timeout or a user scroll, so the rows finish at once.
    if (onFrameAnimate) {
      forceFinish()
      return
    }
    if (spans.isEmpty()) {
      cancelFrames()
      if (tableBlock.isComplete) armFinalDraw()
      return
    }
    while (rowStates.size < spans.size) rowStates += RowRevealState()
    if (rowStates.size > spans.size) rowStates.subList(spans.size, rowStates.size).clear()
    spans.forEachIndexed { index, span ->
      val state = rowStates[index]
      val snapshot = span.texts
      val stable = state.initialized
      // A row starts at progress 0 when first seen, or when its cell text changed before it
      // finished; a completed row never fades again.
      if (!state.initialized) {
        state.progress = 0f
      } else if (state.cellSnapshots != snapshot && !state.completed) {
        state.progress = 0f
      }
      state.cellSnapshots = snapshot
      state.initialized = true
      // A row completes here only if it existed in an earlier pass, lies within completeRowCount
      // and has reached full progress.
      state.completed =
        state.completed || (stable && index < tableBlock.completeRowCount && state.progress >= 1f)
      if (state.completed) state.progress = 1f
      span.setDimmed(true)
      span.setFadeAlpha(rowAlpha(state.progress))
      // Every row is disabled here; updateRowVisibility below re-enables the completed rows and
      // the active row.
      span.setEnabled(false)
    }
    val completeRows = tableBlock.completeRowCount.coerceIn(0, spans.size)
    // First unfinished row among the complete rows; for a complete table, any unfinished row. With
    // completeRowCount 3 and rows 0 and 1 completed, activeIndex becomes 2.
    activeIndex = (0 until completeRows).firstOrNull { !rowStates[it].completed } ?: -1
    if (activeIndex < 0 && tableBlock.isComplete) {
      activeIndex = spans.indices.firstOrNull { !rowStates[it].completed } ?: -1
    }
    if (activeIndex < 0) {
      cancelFrames()
      when {
        tableBlock.isComplete -> armFinalDraw()
        else -> {
          updateRowVisibility(spans)
          scrollToRow(findLastVisibleRow(spans))
        }
      }
      return
    }
    updateRowVisibility(spans)
    scrollToRow(activeIndex)
    // A hidden, unfinished row that still reports a drawn alpha above 0 gets the text reassigned,
    // so it redraws hidden.
    var stale = false
    for (i in spans.indices) {
      if (i == activeIndex) continue
      if (rowStates.getOrNull(i)?.completed == true) continue
      if (spans[i].getSavedAlpha() > 0) {
        stale = true
        break
      }
    }
    if (stale) {
      textView.text = textView.text
      textView.postInvalidateOnAnimation()
      logDebug("reveal-hide-stale active=$activeIndex")
    }
    // Removing the callback before posting keeps at most one callback queued.
    if (lastFrameNanos == 0L) lastFrameNanos = System.nanoTime()
    Choreographer.getInstance().removeFrameCallback(frameCallback)
    Choreographer.getInstance().postFrameCallback(frameCallback)
  }

  /**
   * Parses only when this revision is neither in flight nor applied. A new revision arriving
   * within 300 ms of the last parse start is deferred when one is already applied and no
   * onComplete is waiting. For example, a gap of 120 ms posts the parse 180 ms later. An applied
   * revision only re-renders.
   */
  override fun scheduleBlock(block: MarkdownBlock) {
    currentBlock = block
    TextSelectionHelper.setTextKey(textView, block.source)
    if (pendingRevision != block.revision && appliedRevision != block.revision) {
      val gap = SystemClock.uptimeMillis() - revealStartMs
      if (appliedRevision != Long.MIN_VALUE && onComplete == null &&
        gap < PARSE_COALESCE_MS) {
        pendingBlock = block
        mainHandler.removeCallbacks(deferredRunnable)
        mainHandler.postDelayed(deferredRunnable,
          PARSE_COALESCE_MS - gap)
        return
      }
      parseBlock(block)
    } else if (appliedRevision == block.revision) {
      renderBlockContent(block)
    }
  }

  /**
   * Stops the frame loop and clears frame timing, so the next start measures from now.
   */
  private fun cancelFrames() {
    Choreographer.getInstance().removeFrameCallback(frameCallback)
    lastFrameNanos = 0L
    frameProgress = 0f
  }

  private fun onTimeoutImmediate() {
    logDebug("timeout-immediate spans=${(TableSpanHelper.getRowSpans(textView.text)).size}")
    cancelFrames()
    onFrameAnimate = true
    forceFinish()
  }

  /**
   * Ignored unless a fade is running with a completion still pending.
   */
  private fun onUserScrollImmediate() {
    if (!revealActive || onComplete == null) return
    logDebug("user-horizontal-scroll-immediate spans=${(TableSpanHelper.getRowSpans(textView.text)).size}")
    cancelFrames()
    onFrameAnimate = true
    forceFinish()
  }

  /**
   * Enables and undims every row, then relayouts; the reason is not used.
   */
  private fun finishRowsImmediately(reason: String) {
    val spans = TableSpanHelper.getRowSpans(textView.text)
    if (spans.isEmpty()) return
    spans.forEach {
      it.setEnabled(true)
      it.clearDimmed()
    }
    forceLayoutAll()
  }

  /**
   * Smoothstep curve 3p² − 2p³ scaled to 255: p = 0.5 gives 127, and p = 0.25 gives 0.15625 × 255
   * = 39.
   */
  private fun rowAlpha(progress: Float): Int {
    val value = progress.coerceIn(0f, 1f)
    return (value * value * (3f - value * 2f) * 255f).toInt().coerceIn(0, 255)
  }

  /**
   * Base 200 ms for a complete table, else 300 ms, divided by 1 plus half the rows waiting after
   * the active one, never under 200 ms. Example: limit 5 and activeIndex 1 give 300 / 2.5 = 120,
   * raised to 200.
   */
  private fun rowRevealDuration(completed: Boolean, limit: Int): Float {
    val base = if (completed) 200f else 300f
    val accel = 1f + (limit - activeIndex - 1).coerceAtLeast(0) / 2f
    return (base / accel).coerceAtLeast(200f)
  }

  // Redraws the text when the alpha actually drawn lags far behind the target, at most every 32 ms.
  private fun forceRedrawFade(alpha: Int, row: TableRowSpan) {
    val drawn = row.getSavedAlpha()
    // Within 24 alpha steps of the target counts as drawn.
    if (drawn in alpha - 24..alpha + 24) return
    val now = SystemClock.uptimeMillis()
    if (now - lastRedrawMs < 32L) return
    lastRedrawMs = now
    logDebug("fade-force-redraw idx=$activeIndex alpha=$alpha drawn=$drawn")
    TableSpanHelper.refreshText(textView)
  }

  /** Holds the fade while the active row is below the bottom of the window; for a complete table the hold ends after a grace period. */
  private fun shouldHoldFade(completed: Boolean): Boolean {
    if (!revealActive || !firstReveal) return false
    val bottom = rowBottomOnScreen()
    val rootBottom = rootBottomOnScreen()
    // An Int.MIN_VALUE row bottom never counts as below.
    val below = bottom > rootBottom
    // The grace period only applies to complete tables; an incomplete one holds for as long as the
    // row is below the window.
    if (below && completed) {
      if (fadeHoldDeadline == 0L) fadeHoldDeadline = SystemClock.uptimeMillis() + FADE_HOLD_GRACE_MS
      if (SystemClock.uptimeMillis() >= fadeHoldDeadline) {
        firstReveal = false
        logDebug("fade-hold-grace-expired")
        return false
      }
    }
    // Logs only when the hold state changes.
    if (below != fadeHolding) {
      fadeHolding = below
      if (below) {
        logDebug("fade-hold idx=$activeIndex rowBottom=$bottom viewportBottom=$rootBottom")
      }
    }
    return below
  }

  /**
   * Screen y of the bottom of the root view.
   */
  private fun rootBottomOnScreen(): Int {
    val root = scrollView.rootView ?: return Int.MIN_VALUE
    val loc = IntArray(2)
    root.getLocationOnScreen(loc)
    return loc[1] + root.height
  }

  /**
   * Shows every row fully and, for a complete table, moves to the final draw.
   */
  private fun forceFinish() {
    TableSpanHelper.getRowSpans(textView.text).forEach {
      it.setEnabled(true)
      it.clearDimmed()
    }
    resetRowHeight()
    forceLayoutAll()
    val block = currentBlock as? MarkdownBlock.TableBlock ?: return
    if (block.isComplete) armFinalDraw()
  }

  /**
   * Drops the minimum height from scrollToRow and returns the height to WRAP_CONTENT.
   */
  private fun resetRowHeight() {
    appliedMinHeight = 0
    if (scrollView.minimumHeight != 0) scrollView.minimumHeight = 0
    val params = scrollView.layoutParams ?: return
    if (params.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
      params.height = ViewGroup.LayoutParams.WRAP_CONTENT
      scrollView.layoutParams = params
    }
  }

  /**
   * Ends the reveal. onComplete is cleared before it is called, so a repeat call stops at the null
   * check. scheduleRepair then checks for rows still hidden or not fully drawn.
   */
  private fun finishReveal() {
    if (finalizing) return
    revealActive = false
    val callback = onComplete ?: return
    forceRedraw("finish")
    logDebug("finish")
    onComplete = null
    mainHandler.removeCallbacks(timeoutRunnable)
    onFrameAnimate = false
    scrollView.visibility = View.VISIBLE
    scheduleRepair(currentBlockId, 0)
    callback(currentBlockId, revealToken)
  }

  /**
   * For a complete table with a pending completion, shows all rows, records the expected layout,
   * and waits for a pre-draw in which isLayoutSettled holds; completeDraw then runs on the next
   * animation tick. finalizeReveal acts as the watchdog.
   */
  private fun armFinalDraw() {
    if (onComplete == null) return
    val blk = currentBlock as? MarkdownBlock.TableBlock ?: return
    if (!blk.isComplete) return
    // Not laid out at this revision and width yet; retried through finalDrawRunnable.
    if (!isLayoutReady()) {
      mainHandler.removeCallbacks(finalDrawRunnable)
      mainHandler.post(finalDrawRunnable)
      return
    }
    cancelFrames()
    revealActive = false
    TableSpanHelper.getRowSpans(textView.text).forEach {
      it.setEnabled(true)
      it.clearDimmed()
    }
    captureLayoutSnapshot()
    forceLayoutAll()
    invalidateReveal()
    finalizing = true
    renderBlock++
    val token = renderBlock
    val blockId = currentBlockId
    val revealToken = this.revealToken

    val observer = scrollView.viewTreeObserver
    val listener = object : ViewTreeObserver.OnPreDrawListener {
      override fun onPreDraw(): Boolean {
        // Always returns true so a frame is never cancelled; a stale listener lets drawing go on.
        if (!matchesRevealToken(token, blockId, revealToken)) return true
        if (isLayoutSettled()) {
          removeObserver()
          scrollView.postOnAnimation { completeDraw(token, blockId, revealToken, "drawn") }
        }
        return true
      }
    }
    treeObserver = observer
    preDrawListener = listener
    observer.addOnPreDrawListener(listener)
    mainHandler.postDelayed({ finalizeReveal(token, blockId, revealToken) },
      REVEAL_TIMEOUT_MS)
  }

  /**
   * Watchdog run every 1000 ms while this final draw is pending: re-renders or reparses when the
   * layout is not ready, forces a layout and reposts itself. It stops once the token no longer
   * matches, as after finishReveal or invalidateReveal.
   */
  private fun finalizeReveal(token: Long, blockId: String, revealToken: Long) {
    if (!matchesRevealToken(token, blockId, revealToken)) return
    val block = currentBlock as? MarkdownBlock.TableBlock
    if (block != null && !isLayoutReady()) {
      if (appliedRevision == block.revision) renderBlockContent(block) else scheduleBlock(block)
    }
    if (!matchesRevealToken(token, blockId, revealToken)) return
    forceLayoutAll()
    mainHandler.postDelayed({ finalizeReveal(token, blockId, revealToken) },
      REVEAL_TIMEOUT_MS)
  }

  /**
   * Re-arms the final draw if the layout changed after the pre-draw; otherwise it finishes.
   */
  private fun completeDraw(token: Long, blockId: String, revealToken: Long, reason: String) {
    if (!matchesRevealToken(token, blockId, revealToken)) return
    if (!isLayoutSettled()) {
      logDebug("final-draw-stale token=$token")
      finalizing = false
      armFinalDraw()
      return
    }
    logDebug("final-draw-complete token=$token reason=$reason")
    removeObserver()
    finalizing = false
    finishReveal()
  }

  /**
   * Bumps the counter and clears finalizing, so every queued final-draw lambda fails
   * matchesRevealToken.
   */
  private fun invalidateReveal() {
    renderBlock += 1  // 递增令牌，使已排队的回调失效
    finalizing = false
    removeObserver()
  }

  private fun removeObserver() {
    val observer = treeObserver
    val listener = preDrawListener
    if (observer != null && observer.isAlive && listener != null) {
      observer.removeOnPreDrawListener(listener)
    }
    treeObserver = null
    preDrawListener = null
  }

  /**
   * True only for the current final-draw attempt of the same block and reveal token, while
   * completion is still pending.
   */
  private fun matchesRevealToken(token: Long, blockId: String, revealToken: Long): Boolean =
    finalizing &&
            renderBlock == token &&
            onComplete != null &&
            currentBlockId == blockId &&
            this.revealToken == revealToken

  /**
   * Ready when a complete block's parse and layout are both at its revision and its width equals
   * the current positive available width.
   */
  private fun isLayoutReady(): Boolean {
    val blk = currentBlock as? MarkdownBlock.TableBlock ?: return false
    val expectedWidth = availableWidth()
    val applied = (blk.isComplete &&
            appliedRevision == blk.revision &&
            appliedRevision_render == blk.revision &&
            renderedWidth == expectedWidth &&
            expectedWidth > 0)
    return applied
  }

  /**
   * Settled when the layout is ready and the snapshot matches the revision and width, with both
   * views at least as tall as the recorded text layout height under WRAP_CONTENT.
   */
  private fun isLayoutSettled(): Boolean {
    val blk = currentBlock as? MarkdownBlock.TableBlock ?: return false
    val expectedWidth = availableWidth()
    if (!isLayoutReady()) {
      return false
    } else if (cachedAvailableWidth == blk.revision && cachedWidth == expectedWidth && layoutHeight > 0) {
      val params = scrollView.layoutParams
      val b = (params != null &&
              params.height == ViewGroup.LayoutParams.WRAP_CONTENT &&
              textView.height >= layoutHeight &&
              scrollView.height >= layoutHeight)
      return b
    }
    return false
  }

  /**
   * Removes the forced minimum height, then records the revision, width and text layout height
   * that isLayoutSettled checks.
   */
  private fun captureLayoutSnapshot() {
    val blk = currentBlock as? MarkdownBlock.TableBlock
    val expectedWidth = availableWidth()
    val minHeight = scrollView.minimumHeight
    if (minHeight != 0) {
      scrollView.minimumHeight = 0
    }
    val params = scrollView.layoutParams
    if (params != null && params.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
      params.height = ViewGroup.LayoutParams.WRAP_CONTENT
      scrollView.layoutParams = params
    }
    val textLayout = textView.layout
    val h = if (textLayout == null) 0 else textLayout.height
    cachedAvailableWidth = (blk?.revision ?: Long.MIN_VALUE)
    cachedWidth = expectedWidth
    layoutHeight = h
  }

  /**
   * Re-enables rows and reassigns the text when any row last drew below full alpha.
   */
  private fun forceRedraw(reason: String) {
    val spans = TableSpanHelper.getRowSpans(textView.text)
    val undrawn = spans.count { it.getSavedAlpha() != 255 }
    if (undrawn == 0) return
    logDebug("force-redraw reason=$reason undrawn=$undrawn")
    spans.forEach { it.setEnabled(true) }
    textView.text = textView.text
    textView.postInvalidateOnAnimation()
  }

  // Layout diagnostics for the log.
  private fun describeLayoutState(): String {
    val layout = textView.layout
    val spans = TableSpanHelper.getRowSpans(textView.text)
    val text = textView.text as? Spanned
    val lastRowBottom = run {
      if (layout == null || text == null || spans.isEmpty()) return@run -1
      val start = text.getSpanStart(spans.last())
      if (start < 0) return@run -1
      val line = layout.getLineForOffset(start)
      layout.getLineBottom(line)
    }
    return buildString {
      append("spans=").append(spans.size)
      append(" lines=").append(layout?.lineCount ?: -1)
      append(" layoutId=").append(Integer.toHexString(System.identityHashCode(layout)))
      append(" layoutRequested=").append(textView.isLayoutRequested)
      append(" lastRowBottom=").append(lastRowBottom)
      append(" layoutHeight=").append(layout?.height ?: -1)
      append(" tvHeight=").append(textView.height)
      append(" svHeight=").append(scrollView.height)
      append(" svParam=").append(scrollView.layoutParams?.height)
    }
  }

  /**
   * Every 120 ms while the block stays current, re-enables rows and re-lays out the text and each
   * ancestor up to the root, as long as any row is disabled or drawn below 255. It gives up once
   * attempts reaches 5, so at most five repairs run.
   */
  private fun scheduleRepair(blockId: String, attemptsRef: Int) {
    var attempts = attemptsRef
    mainHandler.postDelayed({
      if (currentBlock?.id != blockId) return@postDelayed
      val spans = TableSpanHelper.getRowSpans(textView.text)
      val hidden = spans.count { !it.isEnabled }
      val undrawn = spans.count { it.getSavedAlpha() != 255 }
      if (hidden == 0 && undrawn == 0) return@postDelayed
      if (attempts >= 5) {
        logDebug("post-finish-give-up attempt=$attempts undrawn=$undrawn ${describeLayoutState()}")
        return@postDelayed
      }
      logDebug("post-finish-repair attempt=$attempts hidden=$hidden undrawn=$undrawn")
      spans.forEach { it.setEnabled(true) }
      if (attempts >= 0) textView.text = textView.text
      textView.forceLayout()
      var parent: View? = scrollView
      while (parent != null) {
        parent.requestLayout()
        parent = parent.parent as? View
      }
      textView.postInvalidateOnAnimation()
      attempts++
      scheduleRepair(blockId, attempts)
    }, 120L)
  }

  /**
   * Enables completed rows and the active row, and disables the rest.
   */
  private fun updateRowVisibility(spans: List<TableRowSpan>) {
    spans.forEachIndexed { index, span ->
      span.setEnabled(rowStates.getOrNull(index)?.completed == true || index == activeIndex)
    }
  }

  /**
   * Last completed or active row, falling back to 0.
   */
  private fun findLastVisibleRow(spans: List<TableRowSpan>): Int {
    for (index in spans.indices.reversed()) {
      if (rowStates.getOrNull(index)?.completed == true || index == activeIndex) return index
    }
    return 0
  }

  private fun setTextWidth(width: Int) {
    val params = textView.layoutParams ?: return
    if (params.width == width) return
    params.width = width
    textView.layoutParams = params
  }

  /**
   * Scroll view width minus both views' horizontal padding; 0 or less before the first layout.
   */
  private fun availableWidth(): Int =
    scrollView.width - scrollView.paddingLeft - scrollView.paddingRight -
            textView.paddingLeft - textView.paddingRight

  /**
   * For example, block t1 at revision 3, width 1000 and text size 42 gives "t1#3#1000#42.0".
   */
  private fun buildCacheKey(blk: MarkdownBlock, width: Int): String =
    "${blk.id}#${blk.revision}#$width#${textView.paint.textSize}"

  /**
   * Drops all column widths and lays the table out at the viewport width, with rounding only once
   * the table is complete.
   */
  private fun applyUnmeasuredTable(spans: List<TableRowSpan>,
    blk: MarkdownBlock) {
    TableSpanHelper.clearColumnWidths(spans)
    styles.tableStyle().tableColumnWidths(null)
    spans.forEach { it.setRounded((blk as? MarkdownBlock.TableBlock)?.isComplete == true) }
    setTextWidth(ViewGroup.LayoutParams.MATCH_PARENT)
    textView.setMaxWidthForMeasure(availableWidth())
    appliedRevision_render = blk.revision
    renderedWidth = availableWidth()
    if (revealActive) revealRows(blk) else armFinalDraw()
  }

  /**
   * The text view is at least as wide as the viewport: an available width of 1000 with columns
   * summing to 1400 gives 1400, so up to 400 px of scroll.
   */
  private fun applyColumnLayout(spans: List<TableRowSpan>,
    layout: ColumnLayout, blk: MarkdownBlock,
    widthAvailable: Int) {
    val merged = mergeColumnWidths(layout, blk, widthAvailable)
    TableSpanHelper.applyColumnWidths(spans, merged)
    spans.forEach { it.setRounded((blk as? MarkdownBlock.TableBlock)?.isComplete == true) }
    styles.tableStyle().tableColumnWidths(merged.columnWidths)
    val targetWidth = maxOf(widthAvailable, merged.tableWidth)
    setTextWidth(targetWidth)
    textView.setMaxWidthForMeasure(targetWidth)
    appliedRevision_render = blk.revision
    renderedWidth = widthAvailable
    restoreScroll(blk, merged.tableWidth, widthAvailable)
    if (revealActive) revealRows(blk) else armFinalDraw()
  }

  // Column widths never shrink while the same block is re-rendered at the same width.
  private fun mergeColumnWidths(layout: ColumnLayout, blk: MarkdownBlock,
    widthAvailable: Int): ColumnLayout {
    // Merges only for the same block id, width and column count: previous [120, 80] and new [100,
    // 90] give [120, 90], with a total width of 210.
    val sameBlock = columnsBlockId == blk.id &&
            columnsWidthKey == widthAvailable &&
            lastColumnWidths?.size == layout.columnWidths.size
    val previous = if (sameBlock) lastColumnWidths else null
    val merged = if (previous == null) {
      layout.columnWidths.copyOf()
    } else {
      IntArray(previous.size) { index ->
        maxOf(previous[index], layout.columnWidths[index])
      }
    }
    columnsBlockId = blk.id
    columnsWidthKey = widthAvailable
    // A copy is stored, so changes to the returned widths cannot alter the record.
    lastColumnWidths = merged.copyOf()
    return ColumnLayout(merged, merged.sum())
  }

  /**
   * A new block starts at scroll 0. The same block keeps its scroll position, clamped to the new
   * scrollable range, e.g. a scroll of 500 with 400 px of overflow becomes 400.
   */
  private fun restoreScroll(blk: MarkdownBlock, render: Int, widthAvailable: Int) {
    val maxScroll = (render - widthAvailable).coerceAtLeast(0)
    if (scrollBlockId != blk.id) {
      scrollBlockId = blk.id
      appliedMinHeight = 0
      scrollView.scrollTo(0, 0)
      return
    }
    val target = scrollView.scrollX.coerceIn(0, maxScroll)
    if (target != scrollView.scrollX) scrollView.scrollTo(target, 0)
  }

  private companion object {
    const val REVEAL_TIMEOUT_MS = 1000L

    const val PARSE_COALESCE_MS = 300L

    const val FADE_HOLD_GRACE_MS = 800L
  }
}
