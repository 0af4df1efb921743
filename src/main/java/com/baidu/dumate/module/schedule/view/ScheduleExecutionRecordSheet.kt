/*
 * Shows a bottom sheet listing a scheduled task's execution runs, with a spinning footer while the
 * caller fetches another page. The caller passes data and callbacks through setup before the view
 * exists, then pushes newer pages through updateItems. onViewCreated builds the private Adapter
 * from the stored fields. Scrolling reports the last visible position back so the caller can
 * decide when to page. Tapping a clickable row dismisses the sheet and reports the row's position.
 * Dismissal stops every animator the adapter started and drops the adapter.
 */
package com.baidu.dumate.module.schedule.view

import android.animation.ObjectAnimator
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.dumate.R
import com.baidu.dumate.bean.SchedulerExecutionLogBean
import com.baidu.dumate.conversation.ui.dialog.BaseChatBottomSheet
import com.baidu.dumate.module.schedule.ScheduleExecutionSessionItem
import com.baidu.dumate.module.schedule.model.ScheduleExecutionRecordUiModel
import com.baidu.tzeditor.base.utils.ToastUtils

/**
 * 定时任务执行记录弹窗。
 */
class ScheduleExecutionRecordSheet : BaseChatBottomSheet() {

    /**
     * These fields outlive the view: onViewCreated reads them to build the adapter, so values set
     * before the view exists are not lost.
     */
    private var items: List<ScheduleExecutionSessionItem> = emptyList()
    private var loading: Boolean = false
    private var hasMore: Boolean = false
    private var onItemClick: ((Int) -> Unit)? = null
    private var onNeedLoadMore: ((Int) -> Unit)? = null
    private var onDismiss: (() -> Unit)? = null
    private var adapter: Adapter? = null

    /**
     * 绑定首屏数据和各类回调。
     */
    fun setup(
        items: List<ScheduleExecutionSessionItem>,
        loading: Boolean,
        hasMore: Boolean,
        onItemClick: (Int) -> Unit,
        onNeedLoadMore: (Int) -> Unit,
        onDismiss: () -> Unit,
    ): ScheduleExecutionRecordSheet {
        this.items = items
        this.loading = loading
        this.hasMore = hasMore
        this.onItemClick = onItemClick
        this.onNeedLoadMore = onNeedLoadMore
        this.onDismiss = onDismiss
        return this
    }

