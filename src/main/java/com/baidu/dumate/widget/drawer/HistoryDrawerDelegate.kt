/*
 * Reparents an activity's content into a DrawerLayout and runs the history drawer inside it. The
 * companion moves the content view into the drawer wrapper and returns the three views, which the
 * host passes to the constructor. Construction loads data, then installs a listener that slides
 * the main content with the drawer, starts polling and gift collection on open, and tears both
 * down on close. Lock mode is recomputed from the host lock flag, login state and the host panel
 * flag. Drawer view actions go to the host callbacks, and shouldCloseOnSelect decides whether each
 * action closes the drawer.
 */
package com.baidu.dumate.widget.drawer

import android.app.Activity
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.core.view.ViewCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import com.baidu.dumate.R
import com.baidu.dumate.bridge.WebViewPreloadManager
import com.baidu.dumate.chat.model.DrawerItem
import com.baidu.dumate.chat.view.DuMateHistoryDrawerView
import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.module.growth.GrowthEntranceMgr
import com.baidu.dumate.module.growth.GrowthPreferences
import com.baidu.dumate.module.growth.GrowthTaskEntranceController
import com.baidu.dumate.request.RequestUrls
import com.baidu.dumate.scheme.SchemeService
import com.baidu.tzeditor.base.view.guide.GuideMaskOverlay
import com.baidu.ubc.DumateUbcManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 抽屉代理：统一管理任务抽屉的开关、锁定、初始化、点击回调、Gift 引导逻辑。
 *
 * 调用方式：
 * ```kotlin
 * val delegate = HistoryDrawerDelegate(this, drawerLayout, historyDrawerView, chatMainContent, callback)
 * delegate.openDrawer()
 * delegate.closeDrawer()
 * delegate.isDrawerOpen()
 * delegate.setDrawerLocked(true)
 * ```
 *
 * 外层布局包装：使用 [HistoryDrawerDelegate.wrapContentInDrawer] 在 [AppCompatActivity.setContentView]
 * 之后调用，它会把默认 inflate 的内容包进 `layout_drawer_wrapper` 中，并返回抽屉相关控件引用。
 */
