/*
 * Shows the answer to a photographed problem set: a row of numbered round tabs unless the group
 * reports a single question, and below it a frame showing a loading label, an error message or the
 * selected question's Markdown. Callers drive it through bind, which restyles the tabs and then
 * picks one of those states from the selected question's status and text. Two Markdown containers
 * are stacked in the frame as a double buffer: the active one stays on screen while the standby
 * one is filled, so a tab change can render hidden and switch in once content is applied or a
 * timeout passes. resetState returns to the first container before the view is reused.
 */
package com.baidu.dumate.conversation.ui.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.baidu.dumate.R
import com.baidu.dumate.conversation.model.domain.Part
import com.baidu.dumate.conversation.model.presentation.PhotoSolveGroup
import com.baidu.dumate.conversation.model.presentation.PhotoSolveQuestion
import com.baidu.dumate.conversation.ui.TextShimmerController
import com.baidu.dumate.conversation.ui.markdown.block.MarkdownBlockContainerView
import com.baidu.dumate.widget.FlowLayout

/** 拍照解题答案视图：支持多题 Tab 切换和流式渐进展示。 */
class PhotoSolveAnswerView @JvmOverloads constructor(
    context: Context
) : LinearLayout(context) {

    /**
     * Colors are resolved once at construction, so restyling tabs on each bind needs no resource
     * lookups.
     */
    private val textSecondaryColor: Int
    private val selectedTextColor: Int
    private val normalTextColor: Int
    private val selectedBgColor: Int
    private val normalBgColor: Int

    private val tabRow: FlowLayout
    private val containerFrame: FrameLayout
    private val containers: List<MarkdownBlockContainerView>
    private val loadingText: TextView
    private val errorText: TextView
    /**
     * Built around loadingText on first use; a stop call from resetState also creates it.
     */
    private val loadingShimmer by lazy { TextShimmerController(loadingText) }

    /**
     * Receives the tapped tab index; the view does not change its selection itself, so the caller
     * must bind again with the new index.
     */
    var onSelect: ((Int) -> Unit)? = null
    /**
     * Fired when the active container reports applied content, except while suppressHeightCallback
     * is set.
     */
    var onContentHeightChanged: (() -> Unit)? = null

    /**
     * Always 0 or 1 into containers; the other entry is the standby buffer.
     */
    private var activeIndex = 0
    /**
     * The timeout and the view it was posted on are kept together, so clearPendingSwitch removes
     * the callback from that same view.
     */
    private var pendingSwitchRunnable: Runnable? = null
    private var pendingSwitchTarget: MarkdownBlockContainerView? = null

    /** 最近绑定的 ownerKey，用于判断内容归属是否发生变化。 */
    private var boundKey = ""

    /** 上次绑定的 selected 索引，用于检测 Tab 切换。 */
    private var selectedIndex = -1

    /** 非流式状态下换 Tab 时开启，抑制内容应用后的高度回调。 */
    private var suppressHeightCallback = false

    private val activeContainer get() = containers[activeIndex]
    /**
     * 1 - activeIndex works because containers holds exactly two entries.
     */
    private val standbyContainer get() = containers[1 - activeIndex]

    init {
        orientation = VERTICAL
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

        textSecondaryColor = resolveColor(R.color.photo_solve_text_secondary)
        selectedTextColor = resolveColor(R.color.photo_solve_tab_text_selected)
        normalTextColor = resolveColor(R.color.photo_solve_tab_text_normal)
        selectedBgColor = resolveColor(R.color.photo_solve_tab_bg_selected)
        normalBgColor = resolveColor(R.color.photo_solve_tab_bg_normal)

        tabRow = FlowLayout(context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            itemSpacingPx = dpToPx(16)
            lineSpacingPx = dpToPx(8)
            minItemsPerLine = 8
            minItemSpacingPx = dpToPx(8)
        }
        addView(tabRow)

        containerFrame = FrameLayout(context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                .apply { topMargin = dpToPx(8) }
        }
        addView(containerFrame)

        val first = MarkdownBlockContainerView(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
        }
        // activeContainer is read when the callback fires, so content applied to the hidden
        // standby buffer during a tab switch reports no height change.
        first.onContentApplied = {
            if (!suppressHeightCallback && first === activeContainer) {
                onContentHeightChanged?.invoke()
            }
        }
        containerFrame.addView(first)

        val second = MarkdownBlockContainerView(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            // Starts hidden so that first is the visible container, matching activeIndex 0.
            visibility = GONE
        }
        second.onContentApplied = {
            if (!suppressHeightCallback && second === activeContainer) {
                onContentHeightChanged?.invoke()
            }
        }
        containerFrame.addView(second)

        containers = listOf(first, second)

        loadingText = TextView(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            textSize = 14f
            setTextColor(textSecondaryColor)
            text = context.getString(R.string.photo_solve_loading)
        }
        // Loading and error views share the frame with the containers; the show methods toggle
        // visibility so one state is visible at a time.
        containerFrame.addView(loadingText)

        errorText = TextView(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            textSize = 15f
            setTextColor(textSecondaryColor)
        }
        containerFrame.addView(errorText)
    }

    private fun resolveColor(colorRes: Int): Int =
        ContextCompat.getColor(context, colorRes)

    /**
     * Truncates toward zero, e.g. 16dp at density 2.75 gives 44px.
     */
    private fun dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).toInt()

    private fun createTabView(): TextView = TextView(context).apply {
        layoutParams = ViewGroup.LayoutParams(dpToPx(30), dpToPx(30))
        gravity = Gravity.CENTER
        textSize = 14f
        includeFontPadding = false
    }

    private fun clearPendingSwitch() {
        // Removes the timeout and detaches both content-applied hooks, so whichever trigger fires
        // first cancels the other and the switch runs once.
        pendingSwitchRunnable?.let { pendingSwitchTarget?.removeCallbacks(it) }
        pendingSwitchRunnable = null
        pendingSwitchTarget = null
        containers.forEach { it.onStaticContentApplied = null }
    }

    /** 仅在点击非当前 Tab 时回调 onSelect。 */
    private fun onTabClick(i: Int, selected: Int, v: View) {
        if (i != selected) onSelect?.invoke(i)
    }

    private fun styleTab(tab: TextView, isSelected: Boolean) {
        tab.setTextColor(if (isSelected) selectedTextColor else normalTextColor)
        tab.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(if (isSelected) selectedBgColor else normalBgColor)
        }
    }

    private fun bindTabs(g: PhotoSolveGroup, selected: Int) {
        if (g.isSingleQuestion) {
            tabRow.visibility = GONE
        } else {
            tabRow.visibility = VISIBLE
            val total = g.total
            // Tab views are reused: surplus ones are dropped from the end and missing ones
            // appended, e.g. going from 5 to 3 questions keeps the first three tabs.
            while (tabRow.childCount > total) {
                tabRow.removeViewAt(tabRow.childCount - 1)
            }
            while (tabRow.childCount < total) {
                tabRow.addView(createTabView())
            }
            for (i in 0 until total) {
                val tab = tabRow.getChildAt(i) as TextView
                tab.text = String.format("%d", i + 1)
                styleTab(tab, i == selected)
                // The listener captures this bind's selected value, so a tap is compared with the
                // selection the tabs were last styled with.
                tab.setOnClickListener { v -> onTabClick(i, selected, v) }
            }
        }
    }

    private fun bindAnswer(g: PhotoSolveGroup, ownerKeyPrefix: String, isStreaming: Boolean, selected: Int) {
        val answer = g.findQuestion(selected)
        // Any delayed switch left from an earlier bind is cancelled before a new state is chosen.
        clearPendingSwitch()
        when {
            // Order matters: a missing or pending question shows loading, an error status wins
            // over partial text, and a cancelled question shows the empty-answer message only when
            // it has no text.
            answer == null || answer.isPending -> {
                showLoadingState(!g.isSingleQuestion)
            }
            answer.status == Part.PhotoMathStatus.ERROR -> {
                // Falls back to the default error string when error is null or empty.
                showError(answer.error.orEmpty().ifEmpty { context.getString(R.string.photo_solve_default_error) })
            }
            answer.text.isNotEmpty() -> {
                // The key includes the question index, e.g. prefix "m1" with selected 2 gives
                // "m1:q2", so each tab's content is tracked separately by the containers.
                val ownerKey = "$ownerKeyPrefix:q$selected"
                showContent(answer, ownerKey, isStreaming)
            }
            answer.status == Part.PhotoMathStatus.CANCELLED -> {
                showError(context.getString(R.string.photo_solve_empty_answer))
            }
            else -> {
                // Reached by answers that are not pending, not in error, have no text yet and are
                // not cancelled.
                showLoadingState(!g.isSingleQuestion)
            }
        }
    }

    fun bind(group: PhotoSolveGroup, ownerKeyPrefix: String, isStreaming: Boolean, selected: Int) {
        // Suppression applies only to a real tab change outside streaming, e.g. previous 0, new 1,
        // not streaming gives true; the first bind after a reset (selectedIndex -1) never
        // suppresses. It holds until the next bind or reset.
        suppressHeightCallback = !isStreaming && selectedIndex >= 0 && selectedIndex != selected
        selectedIndex = selected
        bindTabs(group, selected)
        bindAnswer(group, ownerKeyPrefix, isStreaming, selected)
    }

    /**
     * Cancels any pending switch and fade, clears both containers and makes container 0 the
     * visible, fully opaque active one again.
     */
    fun resetState() {
        clearPendingSwitch()
        containers.forEach { container ->
            container.animate().cancel()
            container.reset()
        }
        activeIndex = 0
        containers.forEachIndexed { index, container ->
            container.visibility = if (index == 0) VISIBLE else GONE
            container.alpha = 1f
        }
        boundKey = ""
        selectedIndex = -1
        suppressHeightCallback = false
        loadingShimmer.stop()
    }

    private fun showLoadingState(showLabel: Boolean) {
        // Hiding keeps each container's bound content, so a later showContent can still match it
        // by owner key.
        containers.forEach { it.visibility = GONE }
        errorText.visibility = GONE
        // For a single-question group the area stays blank instead of showing the label.
        if (showLabel) {
            loadingText.visibility = VISIBLE
            loadingShimmer.start()
        } else {
            loadingText.visibility = GONE
            loadingShimmer.stop()
        }
    }

    private fun showContent(answer: PhotoSolveQuestion, ownerKey: String, isStreaming: Boolean) {
        loadingText.visibility = GONE
        loadingShimmer.stop()
        errorText.visibility = GONE

        // 流式输出且本题未完成时，直接在当前容器上渐进展示
        val useStreamingReveal = isStreaming && !answer.isCompleted

        // Streaming reveal, or a rebind with the key already shown, updates the visible container
        // in place without any switch.
        if (useStreamingReveal || activeContainer.boundOwnerKey == ownerKey) {
            activeContainer.visibility = VISIBLE
            applyContent(activeContainer, answer, ownerKey, useStreamingReveal)
            return
        }

        val incoming = standbyContainer
        val outgoing = activeContainer
        // The standby buffer may still hold this key, e.g. when returning to the previous tab, so
        // it is swapped in at once and refreshed.
        if (incoming.boundOwnerKey == ownerKey) {
            switchActiveContainer(incoming, outgoing)
            applyContent(incoming, answer, ownerKey, useStreamingReveal)
            return
        }

        // 换 Tab 时延迟切换，等新内容渲染完成或超时后再显示
        incoming.onStaticContentApplied = {
            clearPendingSwitch()
            switchActiveContainer(incoming, outgoing)
        }
        // INVISIBLE rather than GONE keeps the incoming container laid out while it renders, and
        // alpha 0 lets switchActiveContainer fade it in.
        incoming.visibility = INVISIBLE
        incoming.alpha = 0f
        applyContent(incoming, answer, ownerKey, useStreamingReveal)

        // If static content is not applied within SWITCH_DELAY_MS, the switch happens anyway.
        val runnable = Runnable { finishDelayedSwitch(incoming, outgoing) }
        pendingSwitchRunnable = runnable
        pendingSwitchTarget = incoming
        incoming.postDelayed(runnable, SWITCH_DELAY_MS)
    }

    private fun finishDelayedSwitch(incoming: MarkdownBlockContainerView, outgoing: MarkdownBlockContainerView) {
        clearPendingSwitch()
        switchActiveContainer(incoming, outgoing)
    }

    private fun showError(message: String) {
        containers.forEach { it.visibility = GONE }
        loadingText.visibility = GONE
        loadingShimmer.stop()
        errorText.visibility = VISIBLE
        errorText.text = message
    }

    private fun applyContent(
        container: MarkdownBlockContainerView,
        answer: PhotoSolveQuestion,
        ownerKey: String,
        animateReveal: Boolean,
    ) {
        // boundKey is shared by both containers and holds the last key applied anywhere, so only
        // the first apply under a new key can take the reveal path; e.g. a 61-character answer
        // under a new key uses applyWithReveal, later updates for that key use applyStatic.
        val ownerKeyChanged = boundKey != ownerKey
        val longText = ownerKeyChanged && answer.text.length > 60
        boundKey = ownerKey
        if (longText) {
            container.applyWithReveal(ownerKey, answer.text, animateReveal, answer.isCompleted)
        } else {
            container.applyStatic(ownerKey, answer.text, animateReveal, answer.isCompleted)
        }
    }

    private fun switchActiveContainer(
        incoming: MarkdownBlockContainerView,
        outgoing: MarkdownBlockContainerView,
    ) {
        if (incoming === outgoing) return
        // A container missing from the list maps to index 0.
        activeIndex = containers.indexOf(incoming).coerceAtLeast(0)

        incoming.visibility = VISIBLE
        incoming.animate().cancel()
        // Fades from the alpha set in showContent, 0 for a delayed switch, up to 1 over 100 ms.
        incoming.animate()
            .alpha(1f)
            .setDuration(100)
            .start()

        outgoing.animate().cancel()
        // Alpha is restored so this container is fully opaque when it is later shown again.
        outgoing.alpha = 1f
        outgoing.visibility = GONE
    }

    companion object {
        private const val SWITCH_DELAY_MS = 400L
    }
}
