/*
 * Shows the user's scheduled jobs in a pull-to-refresh list and lets them create, edit, run,
 * enable or disable, and delete jobs, or open the chat session of a job's latest run. Server calls
 * go through ScheduleRequest inside lifecycleScope coroutines. Successful changes either patch the
 * adapter in place or reload the whole list through loadTasks, whose isLoading flag stops two
 * loads from overlapping. The create form and the info page are fragments placed by tag into
 * overlay containers; the history drawer is locked while one is shown, and the fragments report
 * back through the ScheduleTaskCallback overrides. The task menu fetches the latest execution
 * record into summaryCache, which openTaskChat later reads.
 */
package com.baidu.dumate.module.schedule.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.baidu.dumate.R
import com.baidu.dumate.activity.DuMateChatActivity
import com.baidu.dumate.base.DuMateBaseActivity
import com.baidu.dumate.bridge.UiBridge
import com.baidu.dumate.chat.model.DrawerItem
import com.baidu.dumate.chat.util.SessionReadStatusStore
import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.module.growth.GrowthPlanTaskReporter
import com.baidu.dumate.module.schedule.ScheduleEditSource
import com.baidu.dumate.module.schedule.ScheduleTaskCallback
import com.baidu.dumate.module.schedule.ScheduleExecutionSessionItem
import com.baidu.dumate.module.schedule.adapter.ScheduleListAdapter
import com.baidu.dumate.module.schedule.fragment.ScheduleInfoFragment
import com.baidu.dumate.module.schedule.fragment.ScheduleTaskCreateFragment
import com.baidu.dumate.module.schedule.model.ScheduleTask
import com.baidu.dumate.module.schedule.service.ScheduleRequest
import com.baidu.dumate.module.schedule.view.ScheduleActionMenu
import com.baidu.dumate.module.schedule.view.ScheduleConfirmDialog
import com.baidu.dumate.request.SessionUpdateRequest
import com.baidu.dumate.util.filterClientType
import com.baidu.dumate.widget.drawer.HistoryDrawerDelegate
import com.baidu.tzeditor.base.utils.ToastUtils
import com.baidu.ubc.DumateUbcManager
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

/**
 * 定时任务列表页
 */
class ScheduleListActivity : DuMateBaseActivity(), UiBridge.DrawerHost, ScheduleTaskCallback {