class HistoryDrawerDelegate(
    private val activity: AppCompatActivity,
    private val drawerLayout: DrawerLayout,
    val historyDrawerView: DuMateHistoryDrawerView,
    private val mainContent: View,
    private val callback: HistoryDrawerCallbacks
) {

    /**
     * Every member has a default, so each host overrides only what it needs. The hosts name the
     * same ideas differently (current session, task opening, chat page), so the defaults chain
     * those names into one another.
     */
    interface HistoryDrawerCallbacks {
        /**
         * Reached from the drawer view's open action, after the delegate has already selected the
         * task and closed the drawer unconditionally.
         */
        fun onTaskOpened(task: DrawerItem.Task) {}

        /**
         * 用户点击任务。
         */
        fun onTaskClick(task: DrawerItem.Task) {
            // By default a click falls through to onTaskOpen, so a host that overrides only
            // onTaskOpen still gets clicks. A host overriding this method bypasses onTaskOpen
            // unless it calls the default.
            onTaskOpen(task)
        }

        fun onTaskOpen(task: DrawerItem.Task) {}

        /**
         * 任务重命名回调。
         */
        fun onTaskRenamed(task: DrawerItem.Task, oldTitle: String, newTitle: String) {}

        /**
         * 任务删除回调。
         */
        fun onTaskDeleted(task: DrawerItem.Task) {}

        /**
         * 新建对话的回调。
         */
        fun onNewChat() {}

        /**
         * Called on every completed open, before preloading, data loading, polling and gift
         * collection.
         */
        fun onDrawerOpened() {}
        /**
         * Fires on each transition into the dragging state, not on every drag movement.
         */
        fun onDragStart() {}

        /** 对话页选中任务后关闭抽屉；其他页面（文件库、定时任务）保持打开。 */
        fun isChatPage(): Boolean = true
        /**
         * Because this defaults to isChatPage, a host that overrides only isChatPage decides
         * closing for task clicks and new chat. It has no effect on opened tasks, which always
         * close the drawer.
         */
        fun shouldCloseOnSelect(): Boolean = isChatPage()

        /** 为 false 时抽屉锁定关闭。 */
        fun isPanelEnabled(): Boolean = true

        /**
         * 获取当前会话 id，用于清除该会话的未读标记。
         * 在 onDrawerOpened 时被调用，返回 null 表示不清除。
         */
        fun getSessionIdToMarkRead(): String? = getCurrentSessionId()
        /**
         * Default chain: getSessionIdToMarkRead to getCurrentSessionId to getActiveSessionId to
         * null. Overriding any link supplies the id for the links above it, and null leaves unread
         * marks untouched.
         */
        fun getCurrentSessionId(): String? = getActiveSessionId()
        fun getActiveSessionId(): String? = null
    }

    /**
     * Single slot: assigning replaces any earlier listener. It runs last in the close handler,
     * after polling stops and gift state is cleared.
     */
    var onCloseListener: (() -> Unit)? = null
    /**
     * Host-requested lock. It is only one of the three inputs that updateLockMode combines.
     */
    private var drawerLocked: Boolean = false
    /**
     * Non-null while an overlay is built and not yet dismissed. It guards showGuide against
     * building a second overlay.
     */
    private var growthGuide: GuideMaskOverlay? = null
    /**
     * Collector for the current open. It is cancelled on close and before each restart.
     */
    private var giftJob: Job? = null

    init {
        // Runs during construction, so the views must already be wrapped by wrapContentInDrawer
        // before the delegate is created.
        initDrawer()
    }

    /**
     * 关闭抽屉。
     */
    fun closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START)
    }

    /**
     * 抽屉是否处于打开状态。
     */
    fun isDrawerOpen(): Boolean = drawerLayout.isDrawerOpen(GravityCompat.START)

    /**
     * 刷新抽屉：基于登录状态更新 lockMode，并在登录时加载数据。
     */
    fun refreshDrawer() {
        // The lock mode is updated first, so a logged-out user is locked out before any load is
        // attempted.
        updateLockMode()
        historyDrawerView.loadDrawerDataIfLoggedIn(activity.lifecycleScope)
    }

    /**
     * The parameter shadows the activity field. The URI uses the app's scheme, authority webview
     * and path open, and carries the booster plan URL and showNavBar=false as percent-encoded
     * query values.
     */
    fun openWebPage(activity: Activity) {
        val target = RequestUrls.boosterPlanUrl()
        val uri = Uri.Builder()
            .scheme(SchemeService.getSchemeName())
            .authority("webview")
            .appendPath("open")
            .appendQueryParameter("url", target)
            .appendQueryParameter("showNavBar", "false")
            .build()
        SchemeService.dispatchFromActivity(activity, uri)
    }

    /**
     * 打开抽屉。
     */
    fun openDrawer() {
        // DrawerLayout still honours programmatic opens while locked closed, so this opens even
        // when setDrawerLocked(true) is in effect.
        drawerLayout.openDrawer(GravityCompat.START)
    }

    /**
     * 锁定/解锁抽屉。
     */
    fun setDrawerLocked(locked: Boolean) {
        // Returns early when the flag is unchanged, so login changes are not picked up here;
        // refreshDrawer recomputes them.
        if (drawerLocked == locked) return
        drawerLocked = locked
        // Locking an open drawer closes it, which fires the close cleanup in the drawer listener.
        if (locked && isDrawerOpen()) {
            closeDrawer()
        }
        updateLockMode()
    }

    /**
     * 初始化抽屉：遮罩色、数据、监听和 lockMode。
     */
    private fun initDrawer() {
        drawerLayout.setScrimColor(0x66000000)
        // Unconditional load at construction; the open and refresh paths use the logged-in variant
        // instead.
        historyDrawerView.loadDrawerData(activity.lifecycleScope)

        val rightContentTransView = mainContent

        drawerLayout.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerClosed(drawerView: View) {
                // Close order: stop polling, reset filters, cancel gift collection and dismiss the
                // guide, then notify the host.
                historyDrawerView.stopPolling()
                historyDrawerView.resetFilters()
                clearGiftState()
                onCloseListener?.invoke()
            }

            override fun onDrawerOpened(drawerView: View) {
                callback.onDrawerOpened()

                WebViewPreloadManager.preloadDefaults(activity)
                historyDrawerView.loadDrawerDataIfLoggedIn(activity.lifecycleScope)
                historyDrawerView.startPolling()
                // 清除当前任务的未读标记
                callback.getSessionIdToMarkRead()?.let { sessionId ->
                    historyDrawerView.clearSessionUnread(sessionId)
                }
                // Restarts gift collection for this open; clearGiftState inside it drops any
                // earlier collector.
                startCollectingGifts()
            }

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                // Content moves by drawer width times offset, so it travels alongside the drawer.
                // For example, a 300px drawer at offset 0.5 shifts the content 150px, and when
                // fully open it shifts 300px.
                rightContentTransView.translationX = drawerView.width * slideOffset
            }

            override fun onDrawerStateChanged(newState: Int) {
                if (newState == DrawerLayout.STATE_DRAGGING) {
                    callback.onDragStart()
                }
            }
        })

        // Sets the initial lock mode from the login state and panel flag.
        updateLockMode()
        GrowthTaskEntranceController(activity, historyDrawerView.findViewById(R.id.iv_drawer_gift),
            historyDrawerView.findViewById(R.id.iv_drawer_gift_red_dot), historyDrawerView.findViewById(R.id.fl_drawer_gift))

        historyDrawerView.listener = object : DuMateHistoryDrawerView.DrawerActionListener {
            override fun onTaskClick(task: DrawerItem.Task) {
                // Selection is applied before any close or callback, so the list shows the
                // selected task either way.
                historyDrawerView.setSelectedTask(task)
                // 由外层决定点击后是否关闭抽屉
                if (callback.shouldCloseOnSelect()) {
                    drawerLayout.closeDrawer(GravityCompat.START)
                }
                callback.onTaskClick(task)
            }

            override fun onTaskRenamed(task: DrawerItem.Task, oldTitle: String, newTitle: String) {
                callback.onTaskRenamed(task, oldTitle, newTitle)
            }

            override fun onTaskDeleted(task: DrawerItem.Task) {
                callback.onTaskDeleted(task)
            }

            override fun onTaskOpened(task: DrawerItem.Task) {
                // Unlike a click, opening a task always closes the drawer, whatever
                // shouldCloseOnSelect returns.
                historyDrawerView.setSelectedTask(task)
                drawerLayout.closeDrawer(GravityCompat.START)
                callback.onTaskOpened(task)
            }

            override fun onNewChat() {
                // New chat follows the same close rule as task clicks.
                if (callback.shouldCloseOnSelect()) {
                    drawerLayout.closeDrawer(GravityCompat.START)
                }
                callback.onNewChat()
            }
        }
    }

    private fun showGuide(anchorView: View) {
        // Three guards: an overlay already exists, the guide was shown before, or the operation
        // dialog was shown.
        if (growthGuide != null) return
        if (GrowthPreferences.isGuideOverlayShown) return
        if (GrowthPreferences.isOpDialogShown) return

        val builder = GuideMaskOverlay.Builder(activity)
            .setTargetView(anchorView)
            .customLayout(R.layout.layout_growth_guide_widget, R.id.v_anchor) { layout ->
                val closeButton = layout.findViewById<View>(R.id.iv_close)
                // Close reports the event and dismisses; onDismiss then clears growthGuide.
                closeButton.setOnClickListener {
                    DumateUbcManager.reportActivityBannerClose()
                    Log.d("GrowthUBC", "sendSidebarActivityCenterBannerCloseClick")
                    growthGuide?.dismiss()
                }
                val goAndSeeButton = layout.findViewById<View>(R.id.btn_go_and_see)
                // Dismisses the guide first, then dispatches the booster plan page through the
                // scheme service.
                goAndSeeButton.setOnClickListener {
                    DumateUbcManager.reportActivityBannerGoSee()
                    Log.d("GrowthUBC", "sendSidebarActivityCenterBannerGoSeeClick")
                    growthGuide?.dismiss()
                    openWebPage(activity)
                }
            }
            .setOnShow {
                // Once shown, the persisted flag makes every later showGuide call return at the
                // second guard.
                GrowthPreferences.isGuideOverlayShown = true
                DumateUbcManager.reportActivityBannerShow()
                Log.d("GrowthUBC", "sendSidebarActivityCenterBannerShow")
            }
            .setOnDismiss {
                // Clearing the field on dismiss is what lets the first guard pass again later.
                growthGuide = null
            }
        growthGuide = builder.build()
            .apply {
                showWhenReady()
            }
    }

    /**
     * 监听 Gift 入口状态，控制引导显隐。
     */
    private fun startCollectingGifts() {
        // Clearing first keeps at most one collector per delegate and removes any guide left from
        // a previous open.
        clearGiftState()
        giftJob = activity.lifecycleScope.launch {
            // Each emission decides again whether to show or dismiss the guide.
            GrowthEntranceMgr.entrance.collect { state ->
                if (state.isActivityEnabled) {
                    val giftImageView =
                        historyDrawerView.findViewById<View?>(R.id.iv_drawer_gift) ?: return@collect
                    // An icon that is already visible with a non-zero size gets the guide at once.
                    if (giftImageView.visibility == View.VISIBLE && giftImageView.width > 0 && giftImageView.height > 0) {
                        showGuide(giftImageView)
                    } else if (!ViewCompat.isLaidOut(giftImageView) || giftImageView.isLayoutRequested) {
                        giftImageView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                            override fun onLayoutChange(
                                v: View,
                                left: Int,
                                top: Int,
                                right: Int,
                                bottom: Int,
                                oldLeft: Int,
                                oldTop: Int,
                                oldRight: Int,
                                oldBottom: Int
                            ) {
                                v.removeOnLayoutChangeListener(this)
                                if (v.visibility == View.VISIBLE &&
                                    v.width > 0 &&
                                    v.height > 0 &&
                                    isDrawerOpen()
                                ) {
                                    showGuide(v)
                                }
                            }
                        })
                    } else if (giftImageView.visibility == View.VISIBLE &&
                        giftImageView.width > 0 &&
                        giftImageView.height > 0 &&
                        isDrawerOpen()
                    ) {
                        showGuide(giftImageView)
                    }
                } else {
                    // When the activity is disabled, any guide is dismissed, and onDismiss nulls
                    // the field.
                    growthGuide?.dismiss()
                }
            }
        }
    }

    private fun clearGiftState() {
        // Cancelling before dismissing stops new emissions from re-showing the guide while it is
        // torn down.
        giftJob?.cancel()
        giftJob = null
        growthGuide?.dismiss()
        growthGuide = null
    }

    private fun updateLockMode() {
        val loggedIn = LoginManager.isLoggedIn()
        // The drawer is locked closed if any input forbids it. For example, logged in, unlocked
        // and panel enabled gives UNLOCKED, while a logged-out user gets LOCKED_CLOSED regardless
        // of the other two.
        val shouldLock = drawerLocked || !loggedIn || !callback.isPanelEnabled()
        drawerLayout.setDrawerLockMode(
            if (shouldLock) DrawerLayout.LOCK_MODE_LOCKED_CLOSED else DrawerLayout.LOCK_MODE_UNLOCKED,
            GravityCompat.START
        )
    }

    companion object Factory {
        /** The names the hosts call [wrapContentInDrawer] by (file library, project detail, schedule list). */
        fun createDrawerViews(activity: AppCompatActivity) = wrapContentInDrawer(activity)

        /**
         * Same result as wrapContentInDrawer.
         */
        fun installDrawer(activity: AppCompatActivity) = wrapContentInDrawer(activity)

        fun createViews(activity: AppCompatActivity) = wrapContentInDrawer(activity)

        /**
         * 在 [AppCompatActivity.setContentView] 之后调用，把 `android.R.id.content` 里的真实业务内容
         * 重新包进 `layout_drawer_wrapper` 中（DrawerLayout + 历史抽屉 + 主内容），并返回抽屉相关控件。
         *
         * @return [Triple] (DrawerLayout, DuMateHistoryDrawerView, mainContent)
         */
        fun wrapContentInDrawer(activity: AppCompatActivity): Triple<DrawerLayout, DuMateHistoryDrawerView, View> {
            val contentParent = activity.findViewById<ViewGroup>(android.R.id.content)
            // Precondition: setContentView has run, so the first child of the content frame is the
            // host layout. Any other children stay where they are.
            val originalContent = contentParent.getChildAt(0)
            contentParent.removeView(originalContent)

            val inflater = LayoutInflater.from(activity)
            // Inflating against contentParent with attachToRoot false gives the wrapper the
            // parent's layout params without attaching it yet.
            val drawerLayout = inflater.inflate(R.layout.layout_drawer_wrapper, contentParent, false) as DrawerLayout
            val mainContent: FrameLayout =
                drawerLayout.findViewById(R.id.drawerMainContent)

            // The content must already be detached above, because a view that still has a parent
            // cannot be added to another.
            mainContent.addView(originalContent)
            contentParent.addView(drawerLayout)

            val historyDrawerView: DuMateHistoryDrawerView =
                drawerLayout.findViewById(R.id.drawerContent)

            // The order matches the constructor's drawerLayout, historyDrawerView and mainContent
            // parameters.
            return Triple(drawerLayout, historyDrawerView, mainContent)
        }
    }
}
