/*
 * Draws a dashed vertical line beneath the list that links the step icons of the attached rows.
 * Each draw pass reads the icon bounds of the children, sorts them by adapter position and joins
 * each neighbouring pair, stopping endGap short of each icon. The line also runs to the top or
 * bottom padding edge when the adapter has another item of the same view type before the first
 * anchor or after the last one, so the line carries on into rows scrolled out of view.
 */
package com.baidu.dumate.conversation.ui.dialog.timeline

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.baidu.dumate.R

class TimelineDecoration(context: Context) : RecyclerView.ItemDecoration() {

	/**
	 * The stroke is 1 dp wide, with dashes 4 dp long and gaps 3 dp long.
	 */
	private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
		color = ContextCompat.getColor(context, R.color.execution_detail_timeline)
		style = Paint.Style.STROKE
		strokeWidth = dpToPx(context, 1f)
		pathEffect = DashPathEffect(
			floatArrayOf(dpToPx(context, 4f), dpToPx(context, 3f)),
			0f
		)
	}

	private val endGap: Float = dpToPx(context, 3f)

	private fun dpToPx(context: Context, dp: Float): Float {
		return TypedValue.applyDimension(
			TypedValue.COMPLEX_UNIT_DIP,
			dp,
			context.resources.displayMetrics
		)
	}

	/**
	 * As an ItemDecoration.onDraw, this paints before the child views and so sits beneath them.
	 */
	override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
		super.onDraw(canvas, parent, state)
		if (state.itemCount == 0 || parent.childCount == 0) {
			return
		}

		val anchors = mutableListOf<Anchor>()
		for (index in 0 until parent.childCount) {
			val child = parent.getChildAt(index)
			// Children without a stepIcon view give no anchor, so the line between their
			// neighbours runs past them.
			val icon = child.findViewById<View>(R.id.stepIcon) ?: continue
			val adapterPosition = parent.getChildAdapterPosition(child)
			if (adapterPosition == RecyclerView.NO_POSITION) {
				continue
			}
			val viewType = parent.getChildViewHolder(child).itemViewType
			// icon.left and icon.top are measured from the icon's parent, so these coordinates are
			// exact only when that parent is the row view itself.
			val centerX = child.left + icon.left + icon.width / 2f
			anchors += Anchor(
				adapterPosition = adapterPosition,
				viewType = viewType,
				centerX = centerX,
				topY = (child.top + icon.top).toFloat(),
				bottomY = (child.top + icon.bottom).toFloat()
			)
		}

		// Child order need not follow adapter order, so the anchors are sorted by adapter position
		// before they are paired.
		val sortedAnchors = anchors.sortedWith(AnchorComparator())
		if (sortedAnchors.isEmpty()) {
			return
		}

		val adapter = parent.adapter ?: return
		val firstAnchor = sortedAnchors.first()
		val lastAnchor = sortedAnchors.last()

		// For example, if the first anchor is at position 5 and an item of the same type sits at
		// position 2, the line runs from paddingTop to 3 dp above that icon.
		if (hasTypeBefore(adapter, firstAnchor.adapterPosition, firstAnchor.viewType)) {
			val startY = parent.paddingTop.toFloat()
			val endY = firstAnchor.topY - endGap
			drawSegment(canvas, firstAnchor.centerX, startY, endY)
		}

		for (index in 0 until sortedAnchors.lastIndex) {
			val current = sortedAnchors[index]
			val next = sortedAnchors[index + 1]
			// Each segment is drawn straight down at the upper anchor's centerX.
			drawSegment(canvas, current.centerX, current.bottomY + endGap, next.topY - endGap)
		}

		if (hasTypeAfter(adapter, lastAnchor.adapterPosition, lastAnchor.viewType)) {
			val startY = lastAnchor.bottomY + endGap
			val endY = (parent.height - parent.paddingBottom).toFloat()
			drawSegment(canvas, lastAnchor.centerX, startY, endY)
		}
	}

	/**
	 * Segments with no positive length are skipped, such as those between icons closer together
	 * than twice endGap.
	 */
	private fun drawSegment(canvas: Canvas, x: Float, startY: Float, endY: Float) {
		if (endY > startY) {
			canvas.drawLine(x, startY, x, endY, paint)
		}
	}

	/**
	 * This scan and hasTypeBefore walk the adapter item by item on every draw.
	 */
	private fun hasTypeAfter(
		adapter: RecyclerView.Adapter<*>,
		adapterPosition: Int,
		viewType: Int
	): Boolean {
		for (position in adapterPosition + 1 until adapter.itemCount) {
			if (adapter.getItemViewType(position) == viewType) {
				return true
			}
		}
		return false
	}

	private fun hasTypeBefore(
		adapter: RecyclerView.Adapter<*>,
		adapterPosition: Int,
		viewType: Int
	): Boolean {
		for (position in 0 until adapterPosition) {
			if (adapter.getItemViewType(position) == viewType) {
				return true
			}
		}
		return false
	}

	private data class Anchor(
		val adapterPosition: Int,
		val viewType: Int,
		val centerX: Float,
		val topY: Float,
		val bottomY: Float
	)

	private class AnchorComparator : Comparator<Anchor> {
		override fun compare(o1: Anchor, o2: Anchor): Int = compareValues(o1.adapterPosition, o2.adapterPosition)
	}
}
