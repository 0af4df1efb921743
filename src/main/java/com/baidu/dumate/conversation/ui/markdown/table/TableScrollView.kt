/*
 * Horizontally scrolling table container that measures its child at an exact width. That width is
 * the child's own positive layout width, or else the space left after padding. It only intercepts
 * touch when the child is wider than the visible area. A clearly horizontal drag blocks ancestor
 * interception and fires onUserHorizontalScroll before normal HorizontalScrollView handling.
 */
package com.baidu.dumate.conversation.ui.markdown.table

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import kotlin.math.abs

/** 表格横向滚动容器；在**水平**意图下避免误触外层父级 dispatch。 */
internal class TableScrollView(
    context: Context,
) : HorizontalScrollView(context) {

    /**
     * Invoked at most once per touch gesture, when a drag first passes the slop horizontally.
     */
    var onUserHorizontalScroll: (() -> Unit)? = null

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    private var isDragging = false
    private var didEmitIntent = false

    init {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
        )
        isHorizontalScrollBarEnabled = false
        overScrollMode = View.OVER_SCROLL_NEVER
        isFillViewport = false
        clipToPadding = false
    }

    fun cancelLongPresses() {
        for (i in 0 until childCount) {
            getChildAt(i)?.cancelLongPress()
        }
    }

    internal fun getChildWidthMeasureSpec(
        child: View,
        parentWidthMeasureSpec: Int,
        widthUsed: Int = 0,
    ): Int {
        val layoutParams = child.layoutParams
        val childDimen = layoutParams?.width ?: ViewGroup.LayoutParams.MATCH_PARENT
        val hPad = paddingLeft + paddingRight
        val avail = MeasureSpec.getSize(parentWidthMeasureSpec) - hPad - widthUsed
        // Example: with a parent of 1080 and 16 padding on each side, a child width of 1500 gives
        // EXACTLY 1500. MATCH_PARENT, WRAP_CONTENT or 0 give EXACTLY 1048, and negative results
        // clamp to 0.
        val size = if (childDimen > 0) childDimen else avail
        return MeasureSpec.makeMeasureSpec(
            size.coerceAtLeast(0),
            MeasureSpec.EXACTLY,
        )
    }

    internal fun getChildHeightMeasureSpec(
        child: View,
        parentHeightMeasureSpec: Int,
        heightUsed: Int,
    ): Int {
        val vPad = paddingTop + paddingBottom + heightUsed
        val layoutParams = child.layoutParams
        val childDimen = layoutParams?.height ?: ViewGroup.LayoutParams.WRAP_CONTENT
        return ViewGroup.getChildMeasureSpec(
            parentHeightMeasureSpec,
            vPad,
            childDimen,
        )
    }

    /**
     * Uses the laid-out widths, so before the first layout both are 0 and this reports false.
     */
    private fun isContentWiderThanViewport(): Boolean {
        val child = getChildAt(0) ?: return false
        val childWidth = child.width
        val visibleWidth = width - paddingLeft - paddingRight
        return childWidth > visibleWidth
    }

    override fun measureChild(
        child: View,
        parentWidthMeasureSpec: Int,
        parentHeightMeasureSpec: Int,
    ) {
        child.measure(
            getChildWidthMeasureSpec(child, parentWidthMeasureSpec),
            getChildHeightMeasureSpec(child, parentHeightMeasureSpec, 0),
        )
    }

    override fun measureChildWithMargins(
        child: View,
        parentWidthMeasureSpec: Int,
        widthUsed: Int,
        parentHeightMeasureSpec: Int,
        heightUsed: Int,
    ) {
        // Horizontal margins are passed as the width used, and vertical margins are added to
        // heightUsed; layout params without margins count as zero margins.
        val margin = child.layoutParams as? ViewGroup.MarginLayoutParams
        val leftRight = (margin?.leftMargin ?: 0) + (margin?.rightMargin ?: 0)
        val topBottom = (margin?.topMargin ?: 0) + (margin?.bottomMargin ?: 0)
        child.measure(
            getChildWidthMeasureSpec(child, parentWidthMeasureSpec, leftRight),
            getChildHeightMeasureSpec(child, parentHeightMeasureSpec, topBottom + heightUsed),
        )
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // When the table fits, touches are never intercepted here, so the children and the parent
        // handle the whole gesture.
        if (!isContentWiderThanViewport()) {
            return false
        }
        when (ev.actionMasked) {
            // Record the start point and reset per-gesture flags; the event still goes on to
            // super.
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                isDragging = false
                didEmitIntent = false
            }
            MotionEvent.ACTION_MOVE -> {
                if (!isDragging) {
                    val dx = abs(ev.x - downX)
                    val dy = abs(ev.y - downY)
                    // Within the slop nothing is decided yet. Beyond it the larger axis wins, and
                    // ties count as vertical: with a slop of 8, dx 20 and dy 5 is horizontal.
                    if (dx > touchSlop || dy > touchSlop) {
                        isDragging = true
                        if (dx > dy) {
                            // Keeps ancestors from intercepting the rest of this drag.
                            parent?.requestDisallowInterceptTouchEvent(true)
                            cancelLongPresses()
                            if (!didEmitIntent) {
                                didEmitIntent = true
                                onUserHorizontalScroll?.invoke()
                            }
                        } else {
                            // A vertical drag is not intercepted. Because isDragging stays true,
                            // later moves in this gesture skip these checks and go straight to
                            // super.
                            return false
                        }
                    } else {
                        return false
                    }
                }
            }
        }
        return super.onInterceptTouchEvent(ev)
    }
}
