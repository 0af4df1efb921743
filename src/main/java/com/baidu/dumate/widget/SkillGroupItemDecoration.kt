/*
 * Draws a visual frame around runs of skill and plugin rows in a RecyclerView, plus thin lines
 * between neighbouring rows inside a run. Each onDraw pass walks the attached children in layout
 * order and collects GroupBounds, one per run of consecutive children that share a grouped view
 * type. It then strokes one rounded rectangle per run, from the top of the run's first child to
 * the bottom of its last. A second pass draws dividers between adapter-adjacent children of the
 * same grouped type. View types come from SkillListAdapter's constants, and TYPE_HEADER rows break
 * runs.
 */
package com.baidu.dumate.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Android 端的技能分组视觉约束：
 * - 用分组外框包裹成组项
 * - 用内部线分隔同组内的项
 */
class SkillGroupItemDecoration(context: Context) : RecyclerView.ItemDecoration() {

    /**
     * One run of consecutive grouped children; startView and endView are the same view when the
     * run has a single item.
     */
    data class GroupBounds(
        val type: Int,
        val startView: View,
        val endView: View
    )

    /**
     * Scales dp by the display density, e.g. 16dp at density 3.0 gives 48px.
     */
    private fun dpToPx(context: Context, dp: Float): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            context.resources.displayMetrics
        )
    }

    /**
     * Shared by both paints; half of it is also used to pull the box edges inward.
     */
    private val dividerWidth = dpToPx(context, 0.5f)
    private val cornerRadius = dpToPx(context, 16f)
    private val horizontalPadding = dpToPx(context, 16f)
    /**
     * Dividers are inset 32dp from each edge, so they stay inside the 16dp-padded box.
     */
    private val startInset = dpToPx(context, 32f)
    private val endInset = dpToPx(context, 32f)

    /**
     * Stroke only, so the box outlines items without filling the area behind them.
     */
    private val boxPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.parseColor("#E4E7EB")
        strokeWidth = dividerWidth
    }

    private val dividerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#E4E7EB")
        strokeWidth = dividerWidth
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val adapter = parent.adapter ?: return
        val childCount = parent.childCount
        if (childCount == 0) return

        // Build groups
        val groups = mutableListOf<GroupBounds>()
        var startView: View? = null
        var endView: View? = null
        // -1 matches no view type, so the first grouped child always opens a new run.
        var currentType = -1

        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            // Children without an adapter position, such as ones being removed, neither extend nor
            // break the current run.
            if (position == RecyclerView.NO_POSITION) continue

            val type = adapter.getItemViewType(position)
            val isGroupedItem = type == SkillListAdapter.TYPE_SKILL || type == SkillListAdapter.TYPE_PLUGIN

            // A non-grouped row closes any open run; endView is always set together with
            // startView, so the !! holds.
            if (!isGroupedItem) {
                if (startView != null) {
                    groups.add(GroupBounds(currentType, startView, endView!!))
                    startView = null
                    endView = null
                    currentType = -1
                }
                continue
            }

            // Switching between skill and plugin closes one run and opens another, giving adjacent
            // sections separate boxes.
            if (type != currentType) {
                if (startView != null) {
                    groups.add(GroupBounds(currentType, startView, endView!!))
                }
                currentType = type
                startView = child
                endView = child
            } else {
                endView = child
            }
        }
        // Flushes the run still open after the last child.
        if (startView != null) {
            groups.add(GroupBounds(currentType, startView, endView!!))
        }

        val rect = RectF()
        // A stroke is centred on its path, so shifting each edge by half the width keeps the line
        // inside the children's bounds.
        val lineOffset = dividerWidth / 2

        for (group in groups) {
            val left = horizontalPadding + lineOffset
            val right = parent.width - horizontalPadding - lineOffset
            val top = group.startView.top + lineOffset
            val bottom = group.endView.bottom - lineOffset

            // Skips runs whose inset height is zero or negative.
            if (bottom > top) {
                rect.set(left, top, right, bottom)
                c.drawRoundRect(rect, cornerRadius, cornerRadius, boxPaint)
            }
        }

        // 组内分隔线（同类型组项）
        for (i in 0 until childCount - 1) {
            val child = parent.getChildAt(i)
            val adjacent = parent.getChildAt(i + 1)
            val childPos = parent.getChildAdapterPosition(child)
            val adjacentPos = parent.getChildAdapterPosition(adjacent)
            if (childPos == RecyclerView.NO_POSITION || adjacentPos == RecyclerView.NO_POSITION) continue
            // Requires consecutive adapter positions, so no divider is drawn between children that
            // are not neighbours in the data.
            if (adjacentPos != childPos + 1) continue

            val type = adapter.getItemViewType(childPos)
            if (type != adapter.getItemViewType(adjacentPos)) continue
            if (type != SkillListAdapter.TYPE_SKILL && type != SkillListAdapter.TYPE_PLUGIN) continue

            // The line lies on the upper child's bottom edge, so a run's last item gets none; the
            // next child is either a different type or absent.
            val y = child.bottom.toFloat()
            c.drawLine(startInset, y, parent.width - endInset, y, dividerPaint)
        }
    }
}
