/*
 * Shows a schedule task's details as a header row, followed by its execution log records and an
 * optional loading footer, in a RecyclerView. Position 0 is the header; records fill positions 1
 * to logs.size only in CONTENT state, and a footer follows them when the state is CONTENT and both
 * hasMore and showFooter are set. Callers reset the list with clearToLoading, clearToEmpty or
 * setLogs, page with appendLogs, and make smaller changes through updateFlags, updateTask and
 * markRead, each issuing matching notify calls. Bound holders that may run rotation animators are
 * tracked in fields, so releaseAnimators can cancel them and onViewRecycled can drop them.
 */
package com.baidu.dumate.module.schedule.adapter

import android.animation.ObjectAnimator
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.baidu.dumate.R
import com.baidu.dumate.bean.SchedulerExecutionLogBean
import com.baidu.dumate.module.schedule.model.ScheduleExecutionRecordUiModel
import com.baidu.dumate.module.schedule.model.ScheduleTask

/**
 * onRecordClick is passed to every record holder and called with the UI model built from that
 * row's log when the row is tapped.
 */
class ScheduleInfoContentAdapter(
    private val onRecordClick: (ScheduleExecutionRecordUiModel) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * In LOADING and EMPTY the list holds only the header, which shows the matching status panel
     * itself; only CONTENT adds record and footer rows.
     */
    enum class RecordState { LOADING, EMPTY, CONTENT }

    /**
     * The log at index i is bound at adapter position i + 1, because the header takes position 0.
     */
    private val logs = mutableListOf<SchedulerExecutionLogBean>()
    /**
     * Null until updateTask is called; the header then binds empty strings.
     */
    private var task: ScheduleTask? = null
    private var state = RecordState.LOADING
    /**
     * A footer needs both hasMore and showFooter in CONTENT state; see isFooterShown.
     */
    private var hasMore = false
    private var showFooter = false
    /**
     * Set by the header's expand click and cleared by updateTask, so a new task starts collapsed.
     */
    private var headerExpanded = false
    /**
     * The last header bound and not yet recycled; isHeaderBelow reads it and returns false while
     * it is null.
     */
    private var headerHolder: HeaderViewHolder? = null
    /**
     * Kept only when the header was bound in LOADING, the one state in which its spinner runs.
     */
    private var loadingHeaderHolder: HeaderViewHolder? = null
    private var loadingRowHolder: LoadingViewHolder? = null
    /**
     * Every record holder that is bound and not yet recycled, since any of them may be spinning a
     * RUNNING icon.
     */
    private val recordHolders = mutableSetOf<RecordViewHolder>()

    /**
     * The footer test runs before the record fallback: with 3 logs and a footer, itemCount is 5,
     * positions 1 to 3 are records and 4 is the footer.
     */
    override fun getItemViewType(position: Int): Int = when {
        position == 0 -> VIEW_TYPE_HEADER
        isFooterShown() && position == itemCount - 1 -> VIEW_TYPE_FOOTER
        else -> VIEW_TYPE_RECORD
    }

    /**
     * LOADING and EMPTY give 1; CONTENT with 3 logs gives 4, or 5 with the footer.
     */
    override fun getItemCount(): Int =
        1 + if (state == RecordState.CONTENT) {
            logs.size + if (isFooterShown()) 1 else 0
        } else {
            0
        }

    fun isFooterShown(): Boolean = state == RecordState.CONTENT && hasMore && showFooter

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            // Expanding persists across rebinds until updateTask resets it; rebinding position 0
            // lifts the description's line limit.
            VIEW_TYPE_HEADER -> HeaderViewHolder(
                inflater.inflate(R.layout.item_schedule_info_header, parent, false)
            ) {
                headerExpanded = true
                notifyItemChanged(0)
            }
            VIEW_TYPE_FOOTER -> LoadingViewHolder(
                inflater.inflate(R.layout.item_schedule_info_record_loading, parent, false)
            )
            else -> RecordViewHolder(
                inflater.inflate(R.layout.item_schedule_info_record, parent, false),
                onRecordClick
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is HeaderViewHolder -> {
                // headerHolder is overwritten on each bind, so only the most recently bound header
                // is tracked.
                headerHolder = holder
                loadingHeaderHolder = if (state == RecordState.LOADING) holder else null
                holder.bind(task, state, headerExpanded)
            }
            is LoadingViewHolder -> {
                loadingRowHolder = holder
                holder.startSpinner()
            }
            is RecordViewHolder -> {
                recordHolders.add(holder)
                // Subtract the header slot to get the log index.
                val index = position - 1
                // hasNext is false only for the last log when no footer follows, which hides its
                // separator.
                holder.bind(
                    log = logs[index],
                    index = index,
                    lastIndex = logs.lastIndex,
                    hasNext = index < logs.lastIndex || isFooterShown(),
                    footerShown = isFooterShown()
                )
            }
        }
    }

    /**
     * Stopping here keeps infinite animators from running on a view that is about to be reused,
     * and the reference checks below drop any field still pointing at the recycled holder.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        when (holder) {
            is HeaderViewHolder -> holder.stopSpinner()
            is RecordViewHolder -> holder.stopSpinner()
            is LoadingViewHolder -> holder.stopSpinner()
        }
        if (holder == headerHolder) headerHolder = null
        if (holder == loadingHeaderHolder) loadingHeaderHolder = null
        if (holder == loadingRowHolder) loadingRowHolder = null
        if (holder is RecordViewHolder) recordHolders.remove(holder)
        super.onViewRecycled(holder)
    }

    /**
     * Only cancels animators and forgets holders; it issues no notify, so each caller below
     * follows it with notifyDataSetChanged, and the rebinds restart the spinners the new state
     * needs.
     */
    fun releaseAnimators() {
        loadingHeaderHolder?.stopSpinner()
        loadingHeaderHolder = null
        loadingRowHolder?.stopSpinner()
        loadingRowHolder = null
        recordHolders.forEach { it.stopSpinner() }
        recordHolders.clear()
        headerHolder = null
    }

    /**
     * Shows only the header with its loading panel; the flags are cleared so no footer can appear.
     */
    fun clearToLoading() {
        releaseAnimators()
        logs.clear()
        state = RecordState.LOADING
        hasMore = false
        showFooter = false
        notifyDataSetChanged()
    }

    /**
     * Shows only the header with its empty panel.
     */
    fun clearToEmpty() {
        releaseAnimators()
        logs.clear()
        state = RecordState.EMPTY
        hasMore = false
        showFooter = false
        notifyDataSetChanged()
    }

    /**
     * An empty newLogs gives EMPTY, and then no footer shows whatever hasMore and showFooter say.
     */
    fun setLogs(newLogs: List<SchedulerExecutionLogBean>, hasMore: Boolean, showFooter: Boolean) {
        releaseAnimators()
        logs.clear()
        logs.addAll(newLogs)
        state = if (newLogs.isEmpty()) RecordState.EMPTY else RecordState.CONTENT
        this.hasMore = hasMore
        this.showFooter = showFooter
        notifyDataSetChanged()
    }

    /**
     * Notifications are issued one at a time, in an order that keeps itemCount consistent after
     * each step.
     */
    fun appendLogs(newLogs: List<SchedulerExecutionLogBean>, hasMore: Boolean, showFooter: Boolean) {
        val footerWasShown = isFooterShown()
        // Clearing hasMore first makes isFooterShown false, so itemCount already excludes the
        // removed footer.
        if (footerWasShown) {
            this.hasMore = false
            // Uses the old size: with 3 logs the footer sat at position 4.
            notifyItemRemoved(1 + logs.size)
        }
        val oldSize = logs.size
        val oldState = state
        logs.addAll(newLogs)
        // A first page arriving while LOADING moves to CONTENT, or to EMPTY if it brings no logs.
        state = if (logs.isEmpty()) RecordState.EMPTY else RecordState.CONTENT
        // The header rebinds to show or hide its status panel for the new state.
        if (state != oldState) {
            notifyItemChanged(0)
        }
        if (newLogs.isNotEmpty()) {
            // New rows start right after the old last record: 3 old logs and 2 new insert
            // positions 4 and 5.
            notifyItemRangeInserted(1 + oldSize, newLogs.size)
        }
        this.hasMore = hasMore
        this.showFooter = showFooter
        // The previous last record is no longer last once records or a footer follow it.
        if (oldSize > 0 && !footerWasShown && (newLogs.isNotEmpty() || isFooterShown())) {
            // Position oldSize is the previous last record: with 3 old logs it sits at 1 + 2 = 3.
            // When a footer was shown it already had middle styling, so it is skipped.
            notifyItemChanged(oldSize)
        }
        when {
            // The footer goes after the last record, at 1 + logs.size.
            isFooterShown() -> notifyItemInserted(1 + logs.size)
            footerWasShown || newLogs.isNotEmpty() -> {
                // Rebinds the current last record so its bottom styling matches whether a footer
                // follows; with no logs the position becomes 1, which keeps the header out of this
                // call.
                notifyItemChanged(1 + (logs.size - 1).coerceAtLeast(0))
            }
        }
    }

    /**
     * Setting a task always collapses the description again.
     */
    fun updateTask(newTask: ScheduleTask) {
        task = newTask
        headerExpanded = false
        notifyItemChanged(0)
    }

    /**
     * Compares footer visibility before and after the flags change, and inserts, removes or
     * rebinds the footer at 1 + logs.size to match.
     */
    fun updateFlags(hasMore: Boolean, showFooter: Boolean) {
        val oldFooterShown = isFooterShown()
        this.hasMore = hasMore
        this.showFooter = showFooter
        val newFooterShown = isFooterShown()
        when {
            !oldFooterShown && newFooterShown -> notifyItemInserted(1 + logs.size)
            oldFooterShown && !newFooterShown -> notifyItemRemoved(1 + logs.size)
            oldFooterShown && newFooterShown -> notifyItemChanged(1 + logs.size)
        }
        // The last record's padding, background and separator depend on the footer, so it is
        // rebound whenever logs exist.
        if (logs.isNotEmpty()) {
            notifyItemChanged(1 + logs.lastIndex)
        }
    }

    /**
     * Only the first log with this sessionId changes; an unknown id returns without notifying.
     */
    fun markRead(sessionId: String) {
        val index = logs.indexOfFirst { it.sessionId == sessionId }.takeIf { it >= 0 } ?: return
        logs[index] = logs[index].copy(status = "read")
        notifyItemChanged(1 + index)
    }

    /**
     * Answers false when no header is currently bound.
     */
    fun isHeaderBelow(y: Int): Boolean = headerHolder?.isTitleBelow(y) == true

    /**
     * Binds task text, toggles the workspace row and description expansion, and shows the loading
     * or empty panel for the record state.
     */
    private class HeaderViewHolder(
        view: View,
        private val onExpandClick: () -> Unit
    ) : RecyclerView.ViewHolder(view) {
        private val titleView: TextView = view.findViewById(R.id.tvScheduleInfoName)
        private val descView: TextView = view.findViewById(R.id.tvScheduleInfoDesc)
        private val expandView: View = view.findViewById(R.id.ivScheduleInfoExpand)
        private val workspaceRow: View = view.findViewById(R.id.scheduleInfoWorkspaceRow)
        private val workspaceDivider: View = view.findViewById(R.id.scheduleInfoWorkspaceDivider)
        private val workspaceValue: TextView = view.findViewById(R.id.tvScheduleInfoWorkspaceValue)
        private val periodValue: TextView = view.findViewById(R.id.tvScheduleInfoPeriodValue)
        private val recordStateContainer: View = view.findViewById(R.id.scheduleInfoRecordStateContainer)
        private val recordLoading: View = view.findViewById(R.id.scheduleInfoRecordLoading)
        private val loadingIcon: ImageView = view.findViewById(R.id.ivScheduleInfoRecordLoading)
        private val emptyRecord: View = view.findViewById(R.id.scheduleInfoEmptyRecord)
        /**
         * Spins the loading icon only while the record state is LOADING.
         */
        private var spinner: ObjectAnimator? = null

        fun bind(task: ScheduleTask?, recordState: RecordState, expanded: Boolean) {
            titleView.text = task?.title.orEmpty()
            descView.text = task?.detail.orEmpty()
            workspaceValue.text = task?.workspaceText.orEmpty()
            workspaceRow.visibility = if (task?.showsWorkspace == true) View.VISIBLE else View.GONE
            workspaceDivider.visibility = if (task?.showsWorkspace == true) View.VISIBLE else View.GONE
            periodValue.text = task?.scheduleTimeText.orEmpty()
            // Collapsed descriptions stop at COLLAPSED_DESC_LINES lines; expanded ones have no
            // limit.
            descView.maxLines = if (expanded) Integer.MAX_VALUE else COLLAPSED_DESC_LINES
            // Hidden until the posted check below can see whether the text was cut.
            expandView.visibility = View.GONE
            // Layout is only available after the text has been measured.
            descView.post {
                updateGravity()
                updateExpandVisibility(expanded)
            }
            // The click only reports up; the adapter flips headerExpanded and rebinds position 0.
            expandView.setOnClickListener { onExpandClick() }
            applyState(recordState)
        }

        /**
         * Exactly one of the loading and empty panels is visible in LOADING or EMPTY; CONTENT
         * hides the whole container.
         */
        fun applyState(state: RecordState) {
            when (state) {
                RecordState.LOADING -> {
                    recordStateContainer.visibility = View.VISIBLE
                    recordLoading.visibility = View.VISIBLE
                    emptyRecord.visibility = View.GONE
                    startSpinner()
                }
                RecordState.EMPTY -> {
                    recordStateContainer.visibility = View.VISIBLE
                    recordLoading.visibility = View.GONE
                    emptyRecord.visibility = View.VISIBLE
                    stopSpinner()
                }
                RecordState.CONTENT -> {
                    recordStateContainer.visibility = View.GONE
                    recordLoading.visibility = View.GONE
                    emptyRecord.visibility = View.GONE
                    stopSpinner()
                }
            }
        }

        /**
         * Adds the title's bottom to the row's top before comparing: a row top of -40 and a title
         * bottom of 60 give 20, which is below y = 10.
         */
        fun isTitleBelow(y: Int): Boolean = itemView.top + titleView.bottom > y

        /**
         * Returns early while running, so rebinding the header in LOADING does not jump the
         * rotation back to 0.
         */
        fun startSpinner() {
            if (spinner?.isRunning == true) return
            spinner?.cancel()
            loadingIcon.rotation = 0f
            spinner = ObjectAnimator.ofFloat(loadingIcon, View.ROTATION, 0f, 360f).apply {
                duration = 1000L
                repeatCount = ObjectAnimator.INFINITE
                interpolator = LinearInterpolator()
                start()
            }
        }

        /**
         * Also cancels any view-property animation and resets rotation, so a reused view starts
         * upright.
         */
        fun stopSpinner() {
            spinner?.cancel()
            spinner = null
            loadingIcon.animate().cancel()
            loadingIcon.clearAnimation()
            loadingIcon.rotation = 0f
        }

        private fun updateGravity() {
            val layout = descView.layout ?: return
            // One line or fewer is centered; longer text is start-aligned.
            descView.gravity = if (layout.lineCount <= 1) Gravity.CENTER else Gravity.START
        }

        /**
         * The text counts as cut if the layout or the view reports more lines than the collapsed
         * limit, or if the last line carries an ellipsis.
         */
        private fun updateExpandVisibility(expanded: Boolean) {
            if (expanded) {
                expandView.visibility = View.GONE
                return
            }
            val layout = descView.layout ?: return
            val lineCount = descView.lineCount
            val ellipsized = layout.lineCount > COLLAPSED_DESC_LINES ||
                lineCount > COLLAPSED_DESC_LINES ||
                (lineCount > 0 && layout.getEllipsisCount(lineCount - 1) > 0)
            expandView.visibility = if (ellipsized) View.VISIBLE else View.GONE
        }
    }

    /**
     * Binds one execution log as a card row whose padding and backgrounds depend on its place in
     * the list and on whether a footer follows.
     */
    private class RecordViewHolder(
        view: View,
        private val onClick: (ScheduleExecutionRecordUiModel) -> Unit
    ) : RecyclerView.ViewHolder(view) {
        private val itemContainer: View = view.findViewById(R.id.scheduleInfoRecordItemContainer)
        private val recordBackground: View = view.findViewById(R.id.scheduleInfoRecordItemBackground)
        private val timeView: TextView = view.findViewById(R.id.tvRecordTime)
        private val statusIcon: ImageView = view.findViewById(R.id.ivRecordStatusIcon)
        private val separator: View = view.findViewById(R.id.vRecordSeparator)
        private val arrow: ImageView = view.findViewById(R.id.ivRecordArrow)
        private var spinner: ObjectAnimator? = null

        fun bind(
            log: SchedulerExecutionLogBean,
            index: Int,
            lastIndex: Int,
            hasNext: Boolean,
            footerShown: Boolean
        ) {
            val record = ScheduleExecutionRecordUiModel.create(log)
            // Pixels from dp: at density 2.0, 16dp gives 32px; the top padding goes on the first
            // row and the bottom padding on the last row without a footer.
            val verticalPadding = (itemView.resources.displayMetrics.density * OUTER_VERTICAL_PADDING_DP).toInt()
            itemView.setPadding(
                itemView.paddingLeft,
                if (index == 0) verticalPadding else 0,
                itemView.paddingRight,
                if (index == lastIndex && !footerShown) verticalPadding else 0
            )
            // The bottom card shape closes the card only when no footer follows.
            itemContainer.setBackgroundResource(
                if (index == lastIndex && !footerShown) {
                    R.drawable.bg_schedule_info_card_bottom
                } else {
                    R.drawable.bg_schedule_info_card_middle
                }
            )
            // A lone row gets the full shape, and a first row whose list goes on gets the top
            // shape; the last row gets the bottom shape only without a footer, and all others use
            // the middle shape.
            recordBackground.setBackgroundResource(
                when {
                    index == 0 && index == lastIndex && !footerShown -> {
                        R.drawable.bg_schedule_info_record
                    }
                    index == 0 -> R.drawable.bg_schedule_info_record_top
                    index == lastIndex && !footerShown -> R.drawable.bg_schedule_info_record_bottom
                    else -> R.drawable.bg_schedule_info_record_middle
                }
            )
            timeView.text = record.fullTimeText
            timeView.setTextColor(ScheduleExecutionRecordUiModel.getStatusTextColor(record.status))
            setIcon(record.iconRes)
            updateSpinner(record.status)
            // Records that were not executed get a different arrow tint from the rest.
            arrow.setColorFilter(if (record.isNotExecuted()) 0xFFA2ABBD.toInt() else 0xFF495366.toInt())
            separator.visibility = if (hasNext) View.VISIBLE else View.INVISIBLE
            itemView.setOnClickListener { onClick(record) }
        }

        /**
         * Stops any old rotation first, so a rebound holder never keeps spinning after its status
         * leaves RUNNING.
         */
        fun updateSpinner(status: ScheduleExecutionRecordUiModel.Status) {
            stopSpinner()
            if (status != ScheduleExecutionRecordUiModel.Status.RUNNING) return
            spinner = ObjectAnimator.ofFloat(statusIcon, View.ROTATION, 0f, 360f).apply {
                duration = 1500L
                repeatCount = ObjectAnimator.INFINITE
                interpolator = LinearInterpolator()
                start()
            }
        }

        /**
         * A null icon hides the image instead of leaving the previous one.
         */
        fun setIcon(iconRes: Int?) {
            statusIcon.visibility = if (iconRes == null) View.GONE else View.VISIBLE
            iconRes?.let(statusIcon::setImageResource)
        }

        fun stopSpinner() {
            spinner?.cancel()
            spinner = null
            statusIcon.animate().cancel()
            statusIcon.clearAnimation()
            statusIcon.rotation = 0f
        }
    }

    /**
     * The footer row, whose icon spins for as long as it is bound.
     */
    private class LoadingViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val loadingIcon: ImageView = view.findViewById(R.id.ivScheduleRecordLoading)
        private var spinner: ObjectAnimator? = null

        /**
         * Unlike the header, this restarts on every bind, beginning the rotation again from 0.
         */
        fun startSpinner() {
            stopSpinner()
            loadingIcon.rotation = 0f
            spinner = ObjectAnimator.ofFloat(loadingIcon, View.ROTATION, 0f, 360f).apply {
                duration = 1000L
                repeatCount = ObjectAnimator.INFINITE
                interpolator = LinearInterpolator()
                start()
            }
        }

        fun stopSpinner() {
            spinner?.cancel()
            spinner = null
            loadingIcon.animate().cancel()
            loadingIcon.clearAnimation()
            loadingIcon.rotation = 0f
        }
    }

    /**
     * View type ids for getItemViewType, the collapsed description line limit, and the outer card
     * padding in dp.
     */
    private companion object {
        private const val VIEW_TYPE_HEADER = 0
        private const val VIEW_TYPE_RECORD = 1
        private const val VIEW_TYPE_FOOTER = 2
        private const val COLLAPSED_DESC_LINES = 4
        private const val OUTER_VERTICAL_PADDING_DP = 16f
    }
}
