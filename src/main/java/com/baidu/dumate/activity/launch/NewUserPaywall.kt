/*
 * Drives a one-time new-user payment popup as a main-thread state machine. arm picks a path from
 * the package type, and the send and login callbacks advance it. One shared runnable, posted to
 * the main handler, opens the payment page on the activity last given to setActivity. The stage
 * only moves forward from IDLE, so the popup is posted at most once per process.
 */
package com.baidu.dumate.activity.launch

import android.app.Activity
import android.os.Handler
import android.os.Looper
import androidx.annotation.MainThread
import com.baidu.dumate.activity.DuMateWebActivity
import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.request.RequestUrls
import com.baidu.tzeditor.base.utils.AppLogger
import java.lang.ref.WeakReference

object NewUserPaywall {
    private const val TAG = "NewUserPaywall"

    private val handler = Handler(Looper.getMainLooper())
    private var activityRef: WeakReference<Activity>? = null
    /**
     * Independent of the stage; markPendingShow sets it, and consumePendingShow clears it before
     * running the action.
     */
    private var pendingShow: Boolean = false

    /**
     * 当前所处阶段。由启动策略返回的 packageType 决定：
     * - b：WAIT_NEXT_SEND -> SCHEDULED -> DONE
     * - c：WAIT_LOGIN_NOTIF -> SCHEDULED -> DONE
     * - a / 未知：DONE（不做）
     */
    private var stage: PaywallStage = PaywallStage.IDLE

    // 仅 c 包使用：登录和发送两个条件都达成后才安排弹窗
    private var loginCompleted = false
    private var sendDone = false

    /**
     * A single shared instance, so that removeCallbacks in clearActivity cancels whichever post is
     * still pending.
     */
    private val showRunnable = Runnable { showPaywall() }

    /**
     * b 包：下一次发送后延迟弹出的时长（毫秒）。
     */
    private const val DELAY_MS = 3_000L

    private enum class PaywallStage {
        IDLE,
        WAIT_NEXT_SEND,
        WAIT_LOGIN_NOTIF,
        SCHEDULED,
        DONE
    }

    /**
     * 按套餐类型 arm 付费逻辑。
     */
    @MainThread
    fun arm(packageType: PaywallPackageType) {
        // 只允许在 IDLE 初始化，避免重复 arm 打乱 stage / loginCompleted 等状态。
        if (stage != PaywallStage.IDLE) return
        stage = when (packageType) {
            PaywallPackageType.PAY_AFTER_ASK -> PaywallStage.WAIT_NEXT_SEND
            PaywallPackageType.PAY_AFTER_LOGIN -> {
                // The user may already be logged in at arm time, and in that case only the send
                // condition remains.
                loginCompleted = LoginManager.isLoggedIn()
                PaywallStage.WAIT_LOGIN_NOTIF
            }

            else -> PaywallStage.DONE
        }
        AppLogger.info(TAG, "arm packageType=$packageType stage=$stage loginCompleted=$loginCompleted")
    }

    /** 有待展示标记时清除标记并执行 [show]。 */
    @MainThread
    fun consumePendingShow(show: () -> Unit) {
        if (!pendingShow) return
        pendingShow = false
        show.invoke()
    }

    /** 标记有待展示的内容，由 [consumePendingShow] 消费。 */
    fun markPendingShow() {
        pendingShow = true
    }

    /** c 包：登录完成后推进 gate。 */
    @MainThread
    fun onLoginCompleted() {
        if (stage != PaywallStage.WAIT_LOGIN_NOTIF) return
        loginCompleted = true
        scheduleIfReady()
    }

    /** c 包：发送完成后推进 gate。 */
    @MainThread
    fun onSendDone() {
        if (stage != PaywallStage.WAIT_LOGIN_NOTIF) return
        sendDone = true
        scheduleIfReady()
    }

    /** b 包：下一次发送后延迟弹窗。 */
    @MainThread
    fun onNextSend() {
        if (stage != PaywallStage.WAIT_NEXT_SEND) return
        // Moving to SCHEDULED first makes later sends no-ops, so only the first send after arm
        // posts the popup, 3000 ms later.
        stage = PaywallStage.SCHEDULED
        handler.postDelayed(showRunnable, DELAY_MS)
    }

    /** 记录弹窗使用的 Activity。 */
    fun setActivity(activity: Activity) {
        activityRef = WeakReference(activity)
    }

    /** 与记录的 Activity 相同时清理引用，并取消待执行的弹窗。 */
    fun clearActivity(activity: Activity) {
        // Only the recorded activity clears the reference, so a late clear from an older activity
        // leaves a newer one intact.
        if (activityRef?.get() == activity) {
            handler.removeCallbacks(showRunnable)
            activityRef = null
        }
    }

    /** 登录与发送都达成时安排弹窗。 */
    @MainThread
    private fun scheduleIfReady() {
        // For example, if the user was logged in at arm, the first onSendDone posts at once, with
        // none of b's 3000 ms delay.
        if (!loginCompleted || !sendDone) return
        stage = PaywallStage.SCHEDULED
        AppLogger.info(TAG, "pay-after-login both gates met, schedule paywall")
        handler.post(showRunnable)
    }

    /** 打开付费页面；Activity 已不可用时跳过。 */
    private fun showPaywall() {
        // The stage becomes DONE before the activity check, so a popup skipped for a missing or
        // finishing activity is never retried.
        stage = PaywallStage.DONE
        val activity = activityRef?.get()
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            return
        }
        DuMateWebActivity.start(
            activity,
            RequestUrls.newUserPaymentPopupUrl(),
            "push"
        )
    }
}
