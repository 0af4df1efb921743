/*
 * Lays out children left to right, wrapping to a new line when the next child would exceed the
 * available width. onMeasure measures every visible child and derives one shared gap from the
 * widest child via computeSpacing. It then walks the children and records each one's position in
 * childXs and childYs. onLayout only replays those positions, so it depends on a preceding measure
 * pass. Line height is the tallest child in that line, and lines are separated by lineSpacingPx.
 * Each spacing setter requests a new layout only when the value actually changes.
 */
package com.baidu.dumate.widget

import android.content.Context
import android.view.View
import android.view.ViewGroup

/**
 * 流式布局，像文章排版一样自动换行。
 * child 的间距在“最宽子项能放下每行 [minItemsPerLine] 格”时保持舒适的最大间距 [itemSpacingPx]，
 * 否则按最宽子项和可用宽度反推出的紧凑间距排布。
 */
class FlowLayout @JvmOverloads constructor(
    context: Context
) : ViewGroup(context) {

    /**
     * Preferred gap between neighbours in a line; it is kept unless computeSpacing has to shrink
     * it.
     */
    var itemSpacingPx: Int = 0
        set(value) {
            if (field != value) {
                field = value
                requestLayout()
            }
        }

    /**
     * Vertical gap added between lines, never after the last one.
     */
    var lineSpacingPx: Int = 0
        set(value) {
            if (field != value) {
                field = value
                requestLayout()
            }
        }

    /** 每行理想最少放下的 child 数，用于按最宽子项反推压缩间距。<=1 表示不压缩。 */
    var minItemsPerLine: Int = 0
        set(value) {
            if (field != value) {
                field = value
                requestLayout()
            }
        }

    /** 压缩后 child 间距的下限 */
    var minItemSpacingPx: Int = 0
        set(value) {
            if (field != value) {
                field = value
                requestLayout()
            }
        }

    /**
     * Top-left position for each child index, filled during measure; GONE children get a 0
     * placeholder so the indices match getChildAt.
     */
    private val childXs = ArrayList<Int>()
    private val childYs = ArrayList<Int>()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        childXs.clear()
        childYs.clear()

        // When the spec size is 0 this is at most 0, and the wrap check below is then skipped, so
        // all children stay on one line.
        val availableWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingStart - paddingEnd

        // 先量出所有 child 的宽度，既用于测量尺寸，也用于反推间距
        var maxChildWidth = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            if (child.measuredWidth > maxChildWidth) maxChildWidth = child.measuredWidth
        }

        // Computed once for the whole pass, so every line uses the same gap.
        val effectiveSpacing = computeSpacing(
            availableWidth, maxChildWidth, itemSpacingPx, minItemsPerLine, minItemSpacingPx
        )

        var lineWidth = 0
        var lineHeight = 0
        var lineCount = 0
        var maxTotalWidth = 0
        var totalHeight = 0
        var x = paddingStart
        var y = paddingTop

        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) {
                childXs.add(0)
                childYs.add(0)
                continue
            }
            val childWidth = child.measuredWidth
            // 放不下则换行（每行至少放一个）
            if (lineCount > 0 && availableWidth > 0 &&
                lineWidth + (if (lineCount == 0) childWidth else effectiveSpacing + childWidth) > availableWidth
            ) {
                // Closing a line: its width feeds the widest-line total, and its height plus
                // lineSpacingPx moves the next line down.
                maxTotalWidth = maxOf(maxTotalWidth, lineWidth)
                totalHeight += lineHeight + lineSpacingPx
                x = paddingStart
                y = paddingTop + totalHeight
                lineWidth = 0
                lineHeight = 0
                lineCount = 0
            }
            if (lineCount > 0) x += effectiveSpacing
            childXs.add(x)
            childYs.add(y)
            x += childWidth
            // Example: children 50 and 60 wide with a gap of 10 give lineWidth 50, then 120.
            lineWidth += if (lineCount == 0) childWidth else effectiveSpacing + childWidth
            lineHeight = maxOf(lineHeight, child.measuredHeight)
            lineCount++
        }
        // Folds in the last line, which gets no trailing lineSpacingPx; line heights 40 and 30
        // with spacing 8 give 78. With no visible children, only padding remains.
        maxTotalWidth = maxOf(maxTotalWidth, lineWidth)
        totalHeight += lineHeight

        // resolveSize caps the content size at an AT_MOST limit, and an EXACTLY spec replaces it.
        setMeasuredDimension(
            resolveSize(maxTotalWidth + paddingStart + paddingEnd, widthMeasureSpec),
            resolveSize(totalHeight + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    /**
     * Positions come from the last onMeasure and are relative to this view, as child.layout
     * expects.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // Also skips indices beyond the recorded lists, such as children added since the last
            // measure.
            if (child.visibility == View.GONE || i >= childXs.size) continue
            val childX = childXs[i]
            val childY = childYs[i]
            child.layout(childX, childY, childX + child.measuredWidth, childY + child.measuredHeight)
        }
    }

    companion object {
        /**
         * 计算 child 实际排布间距：child 间距在最宽子项能放下每行 [minItems] 格时保持 [itemSpacing]，
         * 否则按“(最宽子项*minItems + 间距*(minItems-1)) 撑满可用宽度”反推，
         * 反推结果不小于 [minSpacing]
         */
        fun computeSpacing(
            availableWidth: Int,
            maxChildWidth: Int,
            itemSpacing: Int,
            minItems: Int,
            minSpacing: Int
        ): Int {
            // No compression when no minimum is requested, no child is visible, or the width is
            // not positive.
            if (minItems <= 1 || maxChildWidth <= 0 || availableWidth <= 0) {
                return itemSpacing
            }
            // Example: width 300, widest child 90, spacing 20, minItems 3 give a required width of
            // 40+270=310, which exceeds 300, so the gap becomes (300-270)/2=15.
            val gapCount = minItems - 1
            val requiredWidth = itemSpacing * gapCount + maxChildWidth * minItems
            // If the widest child is 100, (300-300)/2=0 and the result is raised to minSpacing;
            // the division by the gap count truncates.
            return if (requiredWidth <= availableWidth) {
                itemSpacing
            } else {
                ((availableWidth - maxChildWidth * minItems) / gapCount).coerceAtLeast(minSpacing)
            }
        }
    }
}
