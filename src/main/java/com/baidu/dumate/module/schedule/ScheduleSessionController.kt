/*
 * Drives a bar that steps through the execution history of one scheduled job, and a sheet that
 * lists it. Coroutines on the lifecycle scope fetch history pages into the pager, and each load
 * rebuilds a newest-first record list and moves the selected index. The bar's buttons and the
 * sheet's rows both lead to selectSession, which marks the session read and hands it to the
 * caller. setSession must run before navigation has anything to show. reset and dispose cancel
 * work in flight.
 */
package com.baidu.dumate.module.schedule

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleCoroutineScope
import com.baidu.dumate.bean.SchedulerExecutionLogBean
import com.baidu.dumate.chat.util.SessionReadStatusStore
import com.baidu.dumate.module.schedule.service.ScheduleRequest
import com.baidu.dumate.module.schedule.view.ScheduleExecutionRecordSheet
import com.baidu.dumate.module.schedule.view.ScheduleSessionSwitcherBar
import com.baidu.dumate.request.SessionUpdateRequest
import com.baidu.dumate.util.filterClientType
import com.baidu.tzeditor.base.utils.ToastUtils
import com.baidu.ubc.UbcLogger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.schedule.SchedulerLogPager

/**
 * The bar's arrows, the sheet's rows and finished page loads all share executionRecords and
 * selectedIndex.
 */
