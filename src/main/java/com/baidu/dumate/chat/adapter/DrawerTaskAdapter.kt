/*
 * Drives a RecyclerView of drawer entries (section headers, tasks, projects and load-more or empty
 * placeholders), giving each DrawerItem subtype its own view type and view holder. Every list
 * change goes through submitList, which cancels the previous run and applies the current selection
 * as highlight flags. It then diffs old against new off the main thread, swaps the backing list on
 * the main thread, dispatches the diff and restores the scroll position. Selection is kept apart
 * from the items, while long-press state waits in pending fields until highlightPendingItem
 * rebinds that row.
 */
package com.baidu.dumate.chat.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.dumate.R
import com.baidu.dumate.chat.model.DrawerItem
import com.baidu.dumate.diagnostics.DiagnosticUiRecorder
import com.baidu.dumate.project.ProjectLoadState
import com.baidu.tzeditor.base.view.exposure.ExposureFrameLayout
import java.lang.ref.WeakReference
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Takes the initial list plus one callback per user action; every nullable callback may be left
 * out, and a null onTaskLongClick makes task rows drop their touch and long-click listeners.
 */
class DrawerTaskAdapter(
    initialItems: List<DrawerItem>,
    private val onTaskClick: (DrawerItem.Task) -> Unit,
    private val onTaskLongClick: ((DrawerItem.Task, View, Int, Int) -> Boolean)?,
    private val onTaskLongPressCanceled: (() -> Unit)?,
    private val onSectionClick: ((String) -> Unit)?,
    private val onSectionActionClick: ((String) -> Unit)?,
    private val onSectionActionExposure: ((String) -> Unit)?,
    private val onProjectClick: ((DrawerItem.Project) -> Unit)?,
    private val onProjectLoadMoreClick: (() -> Unit)?,
    private val onPinnedTaskLoadMoreClick: (() -> Unit)?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * Multiplies by screen density and truncates toward zero, e.g. 3dp at density 2.75 is
         * 8.25, giving 8 px.
         */
        private fun dpToPx(view: View, dp: Float): Int {
            val density = view.resources.displayMetrics.density
            return (dp * density).toInt()
        }
    }

    /**
     * Backing list read by getItemCount and every bind; the submitList coroutine replaces it on
     * the main thread only after the diff against a snapshot is done.
     */
    private val items = initialItems.toMutableList()
    /**
     * MainScope runs on the main dispatcher, so list mutation and diff dispatch happen on the UI
     * thread; it is cancelled on detach and recreated on the next attach.
     */
    private var scope = MainScope()
    /**
     * The latest submitList coroutine; a new submit cancels it, and its isActive flag tells the
     * selection methods whether a submit is still in flight.
     */
    private var loadJob: Job? = null
    /**
     * The newest unfiltered list handed to submitList; selectTask builds on it while a submit is
     * in flight, so the selection is applied to that list rather than to items about to be
     * replaced.
     */
    private var pendingItems: List<DrawerItem>? = null

    /**
     * At most one of selectedTitle and selectedTask is non-null: selectedTitle is compared with
     * Task.sessionID, selectedTask with the exact instance via ===.
     */
    private var selectedTitle: String? = null
    private var selectedTask: DrawerItem.Task? = null
    /**
     * Set when a long press on a task is consumed and read by highlightPendingItem; the title
     * holds the sessionID, and the task holds the instance only when there is no sessionID.
     */
    private var pendingHighlightTitle: String? = null
    private var pendingHighlightTask: DrawerItem.Task? = null
    /**
     * Weak reference so the adapter does not keep a detached RecyclerView alive; submitList reads
     * it to capture and restore the scroll position.
     */
    private var recyclerViewRef: WeakReference<RecyclerView>? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // A cancelled MainScope cannot launch new work, so after a detach and re-attach a fresh
        // scope is needed before submitList can run.
        if (!scope.isActive) {
            scope = MainScope()
        }
        recyclerViewRef = WeakReference(recyclerView)
    }

    fun submitList(newItems: List<DrawerItem>) {
        // Cancelling the previous run means an older list cannot land after a newer one; a run
        // cancelled while diffing is resumed with cancellation and never touches items.
        loadJob?.cancel()

        // Snapshot taken now, so the diff compares against what the adapter currently shows.
        val oldItems = items.toList()
        pendingItems = newItems

        val rv = recyclerViewRef?.get()
        val lm = rv?.layoutManager as? LinearLayoutManager
        // Captures the first visible row and its pixel offset before the change; with no
        // LinearLayoutManager or no visible row nothing is restored.
        val firstVisiblePos = lm?.findFirstVisibleItemPosition() ?: RecyclerView.NO_POSITION
        val firstVisibleTop = if (firstVisiblePos != RecyclerView.NO_POSITION) {
            rv?.getChildAt(0)?.top ?: 0
        } else 0

        loadJob = scope.launch {
            // Highlight flags are applied here, so they follow the selection as it stands when the
            // coroutine runs, not when submitList was called.
            val processedItems = filterItems(newItems)

            // Only the diff leaves the main thread; calculateDiff reads the two lists, and
            // oldItems is a private copy.
            val diffResult = withContext(Dispatchers.Default) {
                DiffUtil.calculateDiff(DrawerItemDiffCallback(oldItems, processedItems))
            }

            // items is replaced before dispatchUpdatesTo because the dispatched notifications make
            // RecyclerView read getItemCount and bind against the new contents.
            items.clear()
            items.addAll(processedItems)

            diffResult.dispatchUpdatesTo(this@DrawerTaskAdapter)

            if (firstVisiblePos != RecyclerView.NO_POSITION && lm != null) {
                // Clamps into the new range, e.g. first visible 12 with 8 items now gives 7; with
                // 0 items coerceAtMost gives -1 and coerceAtLeast lifts it to 0.
                val adjustedPos = firstVisiblePos.coerceAtMost(lm.itemCount - 1).coerceAtLeast(0)
                // Reapplies the old top offset so the visible row does not jump after inserts or
                // removals above it.
                lm.scrollToPositionWithOffset(adjustedPos, firstVisibleTop)
            }
        }
    }

    /**
     * Returns a copy, so callers can edit it and pass it back to submitList without mutating the
     * adapter's list.
     */
    fun getItemsCopy(): List<DrawerItem> = items.toList()

    /**
     * A task with a sessionID matches any task with that sessionID; one without matches only the
     * identical instance; -1 when nothing matches.
     */
    fun indexOfTask(task: DrawerItem.Task): Int {
        return if (task.sessionID != null) {
            items.indexOfFirst { it is DrawerItem.Task && it.sessionID == task.sessionID }
        } else {
            items.indexOfFirst { it === task }
        }
    }

    /**
     * Turns an UNREAD task IDLE through a full submit; a missing task or any other status leaves
     * the list alone.
     */
    fun clearUnreadStatus(task: DrawerItem.Task) {
        val index = indexOfTask(task)
        if (index < 0) return
        val item = items[index] as? DrawerItem.Task ?: return
        if (item.status != DrawerItem.Task.Status.UNREAD) return
        val newList = items.toMutableList()
        // copy keeps the sessionID, so DiffUtil sees the same item with changed contents instead
        // of a removal plus an insertion.
        newList[index] = item.copy(status = DrawerItem.Task.Status.IDLE)
        submitList(newList)
    }

    /**
     * Removes the task and, if that leaves its section header with no task before the next header
     * or the list end, removes the header too.
     */
    fun removeTask(task: DrawerItem.Task) {
        val index = indexOfTask(task)
        if (index < 0) return
        val newList = items.toMutableList()
        newList.removeAt(index)

        // Walks up from the removed slot to the nearest Section, e.g. in [Section A, Task 1, Task
        // 2] removing Task 1 finds index 0.
        var sectionIdx = index - 1
        while (sectionIdx >= 0 && newList.getOrNull(sectionIdx) !is DrawerItem.Section) {
            sectionIdx--
        }
        if (sectionIdx >= 0) {
            var i = sectionIdx + 1
            var hasTaskBelow = false
            // Non-task, non-section rows are skipped, so a header followed only by them counts as
            // empty; e.g. [Section A, Task 1] minus Task 1 leaves [Section A], which then becomes
            // [].
            while (i < newList.size) {
                val next = newList[i]
                if (next is DrawerItem.Task) { hasTaskBelow = true; break }
                if (next is DrawerItem.Section) break
                i++
            }
            if (!hasTaskBelow) {
                newList.removeAt(sectionIdx)
            }
        }
        submitList(newList)
    }

    fun renameTask(task: DrawerItem.Task, newTitle: String) {
        val index = indexOfTask(task)
        if (index < 0) return
        val newList = items.toMutableList()
        // The cast holds because indexOfTask only returns positions holding a Task.
        val oldItem = newList[index] as DrawerItem.Task
        // take(30) keeps at most 30 UTF-16 chars; shorter titles are unchanged.
        newList[index] = oldItem.copy(title = newTitle.take(30))
        submitList(newList)
    }

    /**
     * Sets each task's highlight from the selection: by sessionID when selectedTitle is set,
     * otherwise by identity with selectedTask. With no selection the list passes through as is,
     * keeping existing flags; unchanged tasks keep their instance, which later identity checks
     * rely on.
     */
    private fun filterItems(list: List<DrawerItem>): List<DrawerItem> {
        val selTitle = selectedTitle
        val selTask = selectedTask
        if (selTitle == null && selTask == null) return list
        return list.map { item ->
            if (item is DrawerItem.Task) {
                val shouldHighlight = if (selTitle != null) {
                    item.sessionID == selTitle
                } else {
                    item === selTask
                }
                if (item.highlight != shouldHighlight) {
                    item.copy(highlight = shouldHighlight)
                } else {
                    item
                }
            } else {
                item
            }
        }
    }

    /**
     * Selects by sessionID and re-highlights the shown items; null leaves every task
     * unhighlighted.
     */
    fun updateSelectedTitle(title: String?) {
        selectedTitle = title
        selectedTask = null

        // 协程活跃时不触碰 items
        if (loadJob?.isActive == true) return

        val current = items.map { item ->
            if (item is DrawerItem.Task) {
                val shouldHighlight = title != null && item.sessionID == title
                if (item.highlight != shouldHighlight) item.copy(highlight = shouldHighlight) else item
            } else {
                item
            }
        }
        // Data-class equality skips the submit when no highlight flag changed.
        if (current != items) {
            submitList(current)
        }
    }

    /**
     * Selects one task and recomputes highlight flags; during a submit it starts from
     * pendingItems, the newest list.
     */
    fun selectTask(task: DrawerItem.Task) {
        selectedTitle = task.sessionID
        // Exactly one selection field ends up set: selectedTitle for tasks with a sessionID,
        // selectedTask for those without.
        selectedTask = if (task.sessionID == null) task else null

        val pending = loadJob?.isActive == true
        val current = (if (pending) pendingItems ?: items else items).map { item ->
            if (item is DrawerItem.Task) {
                val shouldHighlight = if (task.sessionID != null) {
                    item.sessionID == task.sessionID
                } else {
                    item === task
                }
                if (item.highlight != shouldHighlight) item.copy(highlight = shouldHighlight) else item
            } else {
                item
            }
        }

        if (task.sessionID == null) {
            // The mapping may have copied the task to flip its flag, leaving the passed instance
            // out of the list; storing the highlighted copy lets filterItems' identity check still
            // find it, with the passed task kept if none is highlighted.
            selectedTask = current.firstOrNull { it is DrawerItem.Task && it.highlight } as? DrawerItem.Task ?: task
        }

        // During a pending submit it always resubmits, replacing the in-flight run; when idle it
        // submits only if some flag changed.
        if (!pending && current == items) return
        submitList(current)
    }

    /**
     * Consumes the row recorded at long-press start and issues a payload-free change, whose full
     * bind repaints the background from the item's highlight flag; both fields are cleared first,
     * so a second call does nothing.
     */
    fun highlightPendingItem() {
        val pendingTitle = pendingHighlightTitle
        val pendingTask = pendingHighlightTask
        if (pendingTitle == null && pendingTask == null) return
        pendingHighlightTitle = null
        pendingHighlightTask = null
        val index = if (pendingTitle != null) {
            items.indexOfFirst { it is DrawerItem.Task && it.sessionID == pendingTitle }
        } else {
            items.indexOfFirst { it === pendingTask }
        }
        if (index >= 0) {
            notifyItemChanged(index)
        }
    }

    override fun getItemCount(): Int = items.size

    /**
     * The when has no else, so it must cover every DrawerItem subtype; the last three are matched
     * as objects by equality.
     */
    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is DrawerItem.Section -> 1
            is DrawerItem.Task -> 2
            is DrawerItem.Project -> 3
            DrawerItem.ProjectLoadMore -> 4
            DrawerItem.ProjectEmpty -> 5
            DrawerItem.PinnedTaskLoadMore -> 6
        }
    }

    /**
     * A negative bottom margin of 3dp pulls the following row up.
     */
    private fun applyNegativeBottomMargin(holder: RecyclerView.ViewHolder) {
        val lp = holder.itemView.layoutParams as? RecyclerView.LayoutParams ?: return
        lp.bottomMargin = -dpToPx(holder.itemView, 3f)
        holder.itemView.layoutParams = lp
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            1 -> SectionViewHolder(inflater.inflate(R.layout.item_dumate_drawer_section, parent, false))
            3 -> ProjectViewHolder(inflater.inflate(R.layout.item_dumate_drawer_project, parent, false))
            // Both load-more kinds share one layout and holder; onBindViewHolder sets which
            // callback a click runs.
            4, 6 -> MoreViewHolder(inflater.inflate(R.layout.item_dumate_drawer_more, parent, false))
            5 -> EmptyProjectViewHolder(inflater.inflate(R.layout.item_dumate_drawer_project_empty, parent, false))
            else -> TaskViewHolder(inflater.inflate(R.layout.item_dumate_drawer_task, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holder casts hold because onCreateViewHolder built the holder matching each view type.
        // For tasks the long-press hook stores holder.boundItem, which highlight payloads may have
        // updated since this bind, so highlightPendingItem later finds the newest instance.
        when (val item = items[position]) {
            is DrawerItem.Section -> {
                // A collapsed header directly followed by another header gets a -4dp bottom
                // margin; every other case resets it to 0, since recycled holders keep the margin
                // from their last bind.
                val isNextSection = position + 1 < items.size && items[position + 1] is DrawerItem.Section
                val lp = holder.itemView.layoutParams as? RecyclerView.LayoutParams
                if (lp != null) {
                    lp.bottomMargin = if (item.isCollapsed && isNextSection) {
                        -dpToPx(holder.itemView, 4f)
                    } else {
                        0
                    }
                    holder.itemView.layoutParams = lp
                }
                (holder as SectionViewHolder).bind(
                    item,
                    item.isCollapsed,
                    onSectionClick,
                    onSectionActionClick,
                    onSectionActionExposure
                )
            }

            is DrawerItem.Task -> {
                (holder as TaskViewHolder).bind(
                    item = item,
                    onTaskClick = onTaskClick,
                    onTaskLongClick = onTaskLongClick,
                    onTaskLongPressCanceled = onTaskLongPressCanceled,
                    onLongPressStarted = {
                        val current = holder.boundItem ?: item
                        pendingHighlightTitle = current.sessionID
                        pendingHighlightTask = if (current.sessionID == null) current else null
                    }
                )
            }

            is DrawerItem.Project -> {
                (holder as ProjectViewHolder).bind(item, onProjectClick)
            }

            // The margin is reapplied on each bind.
            DrawerItem.ProjectLoadMore -> {
                applyNegativeBottomMargin(holder)
                (holder as MoreViewHolder).setOnClick(onProjectLoadMoreClick)
            }

            // Removes any click listener from the empty row.
            DrawerItem.ProjectEmpty -> {
                (holder as EmptyProjectViewHolder).clearClick()
            }

            DrawerItem.PinnedTaskLoadMore -> {
                applyNegativeBottomMargin(holder)
                (holder as MoreViewHolder).setOnClick(onPinnedTaskLoadMoreClick)
            }
        }
    }

    /**
     * Stops spinners when a row is recycled; dropping the cached animation makes the next start
     * build a fresh one.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        if (holder is TaskViewHolder) holder.unbind()
        if (holder is ProjectViewHolder) holder.stopLoadingAnimation()
    }

    /**
     * Payload bind: "highlight" is the only payload handled, produced by getChangePayload when
     * only the flag changed. It updates boundItem so listeners see the new instance and repaints
     * just the background, leaving icons and animations alone; other payloads or holders change
     * nothing.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            // Empty payloads mean a full rebind; the base implementation forwards to the
            // two-argument onBindViewHolder.
            super.onBindViewHolder(holder, position, payloads)
            return
        }
        if (payloads.contains("highlight") && holder is TaskViewHolder) {
            val task = items[position] as? DrawerItem.Task ?: return
            holder.boundItem = task
            val bg = if (task.highlight) 0xFFF7F9FC.toInt() else Color.TRANSPARENT
            holder.itemView.setBackgroundColor(bg)
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Cancelling the scope also cancels any in-flight submit, so its update is dropped;
        // onAttachedToRecyclerView creates a new scope.
        scope.cancel()
        recyclerViewRef?.clear()
        recyclerViewRef = null
    }

    /**
     * Binds a task row and owns its long-press tracking and running spinner. boundItem is the task
     * currently shown, set by full binds and highlight payloads, and every listener reads it so
     * callbacks receive the newest instance, not the one captured at bind time.
     */
    class TaskViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val iconView: ImageView = view.findViewById<ImageView>(R.id.iv_task_icon).apply { clipToOutline = true }
        private val timingView: ImageView = view.findViewById(R.id.iv_task_timing)
        private val redDotView: ImageView = view.findViewById(R.id.iv_red_dot)
        private val runningView: ImageView = view.findViewById(R.id.iv_task_running)
        private val titleView: TextView = view.findViewById<TextView>(R.id.tv_task_title).apply {
            // Line height of 24dp converted to pixels and truncated.
            TextViewCompat.setLineHeight(this, (24 * resources.displayMetrics.density).toInt())
        }
        private var runningAnimation: RotateAnimation? = null
        var boundItem: DrawerItem.Task? = null

        @SuppressLint("ClickableViewAccessibility")
        fun bind(
            item: DrawerItem.Task,
            onTaskClick: (DrawerItem.Task) -> Unit,
            onTaskLongClick: ((DrawerItem.Task, View, Int, Int) -> Boolean)?,
            onTaskLongPressCanceled: (() -> Unit)?,
            onLongPressStarted: (() -> Unit)?
        ) {
            boundItem = item
            titleView.text = item.title
            titleView.maxLines = 1
            updateRedDot(item.status, item.iconType)
            iconView.setImageResource(iconResource(item))
            // The timing icon shows only for iconType 1.
            timingView.visibility = if (item.iconType == 1) View.VISIBLE else View.GONE

            val density = itemView.resources.displayMetrics.density
            val hPadding = (18 * density).toInt()
            // Padding and the 48dp height are reapplied on every bind, e.g. density 3 gives 54 px
            // padding and 144 px height.
            itemView.setPadding(hPadding, 0, hPadding, 0)
            itemView.layoutParams?.let { lp ->
                lp.height = (48 * density).toInt()
                itemView.layoutParams = lp
            }

            // Starts without the long-press look, so the colour follows item.highlight alone.
            updateBackground(item, false)

            itemView.setOnClickListener {
                DiagnosticUiRecorder.record(
                    DiagnosticUiRecorder.Surface.DRAWER,
                    DiagnosticUiRecorder.Target.TASK
                )
                // Uses boundItem so a highlight payload that arrived after this bind is reflected.
                onTaskClick(boundItem ?: item)
            }
            if (onTaskLongClick != null) {
                // Locals captured by both listeners, so the touch listener hands the down position
                // to the long-click listener, and each bind starts with fresh state.
                var touchX = 0
                var touchY = 0
                var isLongPressing = false
                // Records the down position in view coordinates; an ACTION_CANCEL after a consumed
                // long press restores the background and reports cancellation. Returning false
                // leaves click and long-click detection to the view.
                itemView.setOnTouchListener { _, event ->
                    when (event.actionMasked) {
                        MotionEvent.ACTION_DOWN -> {
                            isLongPressing = false
                            touchX = event.x.toInt()
                            touchY = event.y.toInt()
                        }
                        MotionEvent.ACTION_CANCEL -> {
                            if (isLongPressing) {
                                isLongPressing = false
                                updateBackground(boundItem ?: item, false)
                                onTaskLongPressCanceled?.invoke()
                            }
                        }
                    }
                    false
                }
                itemView.setOnLongClickListener { v ->
                    DiagnosticUiRecorder.record(
                        DiagnosticUiRecorder.Surface.DRAWER,
                        DiagnosticUiRecorder.Target.TASK,
                        DiagnosticUiRecorder.Action.LONG_PRESS
                    )
                    // The callback decides whether the long press is taken; only then does the row
                    // show the selected background and record itself through onLongPressStarted.
                    val consumed = onTaskLongClick(boundItem ?: item, v, touchX, touchY)
                    if (consumed) {
                        isLongPressing = true
                        updateBackground(boundItem ?: item, true)
                        onLongPressStarted?.invoke()
                    }
                    consumed
                }
            } else {
                itemView.setOnTouchListener(null)
                itemView.setOnLongClickListener(null)
            }
        }

        /**
         * A consumed long press or item.highlight shows the selected colour; otherwise
         * transparent.
         */
        private fun updateBackground(item: DrawerItem.Task, isLongPressSelected: Boolean) {
            val bgColor = when {
                isLongPressSelected || item.highlight -> ContextCompat.getColor(itemView.context, R.color.item_selected_background)
                else -> ContextCompat.getColor(itemView.context, R.color.transparent)
            }
            itemView.setBackgroundColor(bgColor)
        }

        /**
         * Dropping the animation makes startRunningAnimation build a new one next time.
         */
        fun unbind() {
            stopRunningAnimation()
            runningAnimation = null
        }

        /**
         * iconType 2 overrides status: orange dot and no spinner. Otherwise RUNNING shows the
         * spinner, UNREAD the green dot, and any other status hides both.
         */
        private fun updateRedDot(status: DrawerItem.Task.Status, iconType: Int) {
            if (iconType == 2) {
                redDotView.setImageResource(R.drawable.img_dumate_orange_dot)
                redDotView.visibility = View.VISIBLE
                stopRunningAnimation()
                return
            }
            when (status) {
                DrawerItem.Task.Status.RUNNING -> {
                    redDotView.visibility = View.GONE
                    startRunningAnimation()
                }
                DrawerItem.Task.Status.ERROR -> {
                    redDotView.visibility = View.GONE
                    stopRunningAnimation()
                }
                DrawerItem.Task.Status.UNREAD -> {
                    redDotView.setImageResource(R.drawable.img_dumate_green_dot)
                    redDotView.visibility = View.VISIBLE
                    stopRunningAnimation()
                }
                else -> {
                    redDotView.visibility = View.GONE
                    stopRunningAnimation()
                }
            }
        }

        private fun iconResource(item: DrawerItem.Task): Int {
            // ERROR picks its icon before iconType or environment are looked at.
            if (item.status == DrawerItem.Task.Status.ERROR) {
                return R.drawable.icon_drawer_task_error
            }
            // An explicit "desktop" or "cloud" decides. Any other value falls back: iconType 1
            // uses schedulerMode == "local", other types use isDesktopEnv.
            val env = item.execEnv?.trim()?.lowercase(Locale.ROOT)
            // Example: execEnv " Desktop " trims and lowercases to "desktop", giving true; null or
            // any other value gives null and the fallback applies.
            val isDesktop = when (env) {
                "desktop" -> true
                "cloud" -> false
                else -> null
            }
            return when (item.iconType) {
                1 -> {
                    // Example: iconType 1 with no execEnv and schedulerMode "local" gives the pc
                    // icon; execEnv "cloud" gives the cloud icon whatever schedulerMode says.
                    val isPC = isDesktop ?: (item.schedulerMode == "local")
                    if (isPC) R.drawable.icon_pc_task_with_margin else R.drawable.icon_mobile_task_cloud_with_margin
                }

                else -> when {
                    // For other types a running desktop task uses the no-margin pc icon and a
                    // running cloud task the plain cloud icon; non-running ones use the
                    // with-margin variants.
                    isDesktop ?: item.isDesktopEnv -> {
                        if (item.status == DrawerItem.Task.Status.RUNNING) R.drawable.icon_pc_task_no_margin
                        else R.drawable.icon_pc_task_with_margin
                    }

                    item.status == DrawerItem.Task.Status.RUNNING -> R.drawable.icon_mobile_task_cloud
                    else -> R.drawable.icon_mobile_task_cloud_with_margin
                }
            }
        }

        /**
         * One animation per holder is reused: it pivots at the view centre and turns once per 1000
         * ms, linearly and endlessly.
         */
        private fun startRunningAnimation() {
            runningView.visibility = View.VISIBLE
            if (runningAnimation == null) {
                runningAnimation = RotateAnimation(
                    0f, 360f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f
                ).apply {
                    duration = 1000
                    repeatCount = Animation.INFINITE
                    interpolator = LinearInterpolator()
                }
            }
            runningView.startAnimation(runningAnimation)
        }

        private fun stopRunningAnimation() {
            runningView.clearAnimation()
            runningView.visibility = View.GONE
        }
    }

    /**
     * Binds a header: title, collapse arrow, and an add action whose click and exposure report the
     * section title.
     */
    class SectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val titleView: TextView = view.findViewById(R.id.tv_section_title)
        private val arrowView: ImageView = view.findViewById(R.id.iv_section_arrow)
        private val actionView: ImageView = view.findViewById(R.id.tv_section_action)
        private val actionExposureView: ExposureFrameLayout = view.findViewById(R.id.section_action_exposure)

        fun bind(
            item: DrawerItem.Section,
            isCollapsed: Boolean,
            onSectionClick: ((String) -> Unit)?,
            onSectionActionClick: ((String) -> Unit)?,
            onSectionActionExposure: ((String) -> Unit)?
        ) {
            titleView.text = item.title

            arrowView.setImageResource(
                if (isCollapsed) R.drawable.icon_drawer_section_arrow_collapsed
                else R.drawable.icon_drawer_section_arrow
            )

            val hPadding = dpToPx(itemView, 18f)
            itemView.setPadding(hPadding, 0, hPadding, 0)

            itemView.setOnClickListener {
                DiagnosticUiRecorder.record(
                    DiagnosticUiRecorder.Surface.DRAWER,
                    DiagnosticUiRecorder.Target.SECTION
                )
                onSectionClick?.invoke(item.title)
            }
            // The exposure wrapper's visibility hides or shows the action; its listener is set
            // only when the action shows, so a hidden action never reports exposure.
            actionExposureView.visibility = if (item.showAddAction) View.VISIBLE else View.GONE
            actionView.setOnClickListener {
                onSectionActionClick?.invoke(item.title)
            }
            actionExposureView.onExposureStateChangeListener =
                if (item.showAddAction) {
                    { exposed: Boolean ->
                        if (exposed) {
                            // Reports only when the state turns exposed, not when it goes hidden.
                            onSectionActionExposure?.invoke(item.title)
                        }
                    }
                } else {
                    null
                }
        }

        private fun dpToPx(view: View, dp: Float): Int {
            return (dp * view.resources.displayMetrics.density).toInt()
        }
    }

    /**
     * Shows the project title and spins a loading icon while loadState is LOADING; the animation
     * is built once and reused until stopLoadingAnimation drops it on recycle.
     */
    class ProjectViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val titleView: TextView = view.findViewById(R.id.tv_project_title)
        private val loadingIcon: ImageView = view.findViewById(R.id.iv_project_loading)
        private var loadingAnimation: RotateAnimation? = null

        fun bind(item: DrawerItem.Project, onProjectClick: ((DrawerItem.Project) -> Unit)?) {
            titleView.text = item.item.title

            val isLoading = item.item.loadState == ProjectLoadState.LOADING
            loadingIcon.visibility = if (isLoading) View.VISIBLE else View.GONE
            if (isLoading) {
                if (loadingAnimation == null) {
                    loadingAnimation = RotateAnimation(
                        0f, 360f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f
                    ).apply {
                        duration = 1000
                        repeatCount = Animation.INFINITE
                        interpolator = LinearInterpolator()
                    }
                }
                loadingIcon.startAnimation(loadingAnimation)
            } else {
                // A recycled holder may still be spinning from an earlier loading project, so a
                // non-loading bind clears it.
                loadingIcon.clearAnimation()
            }

            itemView.setOnClickListener { onProjectClick?.invoke(item) }
        }

        fun stopLoadingAnimation() {
            loadingIcon.clearAnimation()
            loadingAnimation = null
        }
    }

    class MoreViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun setOnClick(onClick: (() -> Unit)?) {
            itemView.setOnClickListener { onClick?.invoke() }
        }
    }

    class EmptyProjectViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun clearClick() {
            itemView.setOnClickListener(null)
        }
    }

    /**
     * Sections match by title, projects by itemId, placeholder objects only with themselves;
     * contents compare with data-class equality.
     */
    class DrawerItemDiffCallback(
        private val oldItems: List<DrawerItem>,
        private val newItems: List<DrawerItem>
    ) : DiffUtil.Callback() {

        override fun getOldListSize(): Int = oldItems.size
        override fun getNewListSize(): Int = newItems.size

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = oldItems[oldItemPosition]
            val newItem = newItems[newItemPosition]
            return when {
                oldItem is DrawerItem.Section && newItem is DrawerItem.Section ->
                    oldItem.title == newItem.title

                // Example: tasks with sessionID "a" on both sides match even as different copies;
                // if either lacks a sessionID only the same instance matches, so a copied task
                // without one diffs as remove plus insert.
                oldItem is DrawerItem.Task && newItem is DrawerItem.Task ->
                    if (oldItem.sessionID != null && newItem.sessionID != null) oldItem.sessionID == newItem.sessionID
                    else oldItem === newItem

                oldItem is DrawerItem.Project && newItem is DrawerItem.Project ->
                    oldItem.item.itemId == newItem.item.itemId

                oldItem === newItem && (
                        oldItem is DrawerItem.ProjectLoadMore ||
                                oldItem is DrawerItem.ProjectEmpty ||
                                oldItem is DrawerItem.PinnedTaskLoadMore
                        ) -> true

                else -> false
            }
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldItems[oldItemPosition] == newItems[newItemPosition]
        }

        /**
         * Returns "highlight" only when the flag is the sole difference, checked by copying the
         * old task with the new flag and comparing; e.g. a task whose status also changed gets
         * null and a full rebind.
         */
        override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
            val oldItem = oldItems[oldItemPosition]
            val newItem = newItems[newItemPosition]
            if (oldItem is DrawerItem.Task && newItem is DrawerItem.Task) {
                if (oldItem.highlight != newItem.highlight &&
                    oldItem.copy(highlight = newItem.highlight) == newItem
                ) {
                    return "highlight"
                }
            }
            return null
        }
    }
}
