/*
 * Shows a vertically scrolling list of text lines, one highlighted at a time, and cycles through
 * it automatically while attached to a window. Four stacked rows live in a container; each cycle a
 * ValueAnimator slides the container up one row while cross-fading alpha, scale and dots, then
 * snaps the container back, restores the resting row styles and shifts the texts by one index.
 * After each animation a delayed runnable waits the rest duration before the next scroll. setData
 * restarts from index 0, and detaching cancels both the animator and the pending runnable.
 */
package com.baidu.dumate.login.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

class BannerWheelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val itemHeightDp = 32
    private val gapDp = 8
    /**
     * Each row slot is 40 dp, the 32 dp item plus an 8 dp gap, so the four-slot container is 160
     * dp tall.
     */
    private val rowHeightDp = itemHeightDp + gapDp
    private val textSizeDp = 16
    private val smallTextSizeDp = 14
    /**
     * Non-active rows are scaled by this ratio so their 16 sp text looks like 14 sp: 14 / 16 =
     * 0.875.
     */
    private val scaleFactor = smallTextSizeDp / textSizeDp.toFloat()

    private val dimmedAlpha = 0.2f
    private val fadedAlpha = 0.1f
    private val visibleAlpha = 1f

    /**
     * By default one cycle is 1800 ms of motion then 1200 ms at rest; the setters below change
     * these with 200 ms floors.
     */
    private var animDurationMs = 1800L
    private var restDurationMs = 1200L

    private val minAnimDurationMs = 200L
    private val minRestDurationMs = 200L
    private val minIntervalMs = 200L

    private val textColor = 0xFF03081A.toInt()
    private val dotColor = 0xFF5C61FF.toInt()

    private var items: List<String> = emptyList()
    /**
     * Index into items of the text in the active row, advanced modulo the list size after each
     * scroll.
     */
    private var currentIndex = 0
    private var showCenterDots = true

    private val container: LinearLayout
    private val rowPrevious: WheelRow
    private val rowCurrent: WheelRow
    private val rowNext: WheelRow
    private val rowNextNext: WheelRow

    private var animator: ValueAnimator? = null

    /**
     * One shared instance, so removeCallbacks can find and drop a scroll that was already posted.
     */
    private val autoScrollRunnable = Runnable { startScrollAnimation() }

    init {
        // Clipping here hides container rows outside this view's bounds, including the row pushed
        // above the top during a scroll.
        clipChildren = true
        container = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            clipChildren = false
        }
        addView(container, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            dpToPx(rowHeightDp) * 4
        ))

        // Rows are added top to bottom as previous, current, next and the one after; the scroll
        // animation relies on that order.
        rowPrevious = createRow().also {
            container.addView(it.row, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(rowHeightDp)
            ))
        }
        rowCurrent = createRow().also {
            container.addView(it.row, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(rowHeightDp)
            ))
        }
        rowNext = createRow().also {
            container.addView(it.row, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(rowHeightDp)
            ))
        }
        rowNextNext = createRow().also {
            container.addView(it.row, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(rowHeightDp)
            ))
        }

        resetRows()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // With no data yet, setData starts the cycle later instead.
        if (items.isNotEmpty()) {
            scheduleNext()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancelScroll()
    }

    class WheelRow(
        val row: LinearLayout,
        val text: TextView,
        val leftDot: View,
        val rightDot: View
    )

    /**
     * Uses the display density and truncates, e.g. 40 dp at density 2.75 gives 110 px.
     */
    private fun dpToPx(dp: Int): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), resources.displayMetrics
        ).toInt()
    }

    private fun createDot(): View {
        return View(context).apply {
            background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(dotColor)
            }
        }
    }

    /**
     * Builds one row as a 5 dp dot, the single-line text and another 5 dp dot, each dot 12 dp from
     * the text, centred as a group.
     */
    private fun createRow(): WheelRow {
        val row = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER
            clipChildren = false
        }

        val leftDot = createDot()
        val text = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeDp.toFloat())
            setTextColor(textColor)
            gravity = Gravity.CENTER
            maxLines = 1
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
        }
        val rightDot = createDot()

        row.addView(leftDot, LinearLayout.LayoutParams(dpToPx(5), dpToPx(5)).apply {
            marginEnd = dpToPx(12)
        })
        row.addView(text, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ))
        row.addView(rightDot, LinearLayout.LayoutParams(dpToPx(5), dpToPx(5)).apply {
            marginStart = dpToPx(12)
        })

        return WheelRow(row, text, leftDot, rightDot)
    }

    /**
     * Resting look: previous at alpha 0.1, current at full alpha and scale with dots per
     * showCenterDots, next at 0.2, and the fourth row hidden at 0 so it can fade in during a
     * scroll.
     */
    private fun resetRows() {
        val centerDotAlpha = if (showCenterDots) 1f else 0f
        setRowFaded(rowPrevious)
        setRowActive(rowCurrent, centerDotAlpha)
        setRowDimmed(rowNext)
        setRowDimmed(rowNextNext)
        rowNextNext.row.alpha = 0f
    }

    private fun setRowFaded(row: WheelRow) {
        row.row.alpha = fadedAlpha
        row.row.scaleX = scaleFactor
        row.row.scaleY = scaleFactor
        row.leftDot.alpha = 0f
        row.rightDot.alpha = 0f
    }

    private fun setRowDimmed(row: WheelRow) {
        row.row.alpha = dimmedAlpha
        row.row.scaleX = scaleFactor
        row.row.scaleY = scaleFactor
        row.leftDot.alpha = 0f
        row.rightDot.alpha = 0f
    }

    private fun setRowActive(row: WheelRow, dotAlpha: Float) {
        row.row.alpha = visibleAlpha
        row.row.scaleX = 1f
        row.row.scaleY = 1f
        row.leftDot.alpha = dotAlpha
        row.rightDot.alpha = dotAlpha
    }

    /**
     * Fills the rows with currentIndex - 1 through currentIndex + 2 modulo the size; with one item
     * all rows show it, with two the fourth row repeats the current one.
     */
    private fun updateTexts() {
        val n = items.size
        if (n == 0) return
        // Wrap around so the previous row shows the last item when at index 0
        rowPrevious.text.text = items[((currentIndex - 1) % n + n) % n]
        rowCurrent.text.text = items[currentIndex % n]
        rowNext.text.text = items[(currentIndex + 1) % n]
        rowNextNext.text.text = items[(currentIndex + 2) % n]
    }

    fun setData(items: List<String>) {
        cancelScroll()
        this.items = items
        // Set after cancelScroll, because cancelling runs the end listener, which would otherwise
        // advance the index past 0.
        currentIndex = 0
        resetRows()
        updateTexts()
        if (isAttachedToWindow && this.items.isNotEmpty()) {
            scheduleNext()
        }
    }

    /**
     * Splits one period into 60 % motion and the rest idle, each floored at 200 ms. E.g. 3000 ms
     * gives 1800 + 1200; 100 ms is raised to 200, giving 120 raised to 200 plus 0 raised to 200, a
     * real period of 400 ms.
     */
    fun setIntervalMs(intervalMs: Long) {
        val safeIntervalMs = intervalMs.coerceAtLeast(minIntervalMs)
        animDurationMs = (safeIntervalMs * 0.6f).toLong().coerceAtLeast(minAnimDurationMs)
        restDurationMs = (safeIntervalMs - animDurationMs).coerceAtLeast(minRestDurationMs)
    }

    fun setAnimDurationMs(durationMs: Long) {
        animDurationMs = durationMs.coerceAtLeast(minAnimDurationMs)
    }

    fun setRestDurationMs(durationMs: Long) {
        restDurationMs = durationMs.coerceAtLeast(minRestDurationMs)
    }

    fun setShowCenterDots(show: Boolean) {
        showCenterDots = show
        resetRows()
    }

    private fun scheduleNext() {
        if (items.isEmpty()) return
        // Dropping any earlier post first means repeated calls, such as attach after setData,
        // leave a single pending scroll.
        removeCallbacks(autoScrollRunnable)
        postDelayed(autoScrollRunnable, restDurationMs)
    }

    private fun cancelScroll() {
        // Cancelling runs onAnimationEnd, which posts the next scroll; the runnable is removed after it.
        animator?.cancel()
        removeCallbacks(autoScrollRunnable)
        animator = null
    }

    private fun startScrollAnimation() {
        if (items.isEmpty()) return

        val rowH = dpToPx(rowHeightDp).toFloat()
        val centerDotAlpha = if (showCenterDots) 1f else 0f
        // Progress t runs from 0 to 1; each row property below is linear in t, and the easing
        // comes only from the interpolator.
        val anim = ValueAnimator.ofFloat(0f, 1f)
        anim.duration = animDurationMs
        anim.interpolator = AccelerateDecelerateInterpolator()
        // Scrolls up one row: the current row fades out while the next one becomes active
        anim.addUpdateListener { va ->
            val t = va.animatedValue as Float

            // At t = 0.5 the container is half a row up, the current row at alpha 0.55 and scale
            // 0.9375, and the next row at alpha 0.6.
            container.translationY = -rowH * t

            rowCurrent.row.alpha = visibleAlpha + (fadedAlpha - visibleAlpha) * t
            rowCurrent.row.scaleX = 1f - (1f - scaleFactor) * t
            rowCurrent.row.scaleY = 1f - (1f - scaleFactor) * t
            rowCurrent.leftDot.alpha = centerDotAlpha * (1f - t)
            rowCurrent.rightDot.alpha = centerDotAlpha * (1f - t)

            rowNext.row.alpha = dimmedAlpha + (visibleAlpha - dimmedAlpha) * t
            rowNext.row.scaleX = scaleFactor + (1f - scaleFactor) * t
            rowNext.row.scaleY = scaleFactor + (1f - scaleFactor) * t
            rowNext.leftDot.alpha = centerDotAlpha * t
            rowNext.rightDot.alpha = centerDotAlpha * t

            // Previous row fades from 0.1 to 0 as it leaves the top; the fourth row fades from 0
            // to 0.2, the next row's resting alpha.
            rowPrevious.row.alpha = fadedAlpha * (1f - t)

            rowNextNext.row.alpha = dimmedAlpha * t
        }

        anim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // At t = 1 each moved row matches the resting look of the slot it now occupies, so
                // snapping back, resetting and shifting the texts leaves the display unchanged.
                container.translationY = 0f
                resetRows()
                if (items.isNotEmpty()) {
                    // Wraps from the last item to the first, e.g. index 2 of 3 becomes 0.
                    currentIndex = (currentIndex + 1) % items.size
                    updateTexts()
                    // Rest starts only after the motion ends, so one cycle lasts animDurationMs +
                    // restDurationMs.
                    postDelayed(autoScrollRunnable, restDurationMs)
                }
            }
        })

        animator = anim
        anim.start()
    }
}