    /**
     * 刷新当前弹窗内的列表数据。
     */
    fun updateItems(items: List<ScheduleExecutionSessionItem>, loading: Boolean, hasMore: Boolean) {
        this.items = items
        this.loading = loading
        this.hasMore = hasMore
        // Before onViewCreated, and after dismissal, adapter is null, so only the fields change
        // and the next adapter starts from them.
        adapter?.replaceItems(items, loading, hasMore)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.sheet_schedule_record, container, false)
    }

    /**
     * The footer spinner and row animators are stopped and the adapter dropped before the caller is told. Any
     * updateItems after dismissal then updates fields only.
     */
    override fun onDismiss(dialog: DialogInterface) {
        adapter?.releaseLoadingHolder()
        adapter = null
        onDismiss?.invoke()
        super.onDismiss(dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ImageView>(R.id.ivScheduleRecordSheetClose).setOnClickListener { dismiss() }
        val recyclerView = view.findViewById<RecyclerView>(R.id.rvScheduleRecord)
        val layoutManager = LinearLayoutManager(requireContext())
        recyclerView.layoutManager = layoutManager
        // The click lambda dismisses first and then hands the position on; that position is the
        // adapter index, which equals the index into the list the caller last supplied.
        adapter = Adapter(items, loading, hasMore) { position ->
            dismiss()
            onItemClick?.invoke(position)
        }
        recyclerView.adapter = adapter
        // findLastVisibleItemPosition can be RecyclerView.NO_POSITION (-1) when nothing is laid
        // out, so the callback must tolerate it.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // 把最后可见项的位置交给外部，由外部判断是否需要拉下一页。
                onNeedLoadMore?.invoke(layoutManager.findLastVisibleItemPosition())
            }
        })

        // The list is capped at 72% of screen height; on a 2000 px tall screen the cap is 1440 px.
        val maxHeight = (recyclerView.resources.displayMetrics.heightPixels * 0.72f).toInt()
        // Posting defers the check until after layout, so recyclerView.height is the measured
        // height rather than 0.
        recyclerView.post {
            if (recyclerView.height > maxHeight) {
                val params = recyclerView.layoutParams
                params.height = maxHeight
                recyclerView.layoutParams = params
            }
            // Reports the last visible position once after the first layout, whether or not the
            // user ever scrolls, so a short first page can still trigger loading the next.
            onNeedLoadMore?.invoke(layoutManager.findLastVisibleItemPosition())
        }
    }

    /**
     * Renders one row per session item plus an optional trailing footer row, and tracks every
     * bound holder so their animators can be stopped together.
     */
    private class Adapter(
        items: List<ScheduleExecutionSessionItem>,
        private var loading: Boolean,
        private var hasMore: Boolean,
        private val onClick: (Int) -> Unit,
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * The list is copied into a new mutable list, so replaceItems can swap its contents
         * without touching the list the caller passed in.
         */
        private val items = items.toMutableList()
        private var loadingHolder: LoadingVH? = null
        /**
         * Bound rows, so dismissal can stop any repeating status animator they still run.
         */
        private val boundHolders = mutableSetOf<VH>()

        /**
         * Shows the footer only while a page is in flight and more exist; with loading true but
         * hasMore false, no footer appears.
         */
        private fun shouldShowLoadingFooter(): Boolean = loading && hasMore

        /**
         * Called from the sheet's onDismiss. It stops the footer spinner and every row's status
         * rotation, because these animators repeat forever.
         */
        fun releaseLoadingHolder() {
            loadingHolder?.stopSpinning()
            loadingHolder = null
            boundHolders.forEach { it.stopAnimator() }
            boundHolders.clear()
        }

        fun replaceItems(items: List<ScheduleExecutionSessionItem>, loading: Boolean, hasMore: Boolean) {
            this.items.clear()
            this.items.addAll(items)
            this.loading = loading
            this.hasMore = hasMore
            // Every visible row is rebound afterwards, so bindStatus and startSpinning run again
            // and restart only the animations still needed.
            notifyDataSetChanged()
        }

        override fun getItemViewType(position: Int): Int {
            // With 3 items and the footer shown, the count is 4 and position 3 gets TYPE_LOADING;
            // without the footer no position reaches items.size.
            return if (position < items.size) TYPE_ITEM else TYPE_LOADING
        }

        override fun getItemCount(): Int = items.size + if (shouldShowLoadingFooter()) 1 else 0

        private fun toLogBean(item: ScheduleExecutionSessionItem): SchedulerExecutionLogBean {
            // runId and jobId are passed by position, and the other fields by name.
            return SchedulerExecutionLogBean(
                item.runId,
                item.jobId,
                sessionId = item.sessionId,
                status = item.status,
                executedOn = item.executedOn,
                workspaceId = item.workspaceId,
                directory = item.directory,
                deviceId = item.deviceId,
                startedAt = item.startedAt,
                deviceName = item.deviceName,
                error = item.error,
                readStatus = item.readStatus,
            )
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return if (viewType == TYPE_LOADING) {
                LoadingVH(inflater.inflate(R.layout.item_schedule_record_loading, parent, false))
            } else {
                VH(inflater.inflate(R.layout.schedule_execution_session_item, parent, false))
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is LoadingVH) {
                // Remembered so releaseLoadingHolder can stop this holder's spinner on dismissal.
                loadingHolder = holder
                holder.startSpinning()
                return
            }
            // onCreateViewHolder creates only LoadingVH or VH, so any holder that is not the
            // footer is a VH.
            holder as VH
            // Because this is a set, rebinding a holder that is already tracked adds no duplicate.
            boundHolders.add(holder)
            val uiModel = ScheduleExecutionRecordUiModel.create(toLogBean(items[position]))
            holder.bindIcon(uiModel.iconRes)
            holder.bindStatus(uiModel.status)
            holder.dateView.text = uiModel.dateText
            holder.timeView.text = uiModel.timeText
            holder.dateView.setTextColor(ScheduleExecutionRecordUiModel.getStatusColor(uiModel.status))
            holder.timeView.setTextColor(ScheduleExecutionRecordUiModel.getStatusTextColor(uiModel.status))
            // The divider is hidden only under the final real row when no footer follows. With 3
            // items and no footer, row 2 hides its line. With the footer showing, row 2 keeps its
            // line.
            holder.lineView.visibility = if (position == items.lastIndex && !shouldShowLoadingFooter()) View.GONE else View.VISIBLE
            holder.itemView.setOnClickListener {
                if (uiModel.isChatClickable) {
                    // The position is captured at bind time; notifyDataSetChanged rebinds the
                    // rows, which keeps the captured value current.
                    onClick(position)
                } else {
                    // Rows that cannot open a chat show the model's skippedToast, or the fixed
                    // fallback text when that is null.
                    ToastUtils.showShort(uiModel.skippedToast ?: "本次任务未执行")
                }
            }
        }

        override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
            if (holder is LoadingVH) {
                holder.stopSpinning()
            }
            if (holder is VH) {
                holder.stopAnimator()
                boundHolders.remove(holder)
            }
            // Compared by identity, so the footer reference is cleared only when this exact holder
            // is recycled.
            if (holder === loadingHolder) {
                loadingHolder = null
            }
            super.onViewRecycled(holder)
        }

        private class VH(view: View) : RecyclerView.ViewHolder(view) {
            private val statusIcon: ImageView = view.findViewById(R.id.schedule_execution_record_status_icon)
            val dateView: TextView = view.findViewById(R.id.schedule_execution_record_date)
            val timeView: TextView = view.findViewById(R.id.schedule_execution_record_time)
            val lineView: View = view.findViewById(R.id.schedule_execution_record_line)
            private var animator: ObjectAnimator? = null

            /**
             * Holders are reused across rows, so every bind first clears any earlier rotation.
             * Only RUNNING gets a new 1.5-second rotation that repeats forever.
             */
            fun bindStatus(status: ScheduleExecutionRecordUiModel.Status) {
                animator?.cancel()
                animator = null
                statusIcon.animate().cancel()
                statusIcon.clearAnimation()
                statusIcon.rotation = 0f
                if (status == ScheduleExecutionRecordUiModel.Status.RUNNING) {
                    animator = ObjectAnimator.ofFloat(statusIcon, View.ROTATION, 0f, 360f).apply {
                        duration = 1500L
                        repeatCount = ObjectAnimator.INFINITE
                        interpolator = LinearInterpolator()
                        start()
                    }
                }
            }

            fun stopAnimator() {
                animator?.cancel()
                animator = null
            }

            fun bindIcon(iconRes: Int?) {
                // A null icon resource hides the icon and leaves the previous image in place.
                statusIcon.visibility = if (iconRes == null) View.GONE else View.VISIBLE
                iconRes?.let(statusIcon::setImageResource)
            }
        }

        private class LoadingVH(view: View) : RecyclerView.ViewHolder(view) {
            private val icon: ImageView = view.findViewById(R.id.ivScheduleRecordLoading)
            private var rotationAnimator: ObjectAnimator? = null

            fun startSpinning() {
                // Stopping first keeps repeated binds of the footer from stacking several infinite
                // animators on one icon.
                stopSpinning()
                icon.rotation = 0f
                rotationAnimator = ObjectAnimator.ofFloat(icon, View.ROTATION, 0f, 360f).apply {
                    duration = 1000L
                    repeatCount = ObjectAnimator.INFINITE
                    interpolator = LinearInterpolator()
                    start()
                }
            }

            fun stopSpinning() {
                // Besides the ObjectAnimator, this cancels any ViewPropertyAnimator and legacy
                // view animation, then resets the angle to 0.
                rotationAnimator?.cancel()
                rotationAnimator = null
                icon.animate().cancel()
                icon.clearAnimation()
                icon.rotation = 0f
            }
        }

        companion object {
            private const val TYPE_ITEM = 0
            private const val TYPE_LOADING = 1
        }
    }
}