    /**
     * Stays null until setupHistoryDrawer runs in onCreate, so every use goes through a safe call.
     */
    private var historyDrawerDelegate: HistoryDrawerDelegate? = null
    override fun getDrawerDelegate(): HistoryDrawerDelegate? = historyDrawerDelegate

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, ScheduleListActivity::class.java))
        }
    }

    private val scheduleRequest = ScheduleRequest()
    private val sessionUpdateRequest = SessionUpdateRequest()
    /**
     * Maps jobId to the latest usable execution record. Only fetchSummaryForTask writes it and
     * only openTaskChat reads it, so a task's History action depends on the menu's fetch having
     * stored an entry first.
     */
    private val summaryCache = mutableMapOf<String, ExecutionRecordTarget>()

    private lateinit var titleBar: ViewGroup
    private lateinit var backButton: ImageView
    private lateinit var createButton: ImageView
    private lateinit var createTextButton: TextView
    private lateinit var emptyView: LinearLayout
    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var scheduleInfoContainer: FrameLayout
    private lateinit var scheduleTaskCreateContainer: FrameLayout
    private lateinit var adapter: ScheduleListAdapter

    /**
     * Becomes true when the first load finishes, whether it succeeded or failed. Until then,
     * updateEmptyState hides both the list and the empty view, and onResume skips its reload so
     * the load started in onCreate is not repeated.
     */
    private var hasLoaded: Boolean = false
    /**
     * Guards loadTasks so a refresh, resume or callback that arrives during a request is dropped
     * instead of starting a second request.
     */
    private var isLoading = false

    /** 标记当前打开 create fragment 的来源 */
    private var editSource: ScheduleEditSource = ScheduleEditSource.List

    /**
     * Views must be bound before the setup calls use them, and loadTasks runs last because it
     * fills the adapter that setupRecyclerView creates.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dumate_auto_manager)

        titleBar = findViewById(R.id.titleBar)
        backButton = findViewById(R.id.ivBack)
        createButton = findViewById(R.id.ivCreate)
        createTextButton = findViewById(R.id.btnCreate)
        emptyView = findViewById(R.id.emptyView)
        refreshLayout = findViewById(R.id.refreshLayout)
        recyclerView = findViewById(R.id.rvSchedule)
        scheduleInfoContainer = findViewById(R.id.scheduleInfoContainer)
        scheduleTaskCreateContainer = findViewById(R.id.scheduleTaskCreateContainer)

        setupTitleBar()
        setupEmptyCreateButton()
        setupRecyclerView()
        setupHistoryDrawer()
        loadTasks()
    }

    /**
     * Unlocks the drawer before teardown and cancels outstanding schedule requests once the
     * activity is destroyed.
     */
    override fun onDestroy() {
        historyDrawerDelegate?.setDrawerLocked(false)
        super.onDestroy()
        scheduleRequest.cancelPending()
    }

    /**
     * Reloads the list each time the page returns to the foreground, for example after coming back
     * from a chat, but only after the first load has finished.
     */
    override fun onResume() {
        super.onResume()
        historyDrawerDelegate?.refreshDrawer()
        DumateUbcManager.reportTimingPageDisplay()
        if (hasLoaded) {
            loadTasks()
        }
    }

    /**
     * Back presses are consumed in priority order: first the create form's own handling, then
     * closing the info page, then closing the drawer. Only when none of these applies does the
     * activity finish.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentByTag("ScheduleTaskCreateFragment")
        if (fragment is ScheduleTaskCreateFragment && fragment.onBackPressedHandled()) {
            return
        }
        if (hideInfoFragment()) {
            return
        }
        val delegate = historyDrawerDelegate
        if (delegate?.isDrawerOpen() == true) {
            delegate.closeDrawer()
            return
        }
        super.onBackPressed()
    }

    private fun setupTitleBar() {
        // Adds the status bar height to the title bar's top margin so the bar is pushed below the
        // status bar.
        val lp = titleBar.layoutParams as ViewGroup.MarginLayoutParams
        lp.topMargin = getStatusBarHeight()
        titleBar.layoutParams = lp
        backButton.setOnClickListener { onBackClick() }
        createButton.setOnClickListener { onCreateRequested() }
    }

    private fun setupEmptyCreateButton() {
        createTextButton.setOnClickListener { onCreateRequested() }
    }

    /**
     * Tapping a card logs the tap and opens the info page, the switch goes through the confirm
     * flow in toggleTaskEnabled, and the more button opens the action menu anchored to that view.
     */
    private fun setupRecyclerView() {
        adapter = ScheduleListAdapter(
            onItemClick = { task ->
                DumateUbcManager.reportTimingTaskCard(task.jobId, task.sessionId)
                showScheduleInfo(task)
            },
            onToggleClick = { task -> toggleTaskEnabled(task) },
            onMoreClick = { task, anchor -> showTaskMenu(task, anchor) }
        )
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        // Pull-to-refresh reuses loadTasks, whose finally block stops the spinner.
        refreshLayout.setOnRefreshListener { loadTasks() }
    }

    /**
     * On this page the drawer never highlights a session, so the current session id is null and
     * isChatPage is false; both drawer actions leave for the chat activity.
     */
    private fun setupHistoryDrawer() {
        val (drawerLayout, historyDrawerView, drawerContentView) = HistoryDrawerDelegate.createViews(this)
        historyDrawerDelegate = HistoryDrawerDelegate(this, drawerLayout, historyDrawerView, drawerContentView, object : HistoryDrawerDelegate.HistoryDrawerCallbacks {
            override fun onNewChat() {
                DuMateChatActivity.startChatWithAttachments(this@ScheduleListActivity)
            }
            override fun onTaskClick(task: DrawerItem.Task) {
                DuMateChatActivity.startChatWithAttachments(
                    activity = this@ScheduleListActivity,
                    sessionId = task.sessionID,
                    sessionTitle = task.title,
                    jobId = task.jobId,
                    schedulerMode = task.schedulerMode,
                    deviceId = task.deviceId,
                    directory = task.directory
                )
            }
            override fun getCurrentSessionId(): String? = null
            override fun isChatPage(): Boolean = false
        })
    }

    /**
     * The back icon toggles the history drawer rather than finishing the page. A user who is not
     * logged in is sent to the login flow instead.
     */
    private fun onBackClick() {
        if (!LoginManager.isLoggedIn()) {
            LoginManager.login(this, "", "", null)
            return
        }
        val delegate = historyDrawerDelegate ?: return
        if (delegate.isDrawerOpen()) {
            delegate.closeDrawer()
        } else {
            delegate.openDrawer()
        }
    }

    private fun onCreateRequested() {
        showCreateTaskForm()
    }

    fun showCreateTaskForm() {
        // A new task opened from the list uses mode "manual", the same mode as edits started from
        // the list.
        showCreateFragment(ScheduleTaskCreateFragment.newInstance("manual"), ScheduleEditSource.List)
    }

    /**
     * The popup appears at once in a loading state, and its items are filled in only after the
     * latest execution record has been fetched. The history action is offered only when that fetch
     * returned a record.
     */
    private fun showTaskMenu(task: ScheduleTask, anchor: View) {
        val popup = ScheduleActionMenu.showLoading(anchor)
        lifecycleScope.launch {
            val summary = fetchSummaryForTask(task)
            val actions = ScheduleActionMenu.createActions(
                supportsExecutionHistory = summary != null,
                onStart = {
                    DumateUbcManager.reportTimingTaskCardButton(task.jobId, "run", task.sessionId)
                    runTask(task)
                },
                onHistory = {
                    val sid = summary?.sessionId?.takeIf { it.isNotEmpty() } ?: task.sessionId
                    DumateUbcManager.reportTimingTaskCardButton(task.jobId, "into_dialog", sid)
                    openTaskChat(task)
                },
                onEdit = {
                    DumateUbcManager.reportTimingTaskCardButton(task.jobId, "edit_task", task.sessionId)
                    onEditRequested(task, ScheduleEditSource.List)
                },
                onDelete = {
                    DumateUbcManager.reportTimingTaskCardButton(task.jobId, "delete", task.sessionId)
                    showDeleteConfirm(task)
                }
            )
            popup.setItems(actions)
        }
    }

    /**
     * Ignores the request if a create fragment is already attached, which keeps double taps from
     * stacking forms. editSource is set before the commit so onDismiss later knows which screen
     * opened the form.
     */
    private fun showCreateFragment(fragment: ScheduleTaskCreateFragment, source: ScheduleEditSource) {
        val existing = supportFragmentManager.findFragmentByTag("ScheduleTaskCreateFragment")
        if (existing != null) {
            return
        }
        editSource = source
        scheduleTaskCreateContainer.visibility = View.VISIBLE
        historyDrawerDelegate?.setDrawerLocked(true)
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.view_enter, R.anim.view_exit)
            .replace(R.id.scheduleTaskCreateContainer, fragment, "ScheduleTaskCreateFragment")
            .commitAllowingStateLoss()
    }

    /**
     * CancellationException is rethrown in this handler and the others like it so that cancelling
     * the coroutine is not shown as a failure. A business error shows the server's message, and
     * any other error shows a generic failure toast.
     */
    private fun runTask(task: ScheduleTask) {
        lifecycleScope.launch {
            try {
                scheduleRequest.triggerJob(task.jobId)
                ToastUtils.showToast(getString(R.string.dumate_schedule_task_trigger_success))
                // Reloads the list after a successful trigger so the card reflects the new run.
                loadTasks()
            } catch (e: CancellationException) {
                throw e
            } catch (e: ScheduleRequest.TriggerBusinessException) {
                ToastUtils.showToast(e.message ?: "")
            } catch (e: Exception) {
                ToastUtils.showToast(getString(R.string.dumate_schedule_task_trigger_failed))
            }
        }
    }

    /**
     * Gives three outcomes: an empty list before the first load finishes hides both views, a
     * loaded empty list shows the empty view, and a non-empty list shows the list.
     */
    private fun updateEmptyState(isEmpty: Boolean) {
        if (!hasLoaded && isEmpty) {
            refreshLayout.visibility = View.GONE
            emptyView.visibility = View.GONE
            return
        }
        if (isEmpty) {
            refreshLayout.visibility = View.GONE
            emptyView.visibility = View.VISIBLE
        } else {
            refreshLayout.visibility = View.VISIBLE
            emptyView.visibility = View.GONE
        }
    }

    /**
     * After the info page reports a change, it is closed and the list is reloaded.
     */
    override fun onDataChanged() {
        hideInfoFragment()
        loadTasks()
    }

    override fun onCancel() {
        hideInfoFragment()
    }

    override fun onDeleteRequested(task: ScheduleTask) {
        showDeleteConfirm(task)
    }

    /**
     * Edits started from the info page use mode "execution_record", and edits started from the
     * list use "manual".
     */
    override fun onEditRequested(task: ScheduleTask, source: ScheduleEditSource) {
        val mode = when (source) {
            ScheduleEditSource.List -> "manual"
            ScheduleEditSource.Info -> "execution_record"
        }
        showCreateFragment(ScheduleTaskCreateFragment.newInstance(task, mode), source)
    }

    /**
     * Start and stop return the updated job, which is rebuilt together with the old task's records
     * and swapped into the adapter without reloading the whole list.
     */
    private fun setTaskEnabled(task: ScheduleTask, enable: Boolean) {
        lifecycleScope.launch {
            try {
                val payload = if (enable) {
                    scheduleRequest.startJob(task.jobId)
                } else {
                    scheduleRequest.stopJob(task.jobId)
                }
                val updated = ScheduleTask.fromJob(payload, task.records)
                adapter.updateItem(updated)
                // Runs only after a successful start and before the success toast.
                ensureCreatePermission(enable)
                ToastUtils.showToast(if (enable) getString(R.string.dumate_schedule_task_enable_success)
                else getString(R.string.dumate_schedule_task_disable_success))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                ToastUtils.showToast(if (enable) getString(R.string.dumate_schedule_task_enable_failed)
                else getString(R.string.dumate_schedule_task_disable_failed))
            }
        }
    }

    /**
     * Only enabling a task reports the CREATE_SCHEDULED_TASK growth task. Any error other than
     * cancellation is swallowed, so a reporting failure never turns the toggle into a failure
     * toast.
     */
    private suspend fun ensureCreatePermission(enable: Boolean) {
        if (!enable) return
        try {
            GrowthPlanTaskReporter.completeTasks("CREATE_SCHEDULED_TASK")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
        }
    }

    /**
     * The logged action is computed from the state before the change, so an enabled task logs
     * "off". Disabling requires confirmation in a dialog, while enabling happens immediately.
     */
    private fun toggleTaskEnabled(task: ScheduleTask) {
        val action = if (task.isEnabled) "off" else "on"
        val ubc = DumateUbcManager
        ubc.reportTimingTaskSwitch(task.jobId, action)
        if (task.isEnabled) {
            val source = "timing_page"
            val executionSessionId = task.sessionId
            ubc.reportTimingTaskStopPopup(task.jobId, source, executionSessionId)
            ScheduleConfirmDialog(
                context = this,
                title = getString(R.string.dumate_schedule_task_stop_confirm_title),
                message = getString(R.string.dumate_schedule_task_stop_confirm_describe),
                onCancel = {
                    ubc.reportTimingTaskStopButton(task.jobId, "cancel", source, executionSessionId)
                },
                onConfirm = {
                    ubc.reportTimingTaskStopButton(task.jobId, "confirm", source, executionSessionId)
                    setTaskEnabled(task, false)
                }
            ).show()
        } else {
            setTaskEnabled(task, true)
        }
    }

    private fun showDeleteConfirm(task: ScheduleTask) {
        ScheduleConfirmDialog(
            context = this,
            title = getString(R.string.dumate_schedule_task_delete_confirm_title),
            message = getString(R.string.dumate_schedule_task_delete_confirm_describe),
            onConfirm = {
                deleteTask(task)
            }
        ).show()
    }

    /**
     * On success the card is removed locally instead of reloading, and the empty view appears if
     * it was the last card.
     */
    private fun deleteTask(task: ScheduleTask) {
        lifecycleScope.launch {
            try {
                scheduleRequest.deleteJob(task.jobId)
                adapter.removeByJobId(task.jobId)
                updateEmptyState(adapter.itemCount == 0)
                ToastUtils.showToast(getString(R.string.dumate_schedule_task_delete_success))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                ToastUtils.showToast(getString(R.string.dumate_schedule_task_delete_failed))
            }
        }
    }

    /**
     * Returns whether an info page was present, which is what onBackPressed relies on. The
     * container is hidden and the drawer unlocked 250 ms later so the slide-out animation can play
     * inside the still-visible container.
     */
    private fun hideInfoFragment(): Boolean {
        val fragment = supportFragmentManager.findFragmentByTag("ScheduleInfoFragment") ?: return false
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right)
            .remove(fragment)
            .commitAllowingStateLoss()
        scheduleInfoContainer.postDelayed({
            scheduleInfoContainer.visibility = View.GONE
            historyDrawerDelegate?.setDrawerLocked(false)
        }, 250)
        return true
    }

    /**
     * Same delayed hide as the info page, but the drawer stays locked if an info page is still
     * open underneath the form.
     */
    private fun hideCreateFragment(): Boolean {
        val fragment = supportFragmentManager.findFragmentByTag("ScheduleTaskCreateFragment") ?: return false
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.view_enter, R.anim.view_exit)
            .remove(fragment)
            .commitAllowingStateLoss()
        scheduleTaskCreateContainer.postDelayed({
            scheduleTaskCreateContainer.visibility = View.GONE
            historyDrawerDelegate?.setDrawerLocked(getScheduleInfoFragment() != null)
        }, 250)
        return true
    }

    /**
     * When the form was opened from the info page, that page is reloaded too, so both it and the
     * list show the edited task.
     */
    override fun onDismiss() {
        hideCreateFragment()
        when (editSource) {
            ScheduleEditSource.List -> loadTasks()
            ScheduleEditSource.Info -> {
                getScheduleInfoFragment()?.reload()
                loadTasks()
            }
        }
    }

    /**
     * Ignores the call while an info page is already attached, then shows its container and locks
     * the drawer before sliding the page in.
     */
    fun showScheduleInfo(task: ScheduleTask) {
        val existing = supportFragmentManager.findFragmentByTag("ScheduleInfoFragment")
        if (existing != null) {
            return
        }
        scheduleInfoContainer.visibility = View.VISIBLE
        historyDrawerDelegate?.setDrawerLocked(true)
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right)
            .replace(R.id.scheduleInfoContainer, ScheduleInfoFragment.newInstance(task), "ScheduleInfoFragment")
            .commitAllowingStateLoss()

    }

    private fun getScheduleInfoFragment(): ScheduleInfoFragment? {
        return supportFragmentManager.findFragmentByTag("ScheduleInfoFragment") as? ScheduleInfoFragment
    }

    /**
     * Returns 0 when the platform dimension cannot be found, which leaves the title bar without an
     * extra margin.
     */
    private fun getStatusBarHeight(): Int {
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
    }

    /**
     * Fetches only the first page of up to 50 jobs and replaces the whole adapter list with it. On
     * failure, the items already shown are kept and hasLoaded is still set, so an empty adapter
     * shows the empty view. The finally block clears the flag and the spinner even after an error.
     */
    private fun loadTasks() {
        if (isLoading) return
        isLoading = true
        lifecycleScope.launch {
            try {
                val response = scheduleRequest.listJobs(page = 1, size = 50)
                val list = response.items.map { ScheduleTask.fromJob(it) }
                adapter.replaceItems(list)
                hasLoaded = true
                updateEmptyState(isEmpty = list.isEmpty())
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                hasLoaded = true
                updateEmptyState(isEmpty = adapter.itemCount == 0)
                ToastUtils.showToast(getString(R.string.dumate_schedule_load_failed))
            } finally {
                isLoading = false
                refreshLayout.isRefreshing = false
            }
        }
    }

    /**
     * A task with lastRunAtMs of 0 or less has no run to show, so no request is made and its cache
     * entry is cleared. Any failure in the lookup becomes null, and the cache always ends up
     * matching the returned value.
     */
    private suspend fun fetchSummaryForTask(task: ScheduleTask): ExecutionRecordTarget? {
        if (task.lastRunAtMs <= 0L) {
            summaryCache.remove(task.jobId)
            return null
        }

        val target = runCatching {
            fetchLatestSummary(task.jobId)
        }.getOrNull()

        if (target == null) {
            summaryCache.remove(task.jobId)
        } else {
            summaryCache[task.jobId] = target
        }

        return target
    }

    /** 取第一条有会话且未被跳过的执行记录 */
    private suspend fun fetchLatestSummary(jobId: String): ExecutionRecordTarget? {
        // Reads up to 100 history entries starting at offset 0 and keeps the first one that maps
        // to a session item. For example, if the newest entry has status "Skipped" and the second
        // has a session id, the second is used, because the status check ignores case.
        val page = scheduleRequest.getJobHistory(jobId, limit = 100, offset = 0)
        val latest = page.items.orEmpty().firstNotNullOfOrNull { log ->
            ScheduleExecutionSessionItem.fromLog(log)
                ?.takeIf { it.sessionId.isNotEmpty() && !it.status.equals("skipped", true) }
        }
        return latest?.let {
            ExecutionRecordTarget(
                sessionId = it.sessionId,
                jobId = it.jobId,
                executedOn = it.executedOn,
                deviceId = it.deviceId,
                deviceName = it.deviceName,
                directory = it.directory
            )
        }
    }

    /**
     * Does nothing unless summaryCache holds an entry for this job with a non-blank session id.
     */
    private fun openTaskChat(task: ScheduleTask) {
        val summary = summaryCache[task.jobId] ?: return
        val sessionId = summary.sessionId.trim()
        if (sessionId.isEmpty()) return
        // Marks the session as read in a separate coroutine, ignores any failure, and does not
        // wait for it before opening the chat.
        lifecycleScope.launch {
            runCatching {
                SessionReadStatusStore
                    .updateAndSync(
                        sessionId,
                        "read",
                        filterClientType(summary.deviceId, summary.executedOn).orEmpty(),
                        sessionUpdateRequest
                    )
            }
        }
        val title = task.title
        // Falls back to the task's jobId and schedulerMode when the record's fields are empty.
        DuMateChatActivity.startChatWithAttachments(
            this,
            sessionId,
            title,
            summary.jobId.ifEmpty { task.jobId },
            summary.executedOn.ifEmpty { task.schedulerMode },
            summary.deviceId,
            summary.directory
        )
    }
}
