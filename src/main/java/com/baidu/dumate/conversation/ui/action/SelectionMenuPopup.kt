/*
 * Shows a copy and quote card for a text selection in one non-focusable PopupWindow that is built
 * once and reused. show stores the two callbacks and the position, then shows the window.
 * updatePosition moves it, animateIn and animateOut fade it, and dismiss hides it. The stored
 * position lets isPointInCard hit-test screen points against the card. Because the card is
 * measured at construction, a positioner can read cardWidth and cardHeight before the first show.
 */
package com.baidu.dumate.conversation.ui.action

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.baidu.dumate.R
import com.baidu.dumate.util.DensityUtils

/**
 * 划词后的“复制 / 引用”卡片，位置由 [SelectionMenuPositioner] 算出（屏幕坐标）。
 */
class SelectionMenuPopup(private val context: Context) {

    /**
     * These are read at click time, so each call to show replaces the actions of the previous
     * selection.
     */
    private var onCopy: (() -> Unit)? = null
    private var onQuote: (() -> Unit)? = null

    private val card: LinearLayout = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
        background = GradientDrawable().apply {
            setColor(Color.parseColor("#FF2B2D33"))
            cornerRadius = DensityUtils.dp(context, 8).toFloat()
        }
        addView(buildItem(R.string.chat_action_copy) { onCopy?.invoke() })
        addView(buildItem(R.string.chat_action_quote) { onQuote?.invoke() })
        // The labels are fixed, so this single measurement gives the size used both for placement
        // and for hit tests.
        measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
    }

    private val window = PopupWindow(card, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false)
    private var posX = 0
    private var posY = 0

    val cardWidth: Int get() = card.measuredWidth
    val cardHeight: Int get() = card.measuredHeight
    val isShowing: Boolean get() = window.isShowing

    fun show(
        anchor: View,
        x: Int,
        y: Int,
        direction: SelectionMenuPositioner.Direction,
        onCopy: () -> Unit,
        onQuote: () -> Unit
    ) {
        // The callbacks are replaced even when the anchor is detached and nothing is shown.
        this.onCopy = onCopy
        this.onQuote = onQuote
        if (!anchor.isAttachedToWindow) return
        posX = x
        posY = y
        // Alpha is reset so a card that was faded out earlier appears fully again.
        card.alpha = 1f
        // The pivot is set on the card edge facing the selection: the bottom when the card sits
        // above it, the top otherwise.
        card.pivotY = if (direction == SelectionMenuPositioner.Direction.ABOVE) cardHeight.toFloat() else 0f
        window.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y)
    }

    fun updatePosition(x: Int, y: Int) {
        posX = x
        posY = y
        // The position is stored even while the window is hidden, and -1 keeps the current size.
        if (window.isShowing) window.update(x, y, -1, -1)
    }

    fun animateIn() {
        // Cancelling first stops a fade already in progress, so the new fade starts from the
        // current alpha.
        card.animate().cancel()
        card.animate().alpha(1f).setDuration(ANIM_MS).start()
    }

    fun animateOut() {
        card.animate().cancel()
        card.animate().alpha(0f).setDuration(ANIM_MS).start()
    }

    fun dismiss() {
        card.animate().cancel()
        window.dismiss()
    }

    /** 屏幕坐标是否落在卡片上（卡片显示且未淡出时）。 */
    fun isPointInCard(x: Int, y: Int): Boolean {
        // A faded-out card matches no point even though its window may still be showing. Example:
        // a card at (100, 200) sized 300 by 120 contains (250, 260) but not (400, 260), because
        // Rect excludes its right edge.
        if (!window.isShowing || card.alpha == 0f) return false
        return Rect(posX, posY, posX + cardWidth, posY + cardHeight).contains(x, y)
    }

    private fun buildItem(labelRes: Int, click: () -> Unit): View = TextView(context).apply {
        setText(labelRes)
        setTextColor(Color.WHITE)
        textSize = 14f
        val h = DensityUtils.dp(context, 14)
        val v = DensityUtils.dp(context, 10)
        setPadding(h, v, h, v)
        setOnClickListener { click() }
    }

    private companion object {
        const val ANIM_MS = 120L
    }
}
