/*
 * Decides which of four home-screen operation cards (bonus activity, sign-in, growth/recharge,
 * self-media contest) is visible, and wires their clicks and exposure reporting. While the
 * lifecycle owner is STARTED, startObserving merges seven sources into one Visibility snapshot:
 * login state, whether the chat timeline is empty, two remote switches, today's close/done flags,
 * the issued-bonus cache and the bonus view model. applyVisibility turns that snapshot into four
 * active flags, and renderVisibility pushes them to the views. A second collector of the login
 * flow refreshes or resets the bonus view model. Click handlers mark cards closed for the day,
 * open web pages through SchemeService, claim rewards in lifecycleScope coroutines and may show
 * the growth guide dialog.
 */
package com.baidu.dumate.module.growth

import android.app.Dialog
import android.net.Uri
import android.util.Log
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import bonus.BonusActivityInfo
import com.baidu.dumate.R
import com.baidu.dumate.conversation.ui.ChatViewModel
import com.baidu.dumate.conversation.ui.bonus.BonusClaimDialog
import com.baidu.dumate.conversation.ui.home.BonusActivityViewModel
import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.request.LoginBonusRepository
import com.baidu.dumate.request.RequestUrls
import com.baidu.dumate.scheme.SchemeService
import com.baidu.dumate.store.UserLogicPrefs
import com.baidu.dumate.widget.GradientTextView
import com.baidu.tzeditor.base.utils.ToastUtils
import com.baidu.tzeditor.base.view.exposure.ExposureLinearLayout
import com.baidu.ubc.DumateUbcManager
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * 描述：首页运营入口展示控制器，负责按优先级展示（福利活动 > 签到 > 拉新运营位 > 自媒体大赛）。
 */