class ScheduleSessionController(
    private val activity: FragmentActivity,
    private val lifecycleScope: LifecycleCoroutineScope,
    private val switcherBar: ScheduleSessionSwitcherBar,
    private val isEnabled: () -> Boolean,
    private val onSessionSelected: (ScheduleExecutionSessionItem, String) -> Unit
) {
    private val scheduleRequest = ScheduleRequest()
    private val sessionUpdateRequest = SessionUpdateRequest()
    private val pageState = SchedulerLogPager()
    private var loadJob: Job? = null
    private var executionJob: Job? = null
    private var recordSheet: ScheduleExecutionRecordSheet? = null
    private var currentJobId: String = ""
    private var currentDeviceId: String = ""
    /**
     * Kept sorted newest first, so index 0 is the latest run and higher indices are older runs.
     */
    private var executionRecords: List<ScheduleExecutionSessionItem> = emptyList()
    /**
     * Is -1 when nothing is selected, such as after reset or on an empty history.
     */
    private var selectedIndex: Int = -1

    init {
        // Because the list runs newest first, "previous" steps to a higher, older index and "next"
        // steps to a lower, newer one.
        switcherBar.onPreviousClick = { navigateBy(1) }
        switcherBar.onNextClick = { navigateBy(-1) }
        switcherBar.onCenterClick = { showRecordSheet() }
    }

    /**
     * Starts a new history from offset 0 and drops any earlier job's pages and jobs in flight, so
     * old results cannot land in the new list.
     */
    fun setSession(sessionId: String?, currentSessionId: String?, desktopId: String?) {
        if (!isEnabled()) {
            reset()
            return
        }
        currentJobId = sessionId.orEmpty()
        currentDeviceId = desktopId.orEmpty()
        loadJob?.cancel()
        executionJob?.cancel()
        pageState.reset()
        if (currentJobId.isEmpty()) {
            reset()
            return
        }
        // The selection prefers currentSessionId and falls back to the first valid record, as
        // indexOfSession explains.
        loadJob = lifecycleScope.launch {
            try {
                val page = scheduleRequest.getJobHistory(currentJobId, pageState.pageSize, 0)
                pageState.replaceWithPage(page)
                executionRecords = toSortedRecords(pageState.items)
                selectedIndex = indexOfSession(currentSessionId)
                updateSwitcherState()
                refreshRecordSheet()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                reset()
                ToastUtils.show("执行记录加载失败，请稍后重试")
            }
        }
    }

    /**
     * Also pushes the empty list to the bar and to any open sheet, so neither keeps showing stale
     * rows.
     */
    fun reset() {
        loadJob?.cancel()
        executionJob?.cancel()
        pageState.reset()
        currentJobId = ""
        currentDeviceId = ""
        executionRecords = emptyList()
        selectedIndex = -1
        updateSwitcherState()
        refreshRecordSheet()
    }

    /**
     * Only stops work in flight; the state and any open sheet are left as they are.
     */
    fun dispose() {
        loadJob?.cancel()
        executionJob?.cancel()
        scheduleRequest.cancelPending()
    }

    // Loads the next history page when the given index is close to the end of the loaded records.
    private fun loadPage(index: Int) {
        if (!pageState.shouldPreload(index)) {
            return
        }
        // Only one page request runs at a time, and repeated near-end calls return early while it
        // is active.
        if (executionJob?.isActive == true) {
            return
        }
        // The sheet is refreshed at once so it can show its loading state while the request runs.
        pageState.loadingMore = true
        refreshRecordSheet()
        executionJob = lifecycleScope.launch {
            try {
                // The run id is read before the list is rebuilt, because re-sorting can move the
                // selected record to a new index.
                val previousJobId = executionRecords.getOrNull(selectedIndex)?.runId
                val page = scheduleRequest.getJobHistory(
                    currentJobId,
                    pageState.pageSize,
                    pageState.size
                )
                pageState.appendPage(page)
                pageState.loadingMore = false
                executionRecords = toSortedRecords(pageState.items)
                // If the run id is not found, indexOfFirst gives -1. The range check below then
                // falls back to the first valid record.
                selectedIndex = previousJobId?.let { jobId ->
                    executionRecords.indexOfFirst { it.runId == jobId }
                } ?: selectedIndex
                if (selectedIndex !in executionRecords.indices) {
                    selectedIndex = indexOfSession(null)
                }
                updateSwitcherState()
                refreshRecordSheet()
            } catch (e: CancellationException) {
                pageState.loadingMore = false
                refreshRecordSheet()
            } catch (e: Exception) {
                pageState.loadingMore = false
                refreshRecordSheet()
                ToastUtils.show("执行记录加载失败，请稍后重试")
            }
        }
    }

    private fun showRecordSheet() {
        // A new sheet is built on every open. onDismiss clears the reference, so
        // refreshRecordSheet then does nothing.
        if (!isEnabled() || executionRecords.isEmpty()) {
            return
        }
        recordSheet = ScheduleExecutionRecordSheet().setup(
            items = executionRecords,
            loading = pageState.loadingMore,
            hasMore = pageState.hasMore(),
            onItemClick = { index ->
                executionRecords.getOrNull(index)?.let { item ->
                    UbcLogger.reportExecutionRecordMainClick(
                        jobId = item.jobId.ifEmpty { currentJobId },
                        sessionId = item.sessionId,
                        recordId = item.runId
                    )
                }
                selectSession(index)
            },
            onNeedLoadMore = { index -> loadPage(index) },
            onDismiss = {
                recordSheet = null
                switcherBar.setExpanded(false)
            }
        )
        recordSheet?.show(activity.supportFragmentManager, "ScheduleExecutionRecordSheet")
        switcherBar.setExpanded(true)
    }

    private fun selectSession(index: Int) {
        if (index !in executionRecords.indices || index == selectedIndex) {
            return
        }
        // The preload check runs before the validity check, so tapping a skipped row near the end
        // still fetches more history.
        loadPage(index)
        val item = executionRecords[index]
        // Invalid rows show their error text, or a fixed message if it is blank, and leave the
        // selection unchanged.
        if (!isValidRecord(item)) {
            ToastUtils.show(item.error.ifBlank { "本次任务未执行" })
            return
        }
        selectedIndex = index
        markSessionRead(item.sessionId)
        updateSwitcherState()
        refreshRecordSheet()
        onSessionSelected(item, currentDeviceId)
    }

    private fun navigateBy(delta: Int) {
        if (!isEnabled()) {
            return
        }
        // Invalid rows are skipped. For example, with records [valid, skipped, valid] and index 0
        // selected, navigateBy(1) starts at 1, finds it skipped and selects 2.
        val nextIndex = findNextValidIndex(selectedIndex + delta, delta) ?: return
        selectSession(nextIndex)
    }

    private fun updateSwitcherState() {
        // A direction is enabled only if a valid record lies that way, not just any record.
        val canGoNext = findNextValidIndex(selectedIndex - 1, -1) != null
        val canGoPrevious = findNextValidIndex(selectedIndex + 1, 1) != null
        switcherBar.updateSession(
            items = executionRecords,
            currentIndex = selectedIndex,
            hasNext = canGoNext,
            hasPrevious = canGoPrevious
        )
    }

    /**
     * Logs that fromLog turns into null are dropped before the list is sorted.
     */
    private fun toSortedRecords(records: List<SchedulerExecutionLogBean>): List<ScheduleExecutionSessionItem> {
        return records.mapNotNull { ScheduleExecutionSessionItem.fromLog(it) }
            .sortedWith(DescendingTimeComparator())
    }

    private fun refreshRecordSheet() {
        recordSheet?.updateItems(executionRecords, pageState.loadingMore, pageState.hasMore())
    }

    private fun indexOfSession(sessionId: String?): Int {
        if (executionRecords.isEmpty()) {
            return -1
        }
        // An empty session id counts as null, so only the fallback applies.
        val targetSessionId = sessionId?.takeIf { it.isNotEmpty() }
        if (targetSessionId != null) {
            val targetIndex = executionRecords.indexOfFirst { it.sessionId == targetSessionId }
            if (targetIndex >= 0) {
                return targetIndex
            }
        }
        // If no record is valid, index 0 is still returned, so a non-empty list always has a
        // selected index.
        val firstValidIndex = executionRecords.indexOfFirst { isValidRecord(it) }
        return if (firstValidIndex >= 0) firstValidIndex else 0
    }

    private fun findNextValidIndex(startIndex: Int, step: Int): Int? {
        // A step of 0 would never leave the loop, so it is rejected.
        if (step == 0) {
            return null
        }
        var index = startIndex
        while (index in executionRecords.indices) {
            if (isValidRecord(executionRecords[index])) {
                return index
            }
            index += step
        }
        return null
    }

    private fun isValidRecord(record: ScheduleExecutionSessionItem): Boolean {
        // A record counts as valid only if it has a session id and its status is not "skipped".
        // The status check trims spaces and ignores case.
        return record.sessionId.isNotEmpty() && !record.status.trim().equals("skipped", ignoreCase = true)
    }

    private fun markSessionRead(sessionId: String) {
        if (sessionId.isEmpty()) {
            return
        }
        // The device id is read from the record before the list is replaced by its updated copy
        // below.
        val desktopDeviceId = executionRecords.firstOrNull { it.sessionId == sessionId }
            ?.let { record -> filterClientType(record.deviceId, record.executedOn) }
        // The copy marks the row read right away, so the bar and sheet show it before the server
        // sync ends.
        executionRecords = executionRecords.map { record ->
            if (record.sessionId == sessionId) {
                record.copy(readStatus = "read")
            } else {
                record
            }
        }
        // runCatching discards sync failures, so a failed sync leaves the local read mark in place
        // and shows nothing.
        lifecycleScope.launch {
            runCatching {
                SessionReadStatusStore.updateAndSync(
                    sessionId = sessionId,
                    readStatus = "read",
                    flowiseChatflowId = desktopDeviceId.orEmpty(),
                    request = sessionUpdateRequest
                )
            }
        }
    }

    // Newest records first.
    private class DescendingTimeComparator : Comparator<ScheduleExecutionSessionItem> {
        override fun compare(o1: ScheduleExecutionSessionItem, o2: ScheduleExecutionSessionItem): Int {
            // o2 comes first in the call, so the result is reversed and later startedAt values
            // sort to the front.
            return compareValues(o2.startedAt, o1.startedAt)
        }
    }
}
