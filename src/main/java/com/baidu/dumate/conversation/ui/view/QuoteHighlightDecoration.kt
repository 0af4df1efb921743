/*
 * Draws a translucent band behind the RecyclerView items from firstPosition to lastPosition and
 * applies the same highlight to the table-row spans inside those items' TextViews. onDraw reads
 * the shared range and highlightProgress on every draw and turns progress 0..1 into paint alpha.
 * updateHighlights walks the item views in the range and gives every TableRowSpan it finds the new
 * progress. It resets spans that were lit last time but are now outside the range, and it
 * remembers what it lit in highlightedViews. TextView refreshes are throttled through
 * lastUpdateTime.
 */
package com.baidu.dumate.conversation.ui.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.table.TableRowSpan
import com.baidu.dumate.R
import com.baidu.dumate.conversation.ui.markdown.table.TableSpanHelper

/**
 * 引用来源高亮
 *
 * 在高亮范围内的条目上绘制叠加层，并同步更新文本中 span 的背景色
 */
class QuoteHighlightDecoration(context: Context) : RecyclerView.ItemDecoration() {

    // 高亮画笔
    private val highlightPaint = Paint().apply {
        // Uses the same colour resource as highlightColor, but onDraw overwrites this paint's
        // alpha before each draw.
        color = ContextCompat.getColor(context, R.color.chat_quote_highlight)
        isAntiAlias = true
    }

    /**
     * The colour handed to the spans, where the separate progress argument carries the intensity.
     */
    private val highlightColor: Int =
        ContextCompat.getColor(context, R.color.chat_quote_highlight)

    /**
     * Together with lastPosition this is an inclusive range of adapter positions. Only
     * firstPosition is checked for NO_POSITION, which means no highlight.
     */
    private var firstPosition: Int = RecyclerView.NO_POSITION
    private var lastPosition: Int = RecyclerView.NO_POSITION
    /**
     * Clamped before use, so for example 0.5 gives alpha (0.5 * 255).toInt() = 127, and 1.3 gives
     * 255.
     */
    private var highlightProgress: Float = 0f  // 当前高亮进度 0~1
    private var animator: ValueAnimator? = null

    /**
     * 上次高亮的 TextView 和其覆盖的 span 列表
     * 用于清除已离开高亮范围的 span 背景色
     */
    private var highlightedViews: List<Pair<TextView, List<TableRowSpan>>> = emptyList()

    /** 上次节流刷新 TextView 的时间戳 */
    private var lastUpdateTime = 0L

    /** 当前高亮透明度（0~255） */
    private fun currentAlpha(): Int = (highlightProgress.coerceIn(0f, 1f) * 255).toInt()

    /** 取消正在进行的动画 */
    private fun cancelAnimation() {
        // The field is cleared before cancel(), because ValueAnimator runs its cancel and end
        // listeners synchronously and those listeners should see no active animator.
        animator?.let {
            animator = null
            it.cancel()
        }
    }

    /** 清除所有高亮状态并重置 span 背景 */
    private fun clearHighlights(parent: RecyclerView?) {
        cancelAnimation()
        firstPosition = RecyclerView.NO_POSITION
        lastPosition = RecyclerView.NO_POSITION
        highlightProgress = 0f
        // 清除所有 span 背景色
        updateHighlights(null, 0)
        // Triggers onDraw, which now returns at once because firstPosition is NO_POSITION, so the
        // band disappears.
        parent?.invalidate()
    }