class HomeOpEntranceController(
    private val activity: FragmentActivity,
    private val lifecycleOwner: LifecycleOwner,
    private val bonusView: View,
    private val signinView: View,
    private val growthView: View,
    private val selfMediaContestView: View
) {
    /**
     * Full input for applyVisibility, rebuilt on every emission. The nullable Booleans stand for a
     * value not yet known, and the rules only treat true (switches) or false (hasIssued) as
     * decisive.
     */
    private data class Visibility(
        val logged: Boolean,
        val emptyConversation: Boolean,
        val activityEnabled: Boolean?,
        val contestEnabled: Boolean?,
        val daily: HomeOpDailyState.Snapshot,
        val hasIssued: Boolean?,
        val bonusInfo: BonusActivityInfo?,
        val bonusLoaded: Boolean
    )

    /**
     * Intermediate result of the second combine. kotlinx combine has typed overloads for at most
     * five flows, so the seven sources are folded in stages: EntranceState, then BaseVisibility,
     * then Visibility.
     */
    private data class BaseVisibility(
        val logged: Boolean,
        val emptyConversation: Boolean,
        val activityEnabled: Boolean?,
        val contestEnabled: Boolean?,
        val daily: HomeOpDailyState.Snapshot,
        val hasIssued: Boolean?
    )

    private data class EntranceState(
        val logged: Boolean,
        val emptyConversation: Boolean,
        val activityEnabled: Boolean?,
        val contestEnabled: Boolean?
    )

    private companion object

    /**
     * Taken from the activity's ViewModelStore, so it is the same instance anything else gets when
     * it requests ChatViewModel from this activity. It is created lazily on first access inside
     * the observing coroutine.
     */
    private val chatViewModel by lazy {
        ViewModelProvider(activity)[ChatViewModel::class.java]
    }
    private val bonusViewModel by lazy {
        ViewModelProvider(activity)[BonusActivityViewModel::class.java]
    }
    /**
     * Looked up once at construction; renderVisibility rewrites its text and gradient whenever the
     * bonus card is shown.
     */
    private val bonusEntranceDesc: GradientTextView =
        bonusView.findViewById(R.id.tv_bonus_entrance_desc)

    private var visibility: Visibility? = null
    /**
     * Latest bonus info, copied in by applyVisibility. The click and exposure listeners read it,
     * so a tap before the first bonus state arrives (still null) does nothing.
     */
    private var bonusInfo: BonusActivityInfo? = null
    /**
     * The four active flags are written only by applyVisibility and read only by renderVisibility;
     * the rules there keep at most one of them true.
     */
    private var bonusActive = false
    private var signinActive = false
    private var growthActive = false
    private var selfMediaContestActive = false
    private var hasPendingDialog = false

    /**
     * Listeners are bound before observation starts. Both observers launch in lifecycleScope and
     * collect only while the owner is at least STARTED.
     */
    init {
        bindClickListeners()
        bindExposureListeners()
        startObserving()
        observeLoginState()
    }

    /**
     * 绑定点击与关闭交互。
     */
    private fun bindClickListeners() {
        bonusView.setOnClickListener {
            val info = bonusInfo ?: return@setOnClickListener
            showBonusDialog(info)
        }
        signinView.findViewById<View>(R.id.tv_go_signin).setOnClickListener {
            DumateUbcManager.instance.reportGoSigninBanner()
            Log.d("GrowthUBC", "sendSigninBannerGoClick")
            Log.d("GrowthGuideDbg", "signin.tv_go_signin clicked")
            // The guide dialog is attempted before the claim and without clearing the session
            // sign-in flag. It appears only if neither it nor the guide overlay has been shown and
            // the activity is alive.
            tryShowGrowthOpDialog()
            startSigninClaim()
        }
        signinView.findViewById<View>(R.id.tv_close).setOnClickListener {
            DumateUbcManager.instance.reportSigninBannerClose()
            Log.d("GrowthUBC", "sendSigninBannerCloseClick")
            Log.d("GrowthGuideDbg", "signin.tv_close clicked")
            // Closing sign-in also hides the growth card for today, because applyVisibility counts
            // signinClosed as growth closed.
            HomeOpDailyState.markSigninClosed()
            tryShowGrowthOpDialog()
        }
        growthView.findViewById<View>(R.id.tv_go_draw).setOnClickListener {
            DumateUbcManager.instance.reportRechargeBannerGoLottery()
            Log.d("GrowthUBC", "sendRechargePlanBannerGoLotteryClick")
            openBoosterPlanPage()
            // Marked closed after the page is dispatched, so the growth card stays hidden for the
            // day and the contest card may take its place.
            HomeOpDailyState.markGrowthClosed()
        }
        growthView.findViewById<View>(R.id.tv_close).setOnClickListener {
            DumateUbcManager.instance.reportRechargeBannerClose()
            Log.d("GrowthUBC", "sendRechargePlanBannerCloseClick")
            HomeOpDailyState.markGrowthClosed()
            // Only this path asks the dialog to clear isSessionInitialSigninPending, and only
            // while that flag is set. If the dialog is skipped or fails, the flag stays set.
            if (GrowthPreferences.isSessionInitialSigninPending) {
                maybeShowGrowthOpDialog(true)
            }
        }
        selfMediaContestView.findViewById<View>(R.id.tv_go_contest).setOnClickListener {
            DumateUbcManager.instance.reportWemediaPlanClick()
            Log.d("GrowthUBC", "sendSelfMediaContestBannerGoClick")
            openMediaContestPage()
            HomeOpDailyState.markSelfMediaContestClosed()
        }
        selfMediaContestView.findViewById<View>(R.id.tv_close).setOnClickListener {
            DumateUbcManager.instance.reportWemediaPlanClose()
            Log.d("GrowthUBC", "sendSelfMediaContestBannerCloseClick")
            HomeOpDailyState.markSelfMediaContestClosed()
        }
    }

    /**
     * 绑定各入口的曝光上报。
     */
    private fun bindExposureListeners() {
        (bonusView as? ExposureLinearLayout)?.onExposureStateChangeListener = { visible ->
            if (visible && bonusView.visibility == View.VISIBLE) {
                // Reported only when the card is both exposed and VISIBLE, tagged with the current
                // info's flags. Views that are not ExposureLinearLayout get no exposure listener
                // at all.
                bonusInfo?.let { info ->
                    DumateUbcManager.instance.reportVipPopupShow(info.isNewUser, info.isProOrMax)
                }
            }
        }
        (signinView as? ExposureLinearLayout)?.onExposureStateChangeListener = { visible ->
            if (visible && signinView.visibility == View.VISIBLE) {
                // Same VISIBLE guard as the bonus card: an exposure event for a card hidden by
                // applyVisibility reports nothing.
                DumateUbcManager.instance.reportSigninBannerShow()
                Log.d("GrowthUBC", "sendSigninBannerShow")
            }
        }
        (growthView as? ExposureLinearLayout)?.onExposureStateChangeListener = { visible ->
            if (visible && growthView.visibility == View.VISIBLE) {
                DumateUbcManager.instance.reportRechargeBannerShow()
                Log.d("GrowthUBC", "sendRechargePlanBannerShow")
            }
        }
        (selfMediaContestView as? ExposureLinearLayout)?.onExposureStateChangeListener = { visible ->
            if (visible && selfMediaContestView.visibility == View.VISIBLE) {
                DumateUbcManager.instance.reportWemediaPlanShow()
                Log.d("GrowthUBC", "sendSelfMediaContestBannerShow")
            }
        }
    }

    /**
     * 登录态变化流，统一封装 login ready/logout 监听。
     */
    private fun loginStateFlow(): Flow<Boolean> {
        // Emits the current login status at once, then again on every login-ready or logout
        // callback, with equal repeats dropped by distinctUntilChanged. Each collection registers
        // its own pair of listeners, and awaitClose removes them when the collector is cancelled,
        // for example when repeatOnLifecycle leaves STARTED.
        return callbackFlow {
            trySend(LoginManager.isLoggedIn())
            val loginReadyListener = LoginManager.LoginReadyListener {
                trySend(LoginManager.isLoggedIn())
            }
            val logoutListener = LoginManager.LogoutListener {
                trySend(LoginManager.isLoggedIn())
            }
            LoginManager.addLoginReadyListener(listener = loginReadyListener)
            LoginManager.addLogoutListener(logoutListener)
            awaitClose {
                LoginManager.removeLoginReadyListener(loginReadyListener)
                LoginManager.removeLogoutListener(logoutListener)
            }
        }.distinctUntilChanged()
    }

    /**
     * 监听登录态，登录后刷新福利活动状态。
     */
    private fun observeLoginState() {
        lifecycleOwner.lifecycleScope.launch {
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Each restart of repeatOnLifecycle builds a new flow whose first value is the
                // current status. So a logged-in user triggers refresh() every time the owner
                // returns to STARTED, not only at login.
                loginStateFlow().collect { logged ->
                    if (logged) {
                        bonusViewModel.refresh()
                    } else {
                        bonusViewModel.reset() // 如果未登录，重置状态
                    }
                }
            }
        }
    }

    /**
     * 展示运营引导弹窗。
     */
    private fun maybeShowGrowthOpDialog(clearFlag: Boolean): Boolean {
        // Both checks read persisted flags from GrowthPreferences. The dialog and the guide
        // overlay exclude each other, and once the dialog has been shown it is not offered again.
        val dialogShown = GrowthPreferences.isOpDialogShown
        val overlayShown = GrowthPreferences.isGuideOverlayShown
        Log.d(
            "GrowthGuideDbg",
            "maybeShowGrowthOpDialog enter: dialogShown=$dialogShown, overlayShown=$overlayShown, " +
                "autoSigninPending=${GrowthPreferences.isSessionInitialSigninPending}, clearFlag=$clearFlag, finishing=${activity.isFinishing}, destroyed=${activity.isDestroyed}"
        )
        if (dialogShown) {
            Log.d("GrowthGuideDbg", "maybeShowGrowthOpDialog skip: dialog already shown")
            return false
        }
        if (overlayShown) {
            Log.d("GrowthGuideDbg", "maybeShowGrowthOpDialog skip: overlay already shown (mutex)")
            return false
        }
        if (activity.isFinishing || activity.isDestroyed) {
            Log.d("GrowthGuideDbg", "maybeShowGrowthOpDialog skip: activity finishing/destroyed")
            return false
        }
        return runCatching {
            val dialog = GrowthGuideDialog(activity)
            dialog.show()
            // The shown flag is set only after show() returns. If construction or show() throws,
            // runCatching turns that into false and the dialog can be offered again later.
            GrowthPreferences.isOpDialogShown = true
            if (clearFlag) {
                // 清除自动签到待处理标记。
                GrowthPreferences.isSessionInitialSigninPending = false
            }
            Log.d("GrowthGuideDbg", "maybeShowGrowthOpDialog: dialog.show() succeeded")
        }.fold(
            onSuccess = { true },
            onFailure = {
                Log.w("GrowthGuideDbg", "maybeShowGrowthOpDialog: dialog.show() failed", it)
                false
            }
        )
    }

    /**
     * 尝试展示运营引导弹窗，不清除自动签到标记。
     */
    private fun tryShowGrowthOpDialog(): Boolean {
        return maybeShowGrowthOpDialog(false)
    }

    /**
     * 展示福利活动弹窗。
     */
    private fun showBonusDialog(info: BonusActivityInfo) {
        // Click and popup-show events are reported before the dialog opens, each tagged with the
        // info's new-user and pro/max flags.
        DumateUbcManager.instance.reportVipPopupClick(info.isNewUser, info.isProOrMax)
        DumateUbcManager.instance.reportGetVipPopupShow(info.isNewUser, info.isProOrMax)
        BonusClaimDialog.show(
            activity,
            info,
            onClose = {
                DumateUbcManager.instance.reportGetVipPopupNo(info.isNewUser, info.isProOrMax)
            },
            onConfirm = { dialog ->
                // 立即领取
                claimBonus(info, dialog)
            }
        )
    }

    /**
     * 领取福利活动并刷新入口状态。
     */
    private fun claimBonus(info: BonusActivityInfo, dialog: Dialog) {
        DumateUbcManager.instance.reportGetVipPopupYes(info.isNewUser, info.isProOrMax)
        lifecycleOwner.lifecycleScope.launch {
            // joinPlan suspends until it has a result. The dialog is dismissed only on success, so
            // after a failure it stays open for another try.
            val success = bonusViewModel.joinPlan()
            if (success) {
                dialog.dismiss()
                ToastUtils.showText(activity.getString(R.string.bonus_claim_success))
            } else {
                ToastUtils.showText(activity.getString(R.string.bonus_claim_fail))
            }
        }
    }

    /**
     * 打开自媒体大赛页面。
     */
    private fun openMediaContestPage() {
        // Builds a URI of the form
        // <scheme>://webview/open?url=…&showNavBar=false&whiteStatusBarText=true; Uri.Builder
        // encodes the page URL as a query value.
        val uri = Uri.Builder()
            .scheme(SchemeService.instance.getSchemeName())
            .authority("webview")
            .appendPath("open")
            .appendQueryParameter("url", RequestUrls.mediaContestUrl)
            .appendQueryParameter("showNavBar", "false")
            .appendQueryParameter("whiteStatusBarText", "true")
            .build()
        SchemeService.instance.dispatchFromActivity(activity, uri)
    }

    /**
     * 打开拉新充值活动页面。
     */
    private fun openBoosterPlanPage() {
        // Same webview URI as the contest page but without whiteStatusBarText. boosterPlanUrl() is
        // evaluated on each call, and GrowthPageStatusCache is marked right after dispatch.
        val uri = Uri.Builder()
            .scheme(SchemeService.instance.getSchemeName())
            .authority("webview")
            .appendPath("open")
            .appendQueryParameter("url", RequestUrls.boosterPlanUrl())
            .appendQueryParameter("showNavBar", "false")
            .build()
        SchemeService.instance.dispatchFromActivity(activity, uri)
        GrowthPageStatusCache.markOpened()
    }

    /**
     * 触发签到领取流程。
     */
    private fun startSigninClaim() {
        val btn = signinView.findViewById<View>(R.id.tv_go_signin)
        // Disabling the button is the re-entry guard: while a claim is in flight, further calls
        // return here.
        if (!btn.isEnabled) return
        btn.isEnabled = false
        lifecycleOwner.lifecycleScope.launch {
            // Any exception from the request is treated as a failed claim.
            val success = runCatching {
                LoginBonusRepository().claimLoginBonus()
            }.getOrDefault(false)
            // Re-enabled on both outcomes. A failure shows no toast and changes no daily state.
            btn.isEnabled = true
            if (success) {
                ToastUtils.showText(activity.getString(R.string.signin_success_with_score))
                // signinDone and the issued cache are the inputs applyVisibility uses to drop the
                // sign-in card.
                HomeOpDailyState.markSigninDone()
                LoginBonusInfoCache.markIssued() // 签到完成后更新对应缓存状态。
            }
        }
    }

    /**
     * 预留处理入口。
     */
    private fun reserved() {
    }

    /**
     * 监听入口展示条件并刷新状态。
     */
    private fun startObserving() {
        // The whole pipeline is rebuilt each time the owner reaches STARTED and cancelled when it
        // drops below, so every listener and collector lives only while the owner is started.
        lifecycleOwner.lifecycleScope.launch {
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // combine emits nothing until every source has produced a value. Until login,
                // timeline, switches, daily state, issued cache and bonus state have all arrived,
                // the cards keep their current visibility.
                val loginFlow = loginStateFlow()
                // Only the change between empty and non-empty matters; adding messages to a
                // non-empty timeline causes no recomputation.
                val emptyFlow = chatViewModel.timelineItems
                    .map { it.isEmpty() }
                    .distinctUntilChanged()
                val activityEnabledFlow = GrowthEntranceMgr.entrance
                    .map { it.activityEnabled }
                    .distinctUntilChanged()
                val contestEnabledFlow = SelfMediaContestManager.activityEnabled
                val entranceFlow = combine(
                    loginFlow,
                    emptyFlow,
                    activityEnabledFlow,
                    contestEnabledFlow
                ) { logged, emptyConversation, activityEnabled, contestEnabled ->
                    EntranceState(logged, emptyConversation, activityEnabled, contestEnabled)
                }
                val baseFlow = combine(
                    entranceFlow,
                    HomeOpDailyState.state,
                    LoginBonusInfoCache.hasIssued
                ) { entrance, daily, hasIssued ->
                    BaseVisibility(
                        entrance.logged,
                        entrance.emptyConversation,
                        entrance.activityEnabled,
                        entrance.contestEnabled,
                        daily,
                        hasIssued
                    )
                }
                // Treats two bonus states as equal when loaded and info match, so changes to other
                // uiState fields do not cause a re-render.
                val bonusFlow = bonusViewModel.uiState
                    .distinctUntilChanged { old, new ->
                        old.loaded == new.loaded && old.info == new.info
                    }
                combine(baseFlow, bonusFlow) { base, bonus ->
                    Visibility(
                        logged = base.logged,
                        emptyConversation = base.emptyConversation,
                        activityEnabled = base.activityEnabled,
                        contestEnabled = base.contestEnabled,
                        daily = base.daily,
                        hasIssued = base.hasIssued,
                        bonusInfo = bonus.info,
                        bonusLoaded = bonus.loaded
                    )
                }.collect { applyVisibility(it) }
            }
        }
    }

    /**
     * 按优先级渲染入口卡片的显隐。
     */
    private fun renderVisibility() {
        val bonusVisible = bonusActive
        val signinVisible = signinActive
        val growthVisible = growthActive
        if (bonusVisible) {
            // Text and gradient are rebound on every render while the bonus card is on, picking up
            // the latest promptText.
            bonusInfo?.let { bindBonusText(bonusEntranceDesc, it) }
        }
        bonusView.visibility = if (bonusVisible) View.VISIBLE else View.GONE
        signinView.visibility = if (signinVisible) View.VISIBLE else View.GONE
        growthView.visibility = if (growthVisible) View.VISIBLE else View.GONE
        // GONE rather than INVISIBLE, so hidden cards take no layout space.
        selfMediaContestView.visibility = if (selfMediaContestActive) View.VISIBLE else View.GONE
    }

    /**
     * 根据状态更新四个入口的显隐。
     */
    private fun applyVisibility(state: Visibility) {
        visibility = state
        this.bonusInfo = state.bonusInfo
        // Being logged out, having a non-empty conversation or needing login hides all four cards,
        // whatever the other inputs say.
        if (!state.logged || !state.emptyConversation || LoginManager.isLoginRequired()) {
            bonusActive = false
            signinActive = false
            growthActive = false
            selfMediaContestActive = false
            hasPendingDialog = false
            renderVisibility()
            return
        }
        // Epoch seconds for isActiveAt; for example, 12_345_678 ms gives 12_345. Missing bonus
        // info counts as inactive.
        val now = System.currentTimeMillis() / 1000
        val bonusValid = state.bonusInfo?.isActiveAt(now) == true
        val bonusLoaded = state.bonusLoaded
        val daily = state.daily
        val signinEnabled = UserLogicPrefs.isUserCheckInEnabled()
        // Only an explicit false from the issued cache asks for sign-in; null (not yet known)
        // behaves like already issued.
        val needSignin = signinEnabled && state.hasIssued == false
        val signinClosed = daily.signinDone || daily.signinClosed
        // Worked case: bonus loaded, no active bonus, check-in enabled, hasIssued=false, and not
        // done or closed today gives the sign-in card. An active or not-yet-loaded bonus keeps it
        // hidden.
        val signinValid = bonusLoaded && !bonusValid && needSignin && !signinClosed

        // 拉新条件
        val attachGrowthNow = bonusLoaded && !bonusValid && !signinValid
        // Closing the sign-in card today also counts as closing growth, while completing sign-in
        // does not.
        val growthClosed = daily.signinClosed || daily.growthClosed
        val entranceActive = state.activityEnabled == true
        // Example: bonus loaded and inactive, hasIssued=true, activityEnabled=true and nothing
        // closed gives the growth card. With growthClosed set, the same state falls through to the
        // contest card if contestEnabled is true.
        val growthValid = attachGrowthNow && !growthClosed && entranceActive
        // The contest card comes last: only when no other card shows, while its status is enabled
        // and it was not closed today.
        val contestValid = attachGrowthNow && !growthValid && state.contestEnabled == true && !daily.selfMediaContestClosed

        // Each rule above excludes the higher-priority cards, so at most one of these flags is
        // true.
        bonusActive = bonusValid
        signinActive = signinValid
        growthActive = growthValid
        selfMediaContestActive = contestValid
        hasPendingDialog = false
        renderVisibility()
    }

    private fun bindBonusText(view: GradientTextView, info: BonusActivityInfo) {
        // The colour literals exceed the Int range in Kotlin and so are Long values; toInt() wraps
        // them to ARGB Ints. The first two arguments are passed to GradientTextView as given.
        view.text = info.promptText
        view.setGradient(
            1,
            8,
            intArrayOf(0xFF000000.toInt(), 0xFF352EFF.toInt(), 0xFF000000.toInt())
        )
    }
}
