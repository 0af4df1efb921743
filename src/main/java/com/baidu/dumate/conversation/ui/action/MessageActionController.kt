/*
 * Drives message actions in a chat RecyclerView. A long press on a message TextView records a
 * diagnostic event, resolves the bound block through the host into an ActionTarget, and opens a
 * filtered action menu whose choices copy, quote, edit, share or start sentence selection.
 * Sentence selection stores a SelectionSession and highlights it as a Spannable selection. Drag
 * handles and a copy/quote card are then placed from screen-space bounds checked against the
 * visible area. attach installs callbacks on TextSelectionHelper plus the list's scroll and touch
 * listeners, and detach takes them back; the selection and targetView fields are the shared state
 * most methods check first.
 */
package com.baidu.dumate.conversation.ui.action

import android.graphics.Rect
import android.text.Layout
import android.text.Selection
import android.text.Spannable
import android.view.MotionEvent
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.chat.render.AssistantBlock
import com.baidu.dumate.R
import com.baidu.dumate.conversation.ui.adapter.MessageTextExtractor
import com.baidu.dumate.conversation.ui.projection.RevealPhase
import com.baidu.dumate.diagnostics.DiagnosticUiRecorder
import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.util.ClipboardHelper
import com.baidu.dumate.util.DensityUtils
import com.baidu.tzeditor.base.utils.ToastUtils

/**
 * 会话消息操作中枢。
 * 统一处理文本分段选择、长按菜单、复制、引用、编辑和外部分享入口。
 */
