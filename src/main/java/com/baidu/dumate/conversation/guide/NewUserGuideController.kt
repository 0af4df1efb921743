/*
 * Opens the new-user guide web page once every condition holds: login is ready, the current page
 * allows it, and the feature-control request reports everything enabled. The guide pref must also
 * be on, there must be no attribution hit, and the launch strategy gate must be neither consumed
 * nor in flight. start subscribes to login readiness; stop unsubscribes, clears started and aborts
 * any pending callbacks. A guide that becomes ready before requestGuideShow is called is parked in
 * pendingShow and replayed by that call.
 */
package com.baidu.dumate.conversation.guide

import com.baidu.dumate.activity.DuMateChatActivity
import com.baidu.dumate.activity.DuMateWebActivity
import com.baidu.dumate.activity.launch.LaunchStrategyGate
import com.baidu.dumate.activity.launch.LaunchStrategyPrefs
import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.request.FeatureControlRequest
import com.baidu.dumate.store.UserLogicPrefs

/**
 * 新用户引导触发管理器：登录就绪后拉取功能开关，
 * 启动策略门控（consumed/inFlight）通过后打开 newUserGuide.html。
 */
internal class NewUserGuideController(
    private val activity: DuMateChatActivity,
    private val canShowOnCurrentPage: () -> Boolean
) {

    @Volatile
    private var started = false

    private var guideShown = false

    private var pendingShow = false

    private val featureControlRequest = FeatureControlRequest()

    private var loginSubscription: LoginManager.LoginReadyListener? = null
    private var strategyListener: LaunchStrategyGate.Listener? = null

    private var guideInProgress = false

    fun start() {
        started = true
        // A repeated start only sets started again and adds no second listener.
        if (loginSubscription != null) return
        loginSubscription = LoginManager.addLoginReadyListener { showGuideWhenReady() }
    }

    fun showGuideWhenReady() {
        // guideInProgress blocks overlapping feature-control requests; it is cleared inside the
        // UI-thread block of the callback.
        if (guideInProgress || !canShowGuide()) return
        guideInProgress = true
        featureControlRequest.requestFeatureControl { isAllEnabled ->
            if (!started) return@requestFeatureControl
            activity.runOnUiThread {
                guideInProgress = false
                if (!started) return@runOnUiThread
                if (isAllEnabled && !activity.isFinishing && !activity.isDestroyed) {
                    showGuideNow()
                }
            }
        }
    }

    private fun canShowGuide(): Boolean {
        return LoginManager.isLoggedIn() && canShowOnCurrentPage()
    }

    /**
     * 标记允许展示引导，并尝试展示此前挂起的引导。
     */
    fun requestGuideShow() {
        // guideShown is set once and never reset, so later calls only retry a pending show.
        if (guideShown) {
            showPendingGuide()
            return
        }
        guideShown = true
        showPendingGuide()
    }

    private fun showPendingGuide() {
        if (!pendingShow) return
        if (!started) return
        if (activity.isFinishing || activity.isDestroyed) return
        pendingShow = false
        showGuideNow()
    }

    private fun showGuideNow() {
        if (!canShowGuide()) return
        if (!UserLogicPrefs.isNewUserGuideEnabled()) return
        if (LaunchStrategyPrefs.isAttributionHit) return
        // Until requestGuideShow has run, a ready guide is deferred through pendingShow instead of
        // being opened.
        if (!guideShown) {
            pendingShow = true
            return
        }
        if (LaunchStrategyGate.isConsumed) return
        // While the launch strategy is in flight, this waits for its result: only a failed
        // strategy retries showGuideNow, and a successful one leaves the guide unshown.
        if (LaunchStrategyGate.isInFlight) {
            val listener = LaunchStrategyGate.Listener { strategySucceeded ->
                strategyListener = null
                if (!started) return@Listener
                if (activity.isFinishing || activity.isDestroyed) return@Listener
                if (!strategySucceeded) showGuideNow()
            }
            strategyListener = listener
            LaunchStrategyGate.addListener(listener)
            return
        }
        openNewUserGuideWeb()
    }

    fun stop() {
        started = false
        loginSubscription?.let { LoginManager.removeLoginReadyListener(it) }
        loginSubscription = null
        strategyListener?.let { LaunchStrategyGate.removeListener(it) }
        strategyListener = null
    }

    /**
     * 启动 newUserGuide.html。返回是否已发起启动。
     */
    fun openNewUserGuideWeb(): Boolean {
        // Returns false without starting anything when createIntent yields null.
        val helpIntent = DuMateWebActivity.createIntent(
            context = activity,
            source = "chat",
            page = "newUserGuide.html",
            showTitleBar = false,
            showShare = false,
            overlay = true
        ) ?: return false
        activity.startActivity(helpIntent)
        return true
    }
}
