/*
 * Shows the history drawer as one RecyclerView chaining an action header, the task list and an
 * empty-state adapter. sessions holds the current list; loadDrawerData fills it from cache, then
 * from the server. Menus, polling and status sync replace it and rebuild rows through
 * buildDrawerItemsFromSessions, grouping them into pinned, projects and tasks. Renames and deletes
 * change the list at once and send the server request afterwards in a coroutine, with deleted ids
 * kept out by hiddenSessionIds. Polling runs only between startPolling and stopPolling.
 */
package com.baidu.dumate.chat.view

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.dumate.activity.DuMateWebActivity
import com.baidu.dumate.activity.FileLibraryActivity
import com.baidu.dumate.chat.adapter.ActionHeaderAdapter
import com.baidu.dumate.chat.adapter.DrawerTaskAdapter
import com.baidu.dumate.chat.adapter.EmptyStateAdapter
import com.baidu.dumate.chat.model.DrawerItem
import com.baidu.dumate.chat.util.SessionReadStatusStore
import com.baidu.dumate.conversation.data.remote.ConversationRemoteApi
import com.baidu.dumate.conversation.data.remote.DefaultConversationRemoteApi
import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.module.schedule.activity.ScheduleListActivity
import com.baidu.dumate.project.ProjectSnapshot
import com.baidu.dumate.project.SessionTaskAction
import com.baidu.dumate.request.RequestUrls
import com.baidu.dumate.request.SessionSidebarRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch

/**
 * 历史任务抽屉：顶部操作区 + 会话列表（置顶在前）+ 项目，支持点击打开、长按菜单（置顶/重命名/删除）、
 * 未读清除与运行中状态轮询。数据先读本地缓存，再拉远端并回写缓存。
 */
class DuMateHistoryDrawerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /** 抽屉内的用户操作，宿主按需覆写。 */
    interface DrawerActionListener {
        fun onTaskClick(task: DrawerItem.Task) {}
        fun onTaskRenamed(task: DrawerItem.Task, oldTitle: String, newTitle: String) {}
        fun onTaskDeleted(task: DrawerItem.Task) {}
        fun onTaskOpened(task: DrawerItem.Task) {}
        fun onNewChat() {}
    }

    var listener: DrawerActionListener? = null

    /** 会话接口；为 null 时走旧的请求类。 */
    var conversationApi: ConversationRemoteApi? = DefaultConversationRemoteApi

    /** 当前会话 id，用于高亮。 */
    var selectedSessionId: String? = null
        set(value) {
            field = value
            // Setting the id updates the adapter at once; later rebuilds also read it in toTask
            // for highlighting.
            taskAdapter.updateSelectedTitle(value)
        }

    /** 正在删除中的会话，刷新列表时不再显示。 */
    val hiddenSessionIds: MutableSet<String> = mutableSetOf()

    /**
     * The list every rebuild starts from; remote loads store it sorted by SessionTimeComparator.
     */
    private var sessions: List<SessionSidebarRepository.TypedSession> = emptyList()
    /** 项目分区；列表未拉到时不显示该分区。 */
    private var projects: List<ProjectSnapshot>? = null
    /**
     * Kept so the next load can cancel and await this one.
     */
    private var loadJob: Job? = null
    private var pollJob: Job? = null

    /**
     * A long press offers pin (added by showTaskMenu when the task has a session id), rename and
     * delete, with no-op share, cancel and dismiss callbacks.
     */
    private val taskAdapter = DrawerTaskAdapter(
        emptyList(),
        onTaskClick = { task -> listener?.onTaskClick(task) },
        onTaskLongClick = { task, anchor, _, _ ->
            showTaskMenu(anchor, task, listOf(SessionTaskAction.RENAME, SessionTaskAction.DELETE), {}, {}, {})
            true
        },
        onTaskLongPressCanceled = null,
        onSectionClick = ProjectTitleEntryHandler,
        onSectionActionClick = null,
        onSectionActionExposure = ProjectTitleSecondaryHandler,
        onProjectClick = OpenProjectItemHandler(context),
        onProjectLoadMoreClick = null,
        onPinnedTaskLoadMoreClick = null
    )
    private val emptyAdapter = EmptyStateAdapter()
    /**
     * The device entry and both red-dot hooks are no-ops; automation visibility comes from
     * ScheduleEnabledProvider.
     */
    private val headerAdapter = ActionHeaderAdapter(
        onNewTaskClick = { listener?.onNewChat() },
        onSkillClick = { DuMateWebActivity.openWebPage(context, RequestUrls.capabilityUrl(), preloadKey = "capability") },
        onConnectAppClick = { DuMateWebActivity.openWebPage(context, RequestUrls.connectorUrl()) },
        onAutoClick = { ScheduleListActivity.start(context) },
        onFileLibraryClick = { context.startActivity(Intent(context, FileLibraryActivity::class.java)) },
        onDevicesClick = {},
        onDmTimeClick = { DuMateWebActivity.openWebPage(context, RequestUrls.momentsUrl, preloadKey = "dmtime") },
        isAutoRedDotVisible = AlwaysFalseProvider,
        onAutoRedDotConsumed = {},
        isDeviceRedDotVisible = AlwaysFalseProvider,
        onDeviceRedDotConsumed = {},
        isAutomationEntryVisible = ScheduleEnabledProvider,
        isDeviceEntryVisible = AlwaysFalseProvider
    )

    init {
        // 未读判定读本地已读时间，抽屉是它的使用方，在此打开存储。
        SessionReadStatusStore.init(context)
        addView(RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            // Header, tasks and empty state form one list, so all three scroll together.
            adapter = ConcatAdapter(headerAdapter, taskAdapter, emptyAdapter)
        }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * Uses the host's lifecycle scope when the context is a LifecycleOwner, so launched work ends
     * with the host; otherwise each access makes a new MainScope.
     */
    private val scope: CoroutineScope
        get() = (context as? LifecycleOwner)?.lifecycleScope ?: MainScope()

    /** 侧栏数据源：接口为空时由 [SessionSidebarRepository.buildSidebar] 从这里的会话增量构建。 */
    fun getTasks(): List<SessionSidebarRepository.TypedSession> = sessions

    /**
     * 先显示缓存，再拉远端列表并回写缓存。A load cancels the one before it and waits for it to end before asking:
     * that one's cancelled requests cancel every session-list call by their shared tag, this load's too once begun.
     */
    fun loadDrawerData(scope: CoroutineScope) {
        // Captured before loadJob is replaced so the new job can cancel it.
        val previous = loadJob
        loadJob = scope.launch {
            previous?.cancelAndJoin()
            // Cache is read only while nothing is in memory, so later loads keep the list already
            // shown.
            if (sessions.isEmpty()) {
                LoadDrawerStateLambda(this@DuMateHistoryDrawerView).invoke()?.let { cached ->
                    cached.sessions?.let { sessions = it }
                    // Cached items are shown even when the cache holds no session list.
                    showItems(cached.items)
                }
            }
            // A null remote result ends the load and leaves whatever is shown, cached rows
            // included.
            val remote = loadSessions(this@DuMateHistoryDrawerView) ?: return@launch
            sessions = remote.sortedWith(SessionTimeComparator())
            // projects changes only when the fetch returns a list; a null result keeps the
            // previous value.
            LoadProjectsJob().invoke(this)?.let { list -> projects = list.map { ProjectSnapshot(it.id, it.name, it.description) } }
            // Saved before the rebuild below.
            SaveSessionsJob(sessions).invoke(this)
            showItems(buildDrawerItemsFromSessions(sessions))
        }
    }

    fun loadDrawerDataIfLoggedIn(scope: CoroutineScope) {
        if (LoginManager.isLoggedIn()) loadDrawerData(scope)
    }

    /** 置顶会话在前，然后是项目，其余按更新时间；删除中的会话不显示。 */
    fun buildDrawerItemsFromSessions(list: List<SessionSidebarRepository.TypedSession>): List<DrawerItem> {
        // Read once per build and passed to every toTask.
        val readMap = SessionReadStatusStore.getReadStatusMap()
        // Ids pending deletion are filtered here so a refresh during deletion does not bring the
        // row back.
        val visible = list.filter { it.id !in hiddenSessionIds }
        // partition keeps input order in both halves.
        val (pinned, others) = visible.partition { it.isPinned }
        // Capacity covers every visible session plus two headers; the list grows past that if
        // needed.
        val items = ArrayList<DrawerItem>(visible.size + 2)
        if (pinned.isNotEmpty()) {
            items.add(DrawerItem.Section("置顶"))
            pinned.mapTo(items) { toTask(it, readMap) }
        }
        // The section appears whenever projects is non-null, even for an empty list, which shows
        // ProjectEmpty.
        projects?.let { list ->
            items.add(DrawerItem.Section("项目"))
            if (list.isEmpty()) items.add(DrawerItem.ProjectEmpty) else list.mapTo(items) { DrawerItem.Project(it) }
        }
        if (others.isNotEmpty()) {
            items.add(DrawerItem.Section("任务"))
            others.mapTo(items) { toTask(it, readMap) }
        }
        return items
    }

    private fun toTask(session: SessionSidebarRepository.TypedSession, readMap: Map<String, Long>): DrawerItem.Task {
        // First match wins: busy, then retry, then unread, so a busy session with unread output
        // shows RUNNING.
        val status = when {
            session.taskStatus == "busy" -> DrawerItem.Task.Status.RUNNING
            session.taskStatus == "retry" -> DrawerItem.Task.Status.RETRY
            // Unread when the server says so or when the stored read time is not since updatedAt.
            session.readStatus == "unread" ||
                !SessionReadStatusStore.isReadSince(session.id, session.updatedAt, readMap) -> DrawerItem.Task.Status.UNREAD
            else -> DrawerItem.Task.Status.IDLE
        }
        return DrawerItem.Task(
            title = session.title,
            iconType = session.iconType,
            status = status,
            highlight = session.id == selectedSessionId,
            isPinned = session.isPinned,
            sessionID = session.id,
            deviceId = session.deviceId,
            directory = session.directory,
            jobId = session.jobId,
            source = session.source,
            schedulerMode = session.schedulerMode,
            execEnv = session.execEnv
        )
    }

    private fun showItems(items: List<DrawerItem>) {
        taskAdapter.submitList(items)
        emptyAdapter.setHasContent(items.isEmpty())
    }

    fun setSelectedTask(task: DrawerItem.Task) {
        selectedSessionId = task.sessionID
        taskAdapter.selectTask(task)
    }

    /** 清除会话的未读标记（参数为会话 id）。 */
    fun clearSessionUnread(sessionId: String) {
        // The read time is stored even if no row matches, so the next rebuild shows the session as
        // read.
        SessionReadStatusStore.markRead(sessionId)
        val task = taskAdapter.getItemsCopy()
            .firstOrNull { it is DrawerItem.Task && it.sessionID == sessionId } as? DrawerItem.Task ?: return
        taskAdapter.clearUnreadStatus(task)
    }

    /** 抽屉没有单独的筛选状态，关闭时回到完整列表。 */
    fun resetFilters() {
        // With no sessions yet nothing is rebuilt and the current rows stay.
        if (sessions.isNotEmpty()) showItems(buildDrawerItemsFromSessions(sessions))
    }

    /** 抽屉打开期间每 5 秒同步一次运行中状态。 */
    fun startPolling() {
        // Cancelling any earlier loop keeps repeated starts to one poller.
        pollJob?.cancel()
        pollJob = scope.launch {
            while (isActive) {
                // The delay comes first, so the first refresh runs five seconds after starting,
                // not at once.
                delay(POLL_INTERVAL_MS)
                RefreshDrawerAction(this@DuMateHistoryDrawerView).invoke(this)
            }
        }
    }

    fun stopPolling() {
        pollJob?.cancel()
        pollJob = null
    }

    fun showTaskMenu(
        anchor: View,
        item: DrawerItem.Task,
        actions: List<SessionTaskAction>,
        onShare: () -> Unit,
        onCancel: () -> Unit,
        onDismiss: () -> Unit
    ) {
        val content = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val popup = PopupWindow(content, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true)
        // Lets the dismiss listener tell a picked row from a plain dismissal.
        var chosen = false
        val onSelect: (Any?) -> Unit = { chosen = true }
        // 16 dp in pixels, e.g. 32 px at density 2.0; rows use half of it vertically.
        val pad = (16 * resources.displayMetrics.density).toInt()
        // 置顶/取消置顶：请求成功后才改列表。
        item.sessionID?.let { ssid ->
            content.addView(TextView(context).apply {
                text = if (item.isPinned) "取消置顶" else "置顶"
                setPadding(pad, pad / 2, pad, pad / 2)
                setOnClickListener {
                    onSelect(null)
                    popup.dismiss()
                    // The new pin state is the reverse of the item's state when the menu opened.
                    scope.launch { doTogglePin(!item.isPinned, ssid, this@DuMateHistoryDrawerView, item) }
                }
            })
        }
        for (action in actions) {
            val row = TextView(context).apply {
                text = when (action) {
                    SessionTaskAction.SHARE -> "分享"
                    SessionTaskAction.RENAME -> "重命名"
                    SessionTaskAction.DELETE -> "删除"
                }
                setPadding(pad, pad / 2, pad, pad / 2)
            }
            when (action) {
                SessionTaskAction.SHARE -> row.setOnClickListener { onSelect(action); popup.dismiss(); onShare() }
                SessionTaskAction.RENAME -> row.setOnClickListener { onSelect(action); popup.dismiss(); RenameTaskLambda(this, item).invoke() }
                // Whether this row is the selected session is fixed when the menu opens.
                SessionTaskAction.DELETE -> row.setOnClickListener(
                    HistoryItemClickListener(popup, onSelect, item.sessionID == selectedSessionId, this, item)
                )
            }
            content.addView(row)
        }
        popup.setOnDismissListener {
            if (!chosen) onCancel()
            onDismiss()
        }
        // Shown below the anchor, aligned to its end edge.
        popup.showAsDropDown(anchor, 0, 0, Gravity.END)
    }

    fun showRenameDialogFromRequest(task: DrawerItem.Task) {
        // Rows without a session id cannot be renamed.
        val ssid = task.sessionID ?: return
        val input = EditText(context).apply { setText(task.title); setSelection(text.length) }
        AlertDialog.Builder(context)
            .setTitle("重命名")
            .setView(input)
            .setNegativeButton("取消", null)
            .setPositiveButton("确定") { _, _ ->
                val newTitle = input.text.toString().trim()
                // Titles are compared after trimming, so " Plan " against "Plan" counts as
                // unchanged and does nothing.
                if (newTitle.isEmpty() || newTitle == task.title) return@setPositiveButton
                // Row and sessions change before the request, so the new title shows while it
                // runs.
                taskAdapter.renameTask(task, newTitle)
                sessions = sessions.map { if (it.id == ssid) it.copy(title = newTitle) else it }
                listener?.onTaskRenamed(task, task.title, newTitle)
                scope.launch { renameSessionRetry(remoteDeviceId(task), ssid, newTitle) }
            }
            .show()
    }

    /** 先从列表移除，再在后台删除（定时任务删 job，否则删会话）。 */
    fun requestDeleteFromMenu(task: DrawerItem.Task) {
        val ssid = task.sessionID ?: return
        // Hidden first, so any rebuild before the deletion finishes keeps the row out.
        hiddenSessionIds.add(ssid)
        taskAdapter.removeTask(task)
        sessions = sessions.filterNot { it.id == ssid }
        listener?.onTaskDeleted(task)
        scope.launch {
            // An absent jobId is passed as an empty string.
            DeleteSessionLambda(this@DuMateHistoryDrawerView, ssid, remoteDeviceId(task), task.hasJobId, task.jobId.orEmpty()).invoke()
        }
    }

    /**
     * Null unless the task is in the desktop environment; a desktop task with device d1 gives d1.
     */
    private fun remoteDeviceId(task: DrawerItem.Task): String? = task.deviceId?.takeIf { task.isDesktopEnv }

    companion object {
        private const val POLL_INTERVAL_MS = 5_000L

        /** 拉取会话运行状态并刷新列表中的运行中/空闲标记。 */
        suspend fun syncBusySessionsFromView(view: DuMateHistoryDrawerView) {
            // Nothing to update before sessions are loaded.
            if (view.sessions.isEmpty()) return
            val statusMap = runCatching {
                // A failing or null status fetch leaves the list unchanged.
                SessionSidebarRepository().ManualSessionStatusFetchAction().invoke()
            }.getOrNull() ?: return
            // A session missing from the status map is treated as idle.
            val updated = view.sessions.map { it.copy(taskStatus = statusMap[it.id]?.type ?: "idle") }
            // Equality of the copied entries skips the rebuild when no status changed, so an idle
            // poll submits nothing.
            if (updated == view.sessions) return
            view.sessions = updated
            view.showItems(view.buildDrawerItemsFromSessions(updated))
        }

        fun updateTaskPinStateFromView(view: DuMateHistoryDrawerView, ssid: String, pinned: Boolean) {
            // Posted to the view's thread, so callers on other threads do not touch sessions or
            // the adapter directly.
            view.post {
                view.sessions = view.sessions.map { if (it.id == ssid) it.copy(isPinned = pinned) else it }
                view.showItems(view.buildDrawerItemsFromSessions(view.sessions))
            }
        }

        /** 菜单里的删除：关闭弹窗后删除该任务。 */
        @JvmStatic
        fun onDeleteMenuClick(
            popup: PopupWindow,
            onSelect: Function1<Any?, Unit>,
            isCurrent: Boolean,
            view: DuMateHistoryDrawerView,
            task: DrawerItem.Task,
            v: View
        ) {
            onSelect(SessionTaskAction.DELETE)
            popup.dismiss()
            // The selection is cleared before deleting, so later rebuilds do not highlight a
            // removed session.
            if (isCurrent) view.selectedSessionId = null
            DeleteTaskLambda(view, task).invoke()
        }
    }
}
