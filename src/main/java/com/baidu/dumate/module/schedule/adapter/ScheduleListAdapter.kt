/*
 * Keeps its own mutable list of ScheduleTask rows and renders each one through the
 * item_schedule_list layout. Callers push data in three ways: replaceItems refreshes everything,
 * while updateItem and removeByJobId find a row by jobId and notify only that position. Each bind
 * writes the text, icons and visibility from the task and attaches fresh click listeners that
 * capture that task.
 */
package com.baidu.dumate.module.schedule.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.baidu.dumate.R
import com.baidu.dumate.module.schedule.model.ScheduleTask

class ScheduleListAdapter(
    private val onItemClick: (ScheduleTask) -> Unit,
    private val onToggleClick: (ScheduleTask) -> Unit,
    private val onMoreClick: (ScheduleTask, View) -> Unit,
) : RecyclerView.Adapter<ScheduleListAdapter.ScheduleViewHolder>() {

    /**
     * The adapter owns this list, and callers change it only through the three methods below. Each
     * change is paired with a notify call so RecyclerView's positions stay in step with the list.
     */
    private val items = mutableListOf<ScheduleTask>()

    /**
     * The elements are copied into the owned list, so later changes to the caller's list do not
     * reach the adapter. notifyDataSetChanged then rebinds every visible row.
     */
    fun replaceItems(newItems: List<ScheduleTask>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    fun updateItem(task: ScheduleTask) {
        // Only the first row with a matching jobId is replaced. A task whose jobId is not in the
        // list is ignored, not appended.
        val index = items.indexOfFirst { it.jobId == task.jobId }
        if (index < 0) return
        items[index] = task
        notifyItemChanged(index)
    }

    /**
     * Uses the same first-match lookup, and an unknown jobId does nothing. After removing index 2
     * of 5, the row formerly at index 3 sits at 2.
     */
    fun removeByJobId(jobId: String) {
        val index = items.indexOfFirst { it.jobId == jobId }
        if (index < 0) return
        items.removeAt(index)
        notifyItemRemoved(index)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScheduleViewHolder {
        // Passing parent supplies layout params, and false leaves attaching the view to
        // RecyclerView.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_schedule_list, parent, false)
        return ScheduleViewHolder(view)
    }

    override fun onBindViewHolder(holder: ScheduleViewHolder, position: Int) {
        // The callbacks are passed in on every bind because ScheduleViewHolder is a nested class
        // and cannot reach the adapter's fields.
        holder.bind(items[position], onItemClick, onToggleClick, onMoreClick)
    }

    override fun getItemCount(): Int = items.size

    class ScheduleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleView: TextView = itemView.findViewById(R.id.tvScheduleTitle)
        private val detailView: TextView = itemView.findViewById(R.id.tvScheduleDetail)
        private val timeView: TextView = itemView.findViewById(R.id.tvScheduleTime)
        private val executionIcon: ImageView = itemView.findViewById(R.id.ivScheduleExecution)
        private val switchIcon: ImageView = itemView.findViewById(R.id.ivScheduleSwitch)
        private val moreIcon: ImageView = itemView.findViewById(R.id.ivScheduleMore)
        private val templateLayout: View = itemView.findViewById(R.id.layoutScheduleTemplate)

        /**
         * Each view is set in both branches (visible or gone, on or off) because a recycled holder
         * still shows the previous task's values.
         */
        fun bind(
            task: ScheduleTask,
            onItemClick: (ScheduleTask) -> Unit,
            onToggleClick: (ScheduleTask) -> Unit,
            onMoreClick: (ScheduleTask, View) -> Unit,
        ) {
            titleView.text = task.title
            executionIcon.setImageResource(
                if (task.isDesktopExecutionEnabled) {
                    R.drawable.schedule_task_ic_execution_computer
                } else {
                    R.drawable.schedule_task_ic_execution_cloud
                }
            )
            val detail = formatDetail(task.detail)
            detailView.text = detail
            // A detail made only of blank lines formats to an empty string, and the detail row
            // then collapses.
            detailView.visibility = if (detail.isEmpty()) View.GONE else View.VISIBLE
            timeView.text = task.scheduleTimeText
            templateLayout.visibility =
                if (task.isTemplate) View.VISIBLE else View.GONE
            switchIcon.setImageResource(
                if (task.isEnabled) {
                    R.drawable.schedule_task_bg_switch_on
                } else {
                    R.drawable.schedule_task_bg_switch_off
                }
            )
            // Listeners are replaced on each bind so they deliver this task, not one shown earlier
            // in the recycled view.
            itemView.setOnClickListener { onItemClick(task) }
            switchIcon.setOnClickListener { onToggleClick(task) }
            // moreIcon itself is passed along so the callback receives the view that was tapped.
            moreIcon.setOnClickListener { onMoreClick(task, moreIcon) }
        }

        // Drops blank lines and trailing whitespace of each remaining line.
        private fun formatDetail(detail: String): String {
            // For example, "a  \n\n  b " becomes "a\n  b". Leading spaces are kept.
            return detail.lines()
                .filter { it.isNotBlank() }
                .joinToString("\n") { line ->
                    line.trimEnd()
                }
        }
    }
}