class MessageActionController(
    private val recyclerView: RecyclerView,
    private val host: ActionResolver
) {

    /**
     * Long-press action menu opened by showLongPressSelection; it is dismissed on scroll start,
     * detach and host dismiss.
     */
    private val menuPopup = ActionPopupMenu(recyclerView.context)
    /**
     * Card with copy and quote buttons for an active selection, placed through
     * computeMenuPosition; onTouchEvent uses its isPointInCard so taps on it do not clear the
     * selection.
     */
    private val handles = SelectionMenuPopup(recyclerView.context)
    /**
     * Draws the start and end drag handles. A drag first hides the card via suspendMenu, each move
     * updates the range through moveSelectionHandle, and the drag end restores the card via
     * resumeSelection.
     */
    private val selectionToolbar = HandleWindowManager(recyclerView.context).apply {
        setOnDragListener { suspendMenu() }
        setOnHandleMoveListener { isStart, x, y -> moveSelectionHandle(isStart, x, y) }
        setOnDragEndListener { resumeSelection() }
    }
    /**
     * Magnifier that follows a handle drag through showCursorAt; it is dismissed at drag end, on
     * scroll start and when the selection is cleared.
     */
    private val magnifier = MagnifierController(recyclerView.context)

    /**
     * Current selected character range; null means no selection, and most methods below return
     * early in that case.
     */
    private var selection: SelectionSession? = null
    /**
     * TextView currently showing the selection; onSlotChanged drops it when a recycled row is
     * rebound to a slot the session does not match.
     */
    private var targetView: TextView? = null
    /**
     * Set only when selectWordAt had to make the view selectable, so clearSelectionHighlight turns
     * selectability off again only in that case.
     */
    private var textSelectableChanged = false
    /**
     * True while a handle drag is in progress; refreshSelectionMenu does nothing until
     * resumeSelection or resetMagnifier clears it.
     */
    private var menuSuspended = false
    /**
     * Long-press point kept for selectWordAt, which treats it as a screen position when converting
     * it with toLocalPoint.
     */
    private var downX = 0f
    private var downY = 0f
    /**
     * Last raw touch position, updated on every event that arrives while a selection exists.
     */
    private var rawX = 0f
    private var rawY = 0f
    /**
     * Set on ACTION_DOWN when the touch lands outside both the card and the selection bounds. If
     * still set at UP or CANCEL the selection is cleared; a scroll start resets it, so dragging
     * the list does not clear the selection.
     */
    private var scrollLocked = false
    /**
     * Optional source for the visible screen area; when absent or returning null, getVisibleBounds
     * falls back to the RecyclerView's screen rectangle.
     */
    private var visibleBoundsProvider: (() -> Rect?)? = null

    /**
     * The edit, quote and share callbacks also gate their menu entries: isActionAvailable hides an
     * entry while its callback is null.
     */
    private var onEditCallback: ((ActionTarget) -> Unit)? = null
    private var onQuoteCallback: ((ActionTarget) -> Unit)? = null
    /**
     * Receives the selected substring with its source block and part when quoteSelection runs.
     */
    private var onQuoteReadyCallback: ((SelectionQuote) -> Unit)? = null
    private var onShareCallback: ((ActionTarget) -> Unit)? = null
    private var onSelectCallback: ((ActionTarget, TextView) -> Unit)? = null

    /**
     * Maps each pressed area to its diagnostic target, records the long press, then opens the
     * menu. It is held as a field so detach can compare the installed handler by identity.
     */
    private val onLongPress: (TextView, MessageArea, Float, Float) -> Unit = { view, area, x, y ->
        val uiTarget = when (area) {
            MessageArea.QUERY -> DiagnosticUiRecorder.Target.QUERY
            MessageArea.ANSWER_TEXT -> DiagnosticUiRecorder.Target.ANSWER_TEXT
            MessageArea.TABLE -> DiagnosticUiRecorder.Target.TABLE
            MessageArea.CODE -> DiagnosticUiRecorder.Target.CODE
        }
        DiagnosticUiRecorder.record(
            surface = DiagnosticUiRecorder.Surface.CHAT_MESSAGE,
            target = uiTarget,
            action = DiagnosticUiRecorder.Action.LONG_PRESS
        )
        showLongPressSelection(view, area, x, y)
    }

    /**
     * A view counts as selectable only while a selection exists and that view is the one showing
     * it.
     */
    private val selectionFilter: (TextView) -> Boolean = { view ->
        selection != null && view == targetView
    }

    /**
     * Re-applies the stored range in a posted runnable, after the current touch dispatch; the
     * filter is checked inside the runnable because the selection may have been cleared before it
     * runs.
     */
    private val onPostedSelect: (TextView) -> Unit = { view: TextView ->
        view.post {
            if (selectionFilter(view)) {
                applySpannableSelection(view)
            }
        }
    }

    /**
     * A text change on the selected view clears the selection, since the stored offsets refer to
     * the old text.
     */
    private val onTextChanged: (TextView) -> Unit = { view ->
        if (view == targetView) {
            clearSelection(reason = "text-changing")
        }
    }

    /**
     * Row-bind hook. If the bound slot matches the session, the highlight is restored on the newly
     * bound view. Otherwise a view that was showing the selection loses its highlight and stops
     * being the target, while the session itself is kept for when its row returns.
     */
    private val onSlotChanged: (TextView, SelectionSlot) -> Unit = { view, slot ->
        val s = selection
        if (s != null && s.matchesSlot(slot)) {
            showSelection(view, s)
        } else if (view == targetView) {
            clearSelectionHighlight(view)
            targetView = null
        }
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
            // Scroll start hides the action menu, card, handles and magnifier; settling back to
            // idle redraws them through refreshSelectionMenu.
            if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                menuPopup.dismiss()
                scrollLocked = false
                if (selection != null) {
                    handles.animateOut()
                    selectionToolbar.hideHandles()
                    magnifier.dismiss()
                }
            } else if (selection != null) {
                refreshSelectionMenu()
            }
        }

        override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
            // Repositions handles and card on each scroll step, but only while the card reports
            // that it is showing.
            if (selection != null && handles.isShowing) {
                refreshOnLayout()
            }
        }
    }

    private val touchListener = object : RecyclerView.SimpleOnItemTouchListener() {
        // Observes every touch on the list without consuming it; returning false leaves scrolling
        // and child clicks untouched.
        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            onTouchEvent(e)
            return false
        }
    }

    /** 注册文本选择回调及列表滚动、触摸监听。 */
    fun attach() {
        // These are shared slots on TextSelectionHelper, so attaching another controller replaces
        // this one's callbacks.
        TextSelectionHelper.longPressHandler = onLongPress
        TextSelectionHelper.itemBindListener = onSlotChanged
        TextSelectionHelper.expandableChecker = selectionFilter
        TextSelectionHelper.touchUpListener = onPostedSelect
        TextSelectionHelper.attachListener = onTextChanged
        recyclerView.addOnScrollListener(scrollListener)
        recyclerView.addOnItemTouchListener(touchListener)
    }

    /** 解除监听并清理选择态。 */
    fun detach() {
        // Each slot is cleared only if it still holds this controller's lambda, so detaching an
        // older controller leaves a newer controller's callbacks in place.
        if (TextSelectionHelper.longPressHandler === onLongPress) {
            TextSelectionHelper.longPressHandler = null
        }
        if (TextSelectionHelper.itemBindListener === onSlotChanged) {
            TextSelectionHelper.itemBindListener = null
        }
        if (TextSelectionHelper.expandableChecker === selectionFilter) {
            TextSelectionHelper.expandableChecker = null
        }
        if (TextSelectionHelper.touchUpListener === onPostedSelect) {
            TextSelectionHelper.touchUpListener = null
        }
        recyclerView.removeOnScrollListener(scrollListener)
        if (TextSelectionHelper.attachListener === onTextChanged) {
            TextSelectionHelper.attachListener = null
        }
        recyclerView.removeOnItemTouchListener(touchListener)
        // Clearing the selection also dismisses the card, handles and magnifier.
        clearSelection(reason = "detach")
        menuPopup.dismiss()
    }

    fun onHostDismiss() {
        menuPopup.dismiss()
        clearSelection(reason = "host-dismiss")
    }

    /**
     * Copies the whole message text prepared by findMessageTarget. Empty text is ignored without a
     * toast; otherwise the toast reports whether ClipboardHelper succeeded.
     */
    fun copyMessageText(target: ActionTarget) {
        if (target.copyText.isEmpty()) return
        val copied = ClipboardHelper.copy(recyclerView.context, "dumate_chat_text", target.copyText)
        ToastUtils.show(
            recyclerView.context.getString(
                if (copied) R.string.chat_action_copied else R.string.chat_action_copy_failed
            )
        )
    }

    fun copySelectedText() {
        // Reads the text before clearing, because getSelectedText needs selection and targetView,
        // and clearSelection sets both to null.
        val text = getSelectedText()
        clearSelection(reason = "copied")
        if (text.isEmpty()) return
        val copied = ClipboardHelper.copy(recyclerView.context, "dumate_chat_text", text)
        ToastUtils.show(
            recyclerView.context.getString(
                if (copied) R.string.chat_action_copied else R.string.chat_action_copy_failed
            )
        )
    }

    /**
     * Drag-end path: lifts the suspension, hides the magnifier, then rebuilds handles and card.
     */
    fun resumeSelection() {
        menuSuspended = false
        magnifier.dismiss()
        refreshSelectionMenu()
    }

    fun applySpannableSelection(view: TextView) {
        // Clamps the stored range to the current text. For start 5 and end 40 on 30 characters,
        // end becomes 30 and the range is 5..30; a start of 35 clamps to 30, equal to end, so
        // nothing is applied.
        val current = selection ?: return
        val spannable = view.text as? Spannable ?: return
        val end = current.end.coerceAtMost(spannable.length)
        val start = current.start.coerceIn(0, end)
        if (end <= start) return
        if (!view.isFocused) view.requestFocus()
        // Skipped when the view already shows this range; runCatching swallows any exception
        // thrown by setSelection.
        if (view.selectionStart != start || view.selectionEnd != end) {
            runCatching {
                Selection.setSelection(spannable, start, end)
            }
        }
    }

    /**
     * Clears any old selection, then after 80 ms selects the sentence at the point stored by the
     * last long press.
     */
    fun reenterSelection(view: TextView, sourceBlockId: String) {
        clearSelection(reason = "re-enter")
        TextSelectionHelper.isExpandable(view)
        view.postDelayed({ selectWordAt(view, sourceBlockId) }, 80)
    }

    fun handleMenuAction(action: MenuAction, target: ActionTarget, view: TextView) {
        // SELECT_TEXT notifies the host before selection starts; the other actions go straight to
        // their callbacks and do nothing when a callback is null.
        when (action) {
            MenuAction.COPY -> copyMessageText(target)
            MenuAction.SELECT_TEXT -> {
                onSelectCallback?.invoke(target, view)
                reenterSelection(view, target.blockId)
            }

            MenuAction.QUOTE -> onQuoteCallback?.invoke(target)
            MenuAction.EDIT -> onEditCallback?.invoke(target)
            MenuAction.SHARE -> onShareCallback?.invoke(target)
            else -> Unit
        }
    }

    fun clearSelection(reason: String) {
        // The helper is disabled even when no selection exists; the rest of the teardown runs only
        // once per session.
        TextSelectionHelper.isEnabled = false
        if (selection == null) return
        selection = null
        scrollLocked = false
        resetMagnifier()
        handles.dismiss()
        selectionToolbar.hideHandles()
        magnifier.dismiss()
        targetView?.let { clearSelectionHighlight(it) }
        targetView = null
    }

    fun hasSelection(): Boolean = selection != null

    fun isActionAvailable(action: MenuAction): Boolean {
        // The when covers every MenuAction. SHARE additionally needs LoginManager to report that
        // sharing is not restricted.
        return when (action) {
            MenuAction.COPY -> true
            MenuAction.SELECT_TEXT -> TextSelectionHelper.shouldShowSelection()
            MenuAction.QUOTE -> onQuoteCallback != null
            MenuAction.EDIT -> onEditCallback != null
            MenuAction.SHARE -> onShareCallback != null && !LoginManager.isShareRestricted()
        }
    }

    /**
     * Hit test in screen coordinates, matching the screen-space box from computeSelectionBounds; 4
     * dp of slop on each side lets a touch just outside the edge still count.
     */
    fun isPointInSelection(x: Float, y: Float): Boolean {
        val view = targetView ?: return false
        val box = computeSelectionBounds(view) ?: return false
        val slop = DensityUtils.dp(recyclerView.context, 4)
        return x >= box.left - slop &&
            x <= box.right + slop &&
            y >= box.top - slop &&
            y <= box.bottom + slop
    }

    /**
     * Converts the drag point to a text offset. Start is clamped to 0..end-1 and end to
     * start+1..length, so the range never collapses or crosses; with start 10 and end 20, dragging
     * start to offset 25 gives start 19.
     */
    fun moveSelectionHandle(isStart: Boolean, screenX: Float, screenY: Float) {
        val view = targetView ?: return
        val current = selection ?: return
        val localPoint = toLocalPoint(view, screenX, screenY)
        val offset = runCatching {
            view.getOffsetForPosition(localPoint[0], localPoint[1])
        }.getOrNull() ?: return
        val totalLength = view.text?.length ?: return
        val updated = if (isStart) {
            val newStart = offset.coerceIn(0, (current.end - 1).coerceAtLeast(0))
            current.copy(start = newStart)
        } else {
            val newEnd = offset.coerceIn(current.start + 1, totalLength)
            current.copy(end = newEnd)
        }
        // Covers the edge case where end is 0: start clamps to 0 and the range would be empty.
        if (updated.isEmpty()) return
        selection = updated
        (view.text as? Spannable)?.let { spannable ->
            runCatching {
                Selection.setSelection(spannable, updated.start, updated.end)
            }
        }
        updateHandles(view)
        // The magnifier follows the finger rather than the clamped offset.
        showCursorAt(view, localPoint[0], localPoint[1])
    }

    fun onTouchEvent(event: MotionEvent) {
        if (selection == null) return
        rawX = event.rawX
        rawY = event.rawY
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // A touch on the card or inside the selection bounds does not arm clearing.
                scrollLocked = !handles.isPointInCard(event.rawX.toInt(), event.rawY.toInt()) &&
                    !isPointInSelection(event.rawX, event.rawY)
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (scrollLocked) {
                    scrollLocked = false
                    clearSelection(reason = "touch-outside")
                }
            }
        }
    }

    /**
     * Stores the press point for selectWordAt and drops any previous selection. Actions for the
     * area and streaming state are filtered through isActionAvailable; if none remain, no menu
     * opens.
     */
    fun showLongPressSelection(view: TextView, area: MessageArea, x: Float, y: Float) {
        downX = x
        downY = y
        clearSelection(reason = "long-press-again")

        val actionTarget = findMessageTarget(view, area) ?: return
        val actions = MenuActionProvider.getMenuActions(area, actionTarget.streaming)
            .filter(::isActionAvailable)

        if (actions.isEmpty()) return

        menuPopup.show(view, x, y, actions) { action ->
            val uiTarget = when (action) {
                MenuAction.COPY -> DiagnosticUiRecorder.Target.COPY
                MenuAction.QUOTE -> DiagnosticUiRecorder.Target.QUOTE
                MenuAction.SELECT_TEXT -> DiagnosticUiRecorder.Target.SELECT_TEXT
                MenuAction.EDIT -> DiagnosticUiRecorder.Target.EDIT
                MenuAction.SHARE -> DiagnosticUiRecorder.Target.SHARE
            }
            // The chosen action is recorded as a diagnostic event before it is handled.
            DiagnosticUiRecorder.record(
                surface = DiagnosticUiRecorder.Surface.CHAT_MESSAGE_MENU,
                target = uiTarget
            )
            handleMenuAction(action, actionTarget, view)
        }
    }

    fun quoteSelection() {
        // Session and text are captured before clearing, since clearing nulls both; a quote is
        // sent only for non-empty text.
        val current = selection
        val text = getSelectedText()
        clearSelection(reason = "quoted")
        if (text.isNotEmpty() && current != null) {
            onQuoteReadyCallback?.invoke(
                SelectionQuote(
                    text = text,
                    sourceBlockId = current.sourceBlockId,
                    partId = current.partId
                )
            )
        }
    }

    /**
     * Order of checks: a suspended drag returns at once; a missing view or bounds hides card and
     * handles; a selection whose vertical span does not overlap the visible area animates the card
     * out; otherwise handles and card are redrawn.
     */
    fun refreshSelectionMenu() {
        if (menuSuspended) return
        val view = targetView
        if (view == null) {
            handles.dismiss()
            selectionToolbar.hideHandles()
            return
        }

        applySpannableSelection(view)
        val anchorBox = computeSelectionBounds(view)
        if (anchorBox == null) {
            handles.dismiss()
            selectionToolbar.hideHandles()
            return
        }

        val visibleBounds = getVisibleBounds()
        // Overlap test, e.g. selection 900..960 against visible 200..880: bottom 960 >= 200 holds
        // but top 900 <= 880 fails, so the selection counts as off screen.
        val anchorVisible = anchorBox.bottom >= visibleBounds.top && anchorBox.top <= visibleBounds.bottom
        if (!anchorVisible) {
            handles.animateOut()
            selectionToolbar.hideHandles()
            return
        }

        updateHandles(view)
        showMenu()
    }

    fun findMessageTarget(view: TextView, area: MessageArea): ActionTarget? {
        // Resolves the view to an adapter position, then the block via the host; a detached holder
        // or NO_POSITION gives null, which suppresses the menu.
        val viewHolder = recyclerView.findContainingViewHolder(view) ?: return null
        val position = viewHolder.bindingAdapterPosition
        if (position == RecyclerView.NO_POSITION) return null

        // User blocks are never streaming and take text extracted from the message. Assistant
        // replies count as streaming while the block runs or its reveal is animating, and take
        // copy text from the host, or empty. Any other block type returns null.
        return when (val item = host.getBlockAt(position)) {
            is AssistantBlock.UserBlock -> ActionTarget(
                blockId = item.blockId,
                area = area,
                streaming = false,
                copyText = MessageTextExtractor.extractText(item.block.message)
            )

            is AssistantBlock.AssistantReply -> ActionTarget(
                blockId = item.blockId,
                area = area,
                streaming = item.isBlockRunning || item.revealPhase == RevealPhase.ANIMATING,
                copyText = host.getCopyText(item.blockId).orEmpty()
            )

            else -> null
        }
    }

    fun showSelection(view: TextView, current: SelectionSession) {
        // Same clamping as applySpannableSelection; an empty clamped range leaves targetView
        // unchanged.
        val spannable = view.text as? Spannable ?: return
        val end = current.end.coerceAtMost(spannable.length)
        val start = current.start.coerceIn(0, end)
        if (end <= start) return

        targetView = view
        view.highlightColor = ContextCompat.getColor(view.context, R.color.chat_selection_highlight)
        if (!view.isFocused) view.requestFocus()
        runCatching {
            Selection.setSelection(spannable, start, end)
        }
        // Menu placement is posted so bounds are measured on a later frame, after this call
        // returns.
        view.post { refreshSelectionMenu() }
    }

    /**
     * Builds a screen-space box around the selection. On one line, the two x positions are ordered
     * so either can be the left edge. Across lines it spans the widest left and right edges of
     * every line, from the first line's top to the last line's bottom.
     */
    fun computeSelectionBounds(view: TextView): SelectionMenuPositioner.Box? {
        val layout = view.layout ?: return null
        val current = selection ?: return null
        val text = view.text ?: return null
        val end = current.end.coerceAtMost(text.length)
        val start = current.start.coerceIn(0, end)
        if (end <= start) return null

        val startLine = layout.getLineForOffset(start)
        val endLine = layout.getLineForOffset(end)
        val fromX: Float
        val toX: Float

        if (startLine == endLine) {
            val s = layout.getPrimaryHorizontal(start)
            val e = layout.getPrimaryHorizontal(end)
            fromX = minOf(s, e)
            toX = maxOf(s, e)
        } else {
            // E.g. lines with left edges 0, 12 and 0 give fromX 0.
            fromX = (startLine..endLine).fold(layout.getLineLeft(startLine)) { min, line ->
                minOf(min, layout.getLineLeft(line))
            }
            toX = (startLine..endLine).fold(layout.getLineRight(startLine)) { max, line ->
                maxOf(max, layout.getLineRight(line))
            }
        }

        val loc = IntArray(2)
        view.getLocationOnScreen(loc)
        // Screen origin of the text layout: view position plus padding, minus the view's own
        // scroll.
        val ox = loc[0] + view.paddingLeft - view.scrollX
        val oy = loc[1] + view.paddingTop - view.scrollY
        return SelectionMenuPositioner.Box(
            left = (ox + fromX).toInt(),
            top = oy + layout.getLineTop(startLine),
            right = (ox + toX).toInt(),
            bottom = oy + layout.getLineBottom(endLine)
        )
    }

    /**
     * Returns an empty string whenever the view, the session or the text is missing, or the
     * clamped range is empty.
     */
    fun getSelectedText(): String {
        val view = targetView ?: return ""
        val current = selection ?: return ""
        val text = view.text ?: return ""
        val end = current.end.coerceAtMost(text.length)
        val start = current.start.coerceIn(0, end)
        return if (end > start) text.subSequence(start, end).toString() else ""
    }

    /**
     * Passing null removes the callback and also hides the edit entry from the menu.
     */
    fun setOnEditListener(listener: ((ActionTarget) -> Unit)?) {
        onEditCallback = listener
    }

    fun setOnQuoteListener(listener: ((ActionTarget) -> Unit)?) {
        onQuoteCallback = listener
    }

    fun setOnQuoteReadyListener(listener: ((SelectionQuote) -> Unit)?) {
        onQuoteReadyCallback = listener
    }

    fun setOnShareListener(listener: ((ActionTarget) -> Unit)?) {
        onShareCallback = listener
    }

    /** 提供当前可见的消息区域，用于定位菜单和选择手柄。 */
    fun setVisibleBoundsProvider(provider: (() -> Rect?)?) {
        visibleBoundsProvider = provider
    }

    /**
     * Maps the touch to its nearest offset, then places the magnifier at that offset's x and the
     * vertical middle of its line, in view-local coordinates adjusted for padding and scroll.
     */
    fun showCursorAt(view: TextView, x: Float, y: Float) {
        val layout = view.layout ?: return
        val offset = runCatching {
            view.getOffsetForPosition(x, y)
        }.getOrNull() ?: return
        val line = layout.getLineForOffset(offset)
        magnifier.show(
            textView = view,
            localX = layout.getPrimaryHorizontal(offset) + view.paddingLeft - view.scrollX,
            localY = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f +
                view.paddingTop - view.scrollY
        )
    }

    fun showMenu() {
        val view = targetView ?: return
        val placement = computeMenuPosition(view) ?: return
        // An already visible card is moved and animated back in; otherwise it is created with copy
        // and quote handlers.
        if (handles.isShowing) {
            handles.updatePosition(placement.x, placement.y)
            handles.animateIn()
        } else {
            handles.show(
                anchor = view,
                x = placement.x,
                y = placement.y,
                direction = placement.direction,
                onCopy = { copySelectedText() },
                onQuote = { quoteSelection() }
            )
        }
    }

    fun suspendMenu() {
        // Idempotent, so repeated drag callbacks only animate the card out once.
        if (menuSuspended) return
        menuSuspended = true
        handles.animateOut()
    }

    fun selectWordAt(view: TextView, sourceBlockId: String) {
        // Requires a slot from TextSelectionHelper, because the session is keyed by its item key
        // and block index.
        val slot = TextSelectionHelper.getItemRef(view) ?: return
        if (!view.isTextSelectable) {
            view.setTextIsSelectable(true)
            textSelectableChanged = true
        }
        val localPoint = toLocalPoint(view, downX, downY)
        val offset = runCatching {
            view.getOffsetForPosition(localPoint[0], localPoint[1])
        }.getOrNull() ?: return
        // Picks the sentence around the pressed offset; if SentenceSplitter finds no range, no
        // session is created.
        val range = SentenceSplitter.findSentenceRange(view.text ?: "", offset) ?: return
        val sel = SelectionSession(slot.itemKey, slot.blockIndex, range.start, range.end, sourceBlockId)
        selection = sel
        TextSelectionHelper.isEnabled = true
        view.highlightColor = ContextCompat.getColor(view.context, R.color.chat_selection_highlight)
        showSelection(view, sel)
        showMenu()
    }

    /**
     * Cancels any drag suspension and hides the magnifier; clearSelection calls it during
     * teardown.
     */
    fun resetMagnifier() {
        menuSuspended = false
        magnifier.dismiss()
    }

    /**
     * Subtracts only the view's screen origin; TextView.getOffsetForPosition accounts for padding
     * and scroll itself.
     */
    fun toLocalPoint(view: TextView, screenX: Float, screenY: Float): FloatArray {
        val loc = IntArray(2)
        view.getLocationOnScreen(loc)
        return floatArrayOf(screenX - loc[0], screenY - loc[1])
    }

    /**
     * Computes screen anchors for both ends. An anchor becomes null when its handle would extend
     * beyond the visible area, and the pair is passed to selectionToolbar as is.
     */
    fun updateHandles(view: TextView) {
        val layout = view.layout ?: return
        val current = selection ?: return
        val text = view.text ?: return
        val end = current.end.coerceAtMost(text.length)
        val start = current.start.coerceIn(0, end)
        val loc = IntArray(2)
        view.getLocationOnScreen(loc)
        val ox = loc[0] + view.paddingLeft - view.scrollX
        val oy = loc[1] + view.paddingTop - view.scrollY

        val visibleBounds = getVisibleBounds()
        val startAnchor = clampBoundsToVisible(
            visibleBounds,
            createLineBounds(layout, ox, oy, start),
            true
        )
        val endAnchor = clampBoundsToVisible(
            visibleBounds,
            createLineBounds(layout, ox, oy, end),
            false
        )
        selectionToolbar.showHandles(view, startAnchor, endAnchor)
    }

    /**
     * Anchor x is the offset's primary horizontal; top and bottom are its line's edges, all in
     * screen space.
     */
    private fun createLineBounds(layout: Layout, ox: Int, oy: Int, offset: Int): HandleWindowManager.Anchor {
        val line = layout.getLineForOffset(offset)
        return HandleWindowManager.Anchor(
            x = (ox + layout.getPrimaryHorizontal(offset)).toInt(),
            lineTop = oy + layout.getLineTop(line),
            lineBottom = oy + layout.getLineBottom(line)
        )
    }

    /** 手柄（起始手柄在行上方，结束手柄在行下方）超出可见区域时返回 null。 */
    private fun clampBoundsToVisible(
        bounds: SelectionMenuPositioner.Box,
        boundsAnchor: HandleWindowManager.Anchor,
        isStart: Boolean
    ): HandleWindowManager.Anchor? {
        // The start handle spans from handleDiameter above the line top to the line bottom; the
        // end handle spans from the line top to handleDiameter below the bottom. E.g. visible top
        // 200, start line top 230, diameter 48: handleTop 182 < 200, so null.
        val handleSize = selectionToolbar.handleDiameter
        val handleTop = if (isStart) boundsAnchor.lineTop - handleSize else boundsAnchor.lineTop
        val handleBottom = if (isStart) boundsAnchor.lineBottom else boundsAnchor.lineBottom + handleSize
        return if (handleTop >= bounds.top && handleBottom <= bounds.bottom) {
            boundsAnchor
        } else {
            null
        }
    }

    /**
     * Lighter than refreshSelectionMenu: no visibility check, and it only moves the card instead
     * of showing it.
     */
    fun refreshOnLayout() {
        val view = targetView ?: return
        applySpannableSelection(view)
        updateHandles(view)
        val placement = computeMenuPosition(view) ?: return
        handles.updatePosition(placement.x, placement.y)
    }

    fun getVisibleBounds(): SelectionMenuPositioner.Box {
        // A non-null rectangle from the provider wins over the list's own bounds.
        visibleBoundsProvider?.invoke()?.let { bounds ->
            return SelectionMenuPositioner.Box(
                left = bounds.left,
                top = bounds.top,
                right = bounds.right,
                bottom = bounds.bottom
            )
        }

        val loc = IntArray(2)
        recyclerView.getLocationOnScreen(loc)
        return SelectionMenuPositioner.Box(
            left = loc[0],
            top = loc[1],
            right = loc[0] + recyclerView.width,
            bottom = loc[1] + recyclerView.height
        )
    }

    fun clearSelectionHighlight(view: TextView) {
        (view.text as? Spannable)?.let { spannable ->
            runCatching { Selection.removeSelection(spannable) }
        }
        // Restores non-selectable state only when this controller made the view selectable.
        if (textSelectableChanged) {
            view.setTextIsSelectable(false)
            textSelectableChanged = false
        }
    }

    /**
     * Uses the card's measured size with a 16 dp gap and an 8 dp margin; returns null when the
     * selection has no bounds.
     */
    fun computeMenuPosition(view: TextView): SelectionMenuPositioner.Placement? {
        val sb = computeSelectionBounds(view) ?: return null
        return SelectionMenuPositioner.computePlacement(
            selection = sb,
            visible = getVisibleBounds(),
            menuWidth = handles.cardWidth,
            menuHeight = handles.cardHeight,
            gapPx = DensityUtils.dp(recyclerView.context, 16),
            marginPx = DensityUtils.dp(recyclerView.context, 8)
        )
    }
}
