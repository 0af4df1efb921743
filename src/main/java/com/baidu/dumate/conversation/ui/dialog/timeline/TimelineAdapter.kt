/*
 * Shows a list of TimelineStep items as separator rows or step rows, and DiffCallback works out
 * which rows changed. A kept row whose item changed gets the "content" payload and is rebound
 * without first resetting its arrow, subtitle and click state. Any other bind resets them first.
 * Step rows pass a tap to onOpenDetail only when the step says it has a detail to open. Both
 * holders set a top margin of 0 dp for the first row and 20 dp for each later row.
 */
package com.baidu.dumate.conversation.ui.dialog.timeline

import android.content.res.Resources
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.baidu.dumate.R

class TimelineAdapter(
	private val onOpenDetail: (TimelineStep) -> Unit
) : ListAdapter<TimelineStep, RecyclerView.ViewHolder>(DiffCallback) {

	/**
	 * The value is in dp and the holders convert it to pixels. For example, position 3 gives 20
	 * dp, which is 40 px at density 2.0.
	 */
	private fun marginFor(position: Int): Int {
		return if (position == 0) 0 else 20
	}

	/**
	 * StepStartStep items use the separator layout, and every other step subtype shares the step
	 * layout.
	 */
	override fun getItemViewType(position: Int): Int {
		return when (getItem(position)) {
			is TimelineStep.StepStartStep -> VIEW_TYPE_SEPARATOR
			else -> VIEW_TYPE_STEP
		}
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		return when (viewType) {
			VIEW_TYPE_SEPARATOR -> SeparatorViewHolder(
				LayoutInflater.from(parent.context)
					.inflate(R.layout.item_timeline_separator, parent, false)
			)

			else -> StepViewHolder(
				LayoutInflater.from(parent.context)
					.inflate(R.layout.item_timeline_step, parent, false), onOpenDetail
			)
		}
	}

	/**
	 * A full bind passes isBindAll = true, so a recycled StepViewHolder drops the arrow, subtitle,
	 * click listener and background left from its previous item.
	 */
	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		val item = getItem(position)
		val topMargin = marginFor(position)
		when (holder) {
			is StepViewHolder -> holder.bind(item, topMargin, true)
			is SeparatorViewHolder -> holder.bind(item, topMargin)
		}
	}

	override fun onBindViewHolder(
		holder: RecyclerView.ViewHolder,
		position: Int,
		payloads: MutableList<Any>
	) {
		// A content payload rebinds in place with isBindAll = false and skips the reset. Any other
		// payload list, including an empty one, goes to super, which runs the full bind above.
		if (payloads.isNotEmpty() && payloads.contains(PAYLOAD_CONTENT)) {
			val item = getItem(position)
			val topMargin = marginFor(position)
			when (holder) {
				is StepViewHolder -> holder.bind(item, topMargin, false)
				is SeparatorViewHolder -> holder.bind(item, topMargin)
			}
			return
		}
		super.onBindViewHolder(holder, position, payloads)
	}

	companion object {
		private const val VIEW_TYPE_SEPARATOR = 1
		private const val VIEW_TYPE_STEP = 0
		private const val PAYLOAD_CONTENT = "content"

		/**
		 * Rows match by key and count as changed when the items are unequal. getChangePayload
		 * returns the same marker for every change, so each update of a kept row takes the payload
		 * path.
		 */
		val DiffCallback = object : DiffUtil.ItemCallback<TimelineStep>() {
			override fun areItemsTheSame(oldItem: TimelineStep, newItem: TimelineStep): Boolean {
				return oldItem.key == newItem.key
			}

			override fun areContentsTheSame(oldItem: TimelineStep, newItem: TimelineStep): Boolean {
				return oldItem == newItem
			}

			override fun getChangePayload(oldItem: TimelineStep, newItem: TimelineStep): Any {
				return PAYLOAD_CONTENT
			}
		}

		/**
		 * Uses the system display density and truncates the result, so 20 dp at density 2.75 gives
		 * 55 px.
		 */
		private fun dpToPx(dp: Int): Int {
			return (dp * Resources.getSystem().displayMetrics.density).toInt()
		}
	}

	class StepViewHolder(
		itemView: View,
		private val onOpenDetail: (TimelineStep) -> Unit
	) : RecyclerView.ViewHolder(itemView) {
		private val icon: ImageView = itemView.findViewById(R.id.stepIcon)
		private val title: TextView = itemView.findViewById(R.id.stepTitle)
		private val subtitle: TextView = itemView.findViewById(R.id.stepSubtitle)
		private val arrow: ImageView = itemView.findViewById(R.id.stepArrow)

		private fun onItemClick(item: TimelineStep) {
			onOpenDetail.invoke(item)
		}

		/**
		 * The layout params are reassigned only when the margin in pixels differs, since assigning
		 * them asks the view to lay out again.
		 */
		fun bind(item: TimelineStep, topMargin: Int, isBindAll: Boolean) {
			(itemView.layoutParams as? RecyclerView.LayoutParams)?.let { layoutParams ->
				val targetMargin = topMargin.dpToPx()
				if (layoutParams.topMargin != targetMargin) {
					layoutParams.topMargin = targetMargin
					itemView.layoutParams = layoutParams
				}
			}

			if (isBindAll) {
				title.setTextColor(Color.BLACK)
				subtitle.visibility = View.GONE
				arrow.visibility = View.GONE
				itemView.isClickable = false
				itemView.setOnClickListener(null)
				itemView.background = null
			}

			// StepStartStep falls to the empty branch, because getItemViewType sends it to
			// SeparatorViewHolder.
			when (item) {
				is TimelineStep.ReasoningStep -> showThinking(item)
				is TimelineStep.ToolStep -> showAction(item)
				is TimelineStep.SandboxStep -> showNormal(item)
				is TimelineStep.StepFinishStep -> showFinished(item)
				is TimelineStep.CompletionStep -> showDone()
				else -> {}
			}
		}

		private fun showDone() {
			icon.setImageResource(R.drawable.ic_step_finish)
			title.text = "执行完成"
			title.setTextColor(Color.BLACK)
		}

		/**
		 * The row is tappable only while the arrow is shown, so a step with nothing to open gets
		 * no click listener.
		 */
		private fun bindArrow(item: TimelineStep, show: Boolean) {
			arrow.visibility = if (show) View.VISIBLE else View.GONE
			if (show) {
				itemView.isClickable = true
				itemView.setOnClickListener { onItemClick(item) }
			} else {
				itemView.isClickable = false
				itemView.setOnClickListener(null)
			}
		}

		private fun showThinking(item: TimelineStep.ReasoningStep) {
			icon.setImageResource(R.drawable.ic_step_thinking)
			title.text = item.title

			bindSubtitle(item.subtitle)
			bindArrow(item, item.hasDetailText)
		}

		/**
		 * Sandbox and finish steps leave the arrow and click state as they were. After a full bind
		 * that means the arrow is hidden and the row is not clickable.
		 */
		private fun showNormal(item: TimelineStep.SandboxStep) {
			icon.setImageResource(R.drawable.ic_step_normal)
			title.text = item.title
			bindSubtitle(item.subtitle)
		}

		private fun showFinished(item: TimelineStep.StepFinishStep) {
			icon.setImageResource(R.drawable.ic_step_finish)
			title.text = item.title
			bindSubtitle(item.subtitle)
		}

		private fun showAction(item: TimelineStep.ToolStep) {
			icon.setImageResource(item.iconRes)
			title.text = item.title

			bindSubtitle(item.subtitle)
			bindArrow(item, item.canOpenDetail)
		}

		/**
		 * Both null and empty text hide the subtitle instead of leaving a blank line.
		 */
		private fun bindSubtitle(text: String?) {
			if (text.isNullOrEmpty()) {
				subtitle.visibility = View.GONE
			} else {
				subtitle.visibility = View.VISIBLE
				subtitle.text = text
			}
		}

		private fun Int.dpToPx(): Int {
			return TimelineAdapter.dpToPx(this)
		}
	}

	class SeparatorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
		private val text: TextView = itemView.findViewById(R.id.separatorText)

		fun bind(item: TimelineStep, topMargin: Int) {
			// The cast throws for any item other than StepStartStep, and only getItemViewType
			// keeps other items out of this holder.
			text.text = (item as TimelineStep.StepStartStep).text
			(itemView.layoutParams as? RecyclerView.LayoutParams)?.let { lp ->
				val targetMargin = dpToPx(topMargin)
				if (lp.topMargin != targetMargin) {
					lp.topMargin = targetMargin
					itemView.layoutParams = lp
				}
			}
		}
	}
}