    /**
     * 递归遍历视图层级，收集所有包含 TableRowSpan 的 TextView 及其 span 列表
     */
    private fun collectHighlights(view: View, result: MutableList<Pair<TextView, List<TableRowSpan>>>) {
        // Depth-first walk. Each TextView with at least one row span adds one pair, TextViews
        // without spans add nothing, and other non-group views are ignored.
        if (view is TextView) {
            val spans = TableSpanHelper.getRowSpans(view.text)
            if (spans.isNotEmpty()) {
                result.add(view to spans)
            }
            return
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                collectHighlights(view.getChildAt(i), result)
            }
        }
    }

    /**
     * 刷新单个 TextView，可启用节流（最小间隔 32ms）
     * @param throttle true 时限流，false 时直接刷新
     */
    private fun refreshTextView(tv: TextView, throttle: Boolean) {
        if (throttle) {
            val now = SystemClock.uptimeMillis()
            // Example: with lastUpdateTime at 1000, a call at 1020 is dropped and a call at 1032
            // refreshes and stores 1032.
            if (now - lastUpdateTime < 32) return
            lastUpdateTime = now
        }
        TableSpanHelper.refreshText(tv)
    }

    /**
     * 更新当前高亮范围的 span 背景色
     *
     * 不在高亮范围内的旧 span 设为 0，范围内的 span 设为新进度
     *
     * @param newProgress 新的高亮进度（0=无高亮）
     */
    private fun updateHighlights(parent: RecyclerView?, newProgress: Int) {
        // 1. 找出当前高亮范围内的所有 span
        val exposedViews = mutableListOf<Pair<TextView, List<TableRowSpan>>>()
        // With progress 0 or a null parent the list stays empty, so step 3 resets every previously
        // lit span and step 4 does nothing. clearHighlights relies on this.
        if (newProgress > 0 && parent != null && firstPosition != RecyclerView.NO_POSITION) {
            // Only positions that currently have a bound view holder add spans; off-screen
            // positions return null and are skipped.
            for (pos in firstPosition..lastPosition) {
                parent.findViewHolderForAdapterPosition(pos)?.itemView?.let {
                    collectHighlights(it, exposedViews)
                }
            }
        }

        // 2. 收集当前高亮范围的 span 集合（按对象引用比较）
        val exposedSet = mutableListOf<TableRowSpan>()
        for ((_, spans) in exposedViews) {
            exposedSet.addAll(spans)
        }

        // 3. 先清理不在高亮范围的旧高亮 span
        for ((oldTv, oldSpans) in highlightedViews) {
            // Compared by reference. Spans that are still in range are not set to 0 here, which
            // avoids a flash before step 4 gives them the new progress.
            val needClear = oldSpans.filter { old -> exposedSet.none { old === it } }
            if (needClear.isNotEmpty()) {
                for (span in needClear) {
                    span.setBackground(highlightColor, 0)
                }
                // Resets bypass the throttle, so a span leaving the range is always redrawn
                // without its background.
                refreshTextView(oldTv, throttle = false)
            }
        }

        // 4. 为高亮范围内的 span 应用新进度并刷新 TextView
        val now = SystemClock.uptimeMillis()
        // One throttle decision covers the whole batch: all TextViews in range refresh together or
        // none do. Their spans still receive the new progress, so the next refresh shows the
        // latest value.
        val refresh = now - lastUpdateTime >= 32
        // The timestamp only advances when something is actually refreshed.
        if (refresh && exposedViews.isNotEmpty()) lastUpdateTime = now
        for ((tv, spans) in exposedViews) {
            for (span in spans) {
                span.setBackground(highlightColor, newProgress)
            }
            if (refresh) refreshTextView(tv, throttle = false)
        }

        // Replaced wholesale; this becomes the "old" set for the next call's step 3.
        highlightedViews = exposedViews
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (firstPosition == RecyclerView.NO_POSITION) return

        // If the first item has no view holder, for example after being scrolled off the top,
        // nothing is drawn even if later items are visible.
        val firstView = parent.findViewHolderForAdapterPosition(firstPosition)?.itemView ?: return
        val lastView = if (lastPosition == firstPosition) {
            firstView
        } else {
            parent.findViewHolderForAdapterPosition(lastPosition)?.itemView
        }

        val top = firstView.top
        // A missing last view extends the band to the bottom of the parent. The clamp keeps it
        // inside, so with parent.height 1000 and lastView.bottom 1200 the band ends at 1000.
        val bottom = (lastView?.bottom ?: parent.height).coerceAtMost(parent.height)

        // 仅当高亮范围部分在可见区域内时绘制
        if (bottom <= 0 || top >= parent.height) return

        // The band always covers the full parent width, whatever the item insets.
        highlightPaint.alpha = currentAlpha()
        c.drawRect(0f, top.toFloat(), parent.width.toFloat(), bottom.toFloat(), highlightPaint)
    }
}
