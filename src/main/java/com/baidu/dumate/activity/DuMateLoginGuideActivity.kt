/*
 * Shows a login guide screen that offers one-tap carrier login when available, otherwise
 * phone-number web login, plus an enterprise login entry. It delivers a single success or failure
 * result to every caller queued through start. The static guideActive flag and pendingCallback
 * hold that queue across instances: start either launches the activity or merges the new callback
 * into the pending one, and notifyLoginSuccess or notifyLoginFailure fires it once and clears
 * both. onCreate requires privacy consent and a ready login SDK before showing either layout. Each
 * SDK success goes through performLogin, which saves the session token and waits for activateBce
 * before finishing. Vertical gaps are recomputed on the next frame whenever global layout or the
 * status-bar inset changes.
 */
package com.baidu.dumate.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.baidu.dumate.DuMateApplication
import com.baidu.dumate.R
import com.baidu.dumate.base.DuMateBaseActivity
import com.baidu.dumate.login.LoginCallback
import com.baidu.dumate.login.LoginInitializer
import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.login.view.AccountAgreementCheckBox
import com.baidu.dumate.login.view.AgreementConfirmDialog
import com.baidu.dumate.login.view.BannerWheelView
import com.baidu.dumate.login.view.ChangeTextViewSpace
import com.baidu.dumate.login.view.DuMateLoadingDialog
import com.baidu.dumate.login.view.LayoutCalculator
import com.baidu.dumate.util.ScreenUtils
import com.baidu.dumate.widget.dialog.PrivacyDialog
import com.baidu.sapi2.PassportSDK
import com.baidu.sapi2.SapiAccountManager
import com.baidu.sapi2.callback.OneKeyLoginCallback
import com.baidu.sapi2.dto.WebLoginDTO
import com.baidu.sapi2.result.OneKeyLoginResult
import com.baidu.sapi2.shell.listener.WebAuthListener
import com.baidu.sapi2.shell.result.WebAuthResult
import com.baidu.tzeditor.base.utils.ToastUtils
import com.baidu.ubc.DumateUbcManager
import app.report.ErrorReporter
import device.ClickThrottle
import org.greenrobot.eventbus.EventBus as AppEventBus
import privacy.PrivacyState
import event.LoginStateEvent
import app.message.EventMessage
import org.json.JSONObject
import java.util.Locale

/**
 * 登录引导页：登录完成后回调结果并关闭。
 */
class DuMateLoginGuideActivity : DuMateBaseActivity() {

    /**
     * Bound in bindViews during onCreate; as lateinit properties, reading any of them before that
     * throws.
     */
    private lateinit var root: ConstraintLayout
    private lateinit var logoView: View
    private lateinit var logoText: View
    private lateinit var closeBtn: ImageView
    private lateinit var phoneLayout: View
    private lateinit var phoneTv: ChangeTextViewSpace
    private lateinit var serviceTip: TextView
    private lateinit var loginBtn: TextView
    private lateinit var agreeCheckbox: AccountAgreementCheckBox
    private lateinit var changePhoneBtn: TextView
    private lateinit var bannerWheel: BannerWheelView
    private lateinit var enterpriseLoginBtn: LinearLayout

    /**
     * True while the one-tap layout is shown; it decides which SDK flow a login click starts and
     * which login_way is reported.
     */
    private var oneKeyMode: Boolean = false
    private var loadingDialog: DuMateLoadingDialog? = null
    /**
     * Lowercased operator code from the one-tap result, passed to the agreement checkbox and
     * dialog; null in phone-login mode or when the result carries no operator.
     */
    private var carrierCode: String? = null
    private var origin: String? = null
    private var title: String? = null
    private var activityId: String? = null
    private var loginLogExtra: String? = null
    private var hideEnterpriseEntry: Boolean = false
    /**
     * Top status-bar inset from the latest window insets; 0 until insets arrive, in which case
     * getStatusBarHeight falls back to ScreenUtils.
     */
    private var statusBarHeight: Int = 0

    /**
     * Kept so onDestroy can unregister it from LoginManager.
     */
    private var oneKeyListener: LoginManager.OneKeyAvailabilityListener? = null
    /**
     * Makes the phone-number exposure event fire at most once per instance.
     */
    private var oneKeyReported: Boolean = false
    /**
     * Coalesces layout requests: while a pass is posted, further global-layout or inset callbacks
     * are dropped until it runs.
     */
    private var layoutScheduled = false
    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener { requestLayoutPass() }
    /**
     * Set once the pending callback has fired; it blocks a second delivery and tells onDestroy
     * whether this instance still owns the shared guide flags.
     */
    private var resultDelivered = false
    /**
     * Read in onDestroy; while false, closing the screen reports failure.
     */
    private var loginSucceeded = false

    companion object {
        /**
         * When set, initOneKeyLogin shows a fixed one-tap result instead of querying LoginManager;
         * onDestroy resets it, so it lasts one guide instance.
         */
        @Volatile
        private var mockOneKeyLogin: Boolean = false
        /**
         * True from start until a result is delivered or a non-delivering instance is destroyed;
         * while true, further start calls only merge their callbacks.
         */
        @Volatile
        private var guideActive: Boolean = false
        /**
         * Callback chain waiting for the active guide's result, shared by every start call made
         * while the guide is open.
         */
        private var pendingCallback: LoginCallback? = null
        private val bannerItems = listOf("汇报PPT一键出","会议纪要即时记","重要任务定时做","优质设计稿生成","数据深度分析")

        fun enableMockOneKeyLogin(enabled: Boolean) {
            mockOneKeyLogin = enabled
        }

        /**
         * Launches the guide, or, if one is already active, only queues the callback. Example:
         * callers A then B before any result gives pendingCallback = merge(A, B), so both get the
         * same outcome, A first. onCreate reads the extras back under the same keys.
         */
        @JvmStatic
        fun start(activity: Activity, title: String?, origin: String?, activityId: String?,
                  callback: LoginCallback?, loginLogExtra: String? = null, hideEnterpriseEntry: Boolean = false) {
            if (guideActive) {
                pendingCallback = mergeCallback(pendingCallback, callback)
                return
            }
            guideActive = true
            pendingCallback = callback
            activity.startActivity(Intent(activity, DuMateLoginGuideActivity::class.java).apply {
                putExtra("extra_title", title)
                putExtra("extra_origin", origin)
                putExtra("extra_activity_id", activityId)
                putExtra("extra_login_log_extra", loginLogExtra)
                putExtra("extra_hide_enterprise_entry", hideEnterpriseEntry)
            })
        }

        /**
         * Returns a callback that calls first and then second for each outcome; if either side is
         * null the other is returned unchanged. Chaining three start calls nests wrappers, with
         * the oldest callback still called first.
         */
        fun mergeCallback(first: LoginCallback?, second: LoginCallback?): LoginCallback? {
            if (first == null) return second
            if (second == null) return first
            return object : LoginCallback() {
                override fun onLoginSuccess() {
                    first.onLoginSuccess()
                    second.onLoginSuccess()
                }

                override fun onLoginFailure() {
                    first.onLoginFailure()
                    second.onLoginFailure()
                }
            }
        }
    }

    /**
     * Only RESULT_OK counts as success; any other result code leaves the guide open so the user
     * can choose another way.
     */
    private val enterpriseLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) {
            loginSucceeded = true
            notifyLoginSuccess()
            finish()
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_dumate_login_guide)
        // A transparent status bar lets content draw behind it, which is why the status-bar inset
        // feeds into the layout math.
        window.statusBarColor = Color.TRANSPARENT
        val bottomColor = Color.parseColor("#F7F9FC")
        window.navigationBarColor = bottomColor

        origin = intent.getStringExtra("extra_origin")
        title = intent.getStringExtra("extra_title")
        activityId = intent.getStringExtra("extra_activity_id")
        loginLogExtra = intent.getStringExtra("extra_login_log_extra")
        hideEnterpriseEntry = intent.getBooleanExtra("extra_hide_enterprise_entry", false)

        bindViews()
        bindClickListeners()
        // Requests a layout pass only when the top inset actually changes, and returns the insets
        // unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(root) { _, insets ->
            val inset = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            if (inset != statusBarHeight) {
                statusBarHeight = inset
                requestLayoutPass()
            }
            insets
        }
        root.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)

        // Without prior privacy consent, login setup is deferred until the user agrees in the
        // privacy dialog, which continues in checkLoginState.
        if (!PrivacyState.hasUsedBefore()) {
            showErrorDialog()
        } else {
            LoginInitializer.initialize(this)
            // If the login SDK is still not ready after initialization, the guide reports failure
            // and closes at once.
            if (!LoginManager.isSapiReady()) {
                failAndFinish()
            } else {
                initOneKeyLogin()
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // ownsGuide is read before notifyLoginFailure below can set resultDelivered. If this
        // instance had already delivered a result, the shared flags are left alone, because a
        // later start may already own them.
        val ownsGuide = !resultDelivered
        if (ownsGuide) {
            guideActive = false
        }
        mockOneKeyLogin = false
        val observer = root.viewTreeObserver
        if (observer.isAlive) {
            observer.removeOnGlobalLayoutListener(layoutListener)
        }
        oneKeyListener?.let { LoginManager.unregisterOneKeyListener(it) }
        oneKeyListener = null
        dismissLoadingDialog()
        dismissErrorDialog()
        // Closing without a successful login, whether by the close button, back or a system
        // finish, reports failure to waiting callers; notifyLoginFailure ignores this if a result
        // was already delivered.
        if (!loginSucceeded) {
            notifyLoginFailure()
        }
        if (ownsGuide) {
            clearPendingCallback()
        }
    }

    private fun bindViews() {
        root = findViewById(R.id.root)
        logoView = findViewById(R.id.logoView)
        logoText = findViewById(R.id.logoText)
        closeBtn = findViewById(R.id.close_btn)
        phoneLayout = findViewById(R.id.phone_layout)
        phoneTv = findViewById(R.id.phone)
        serviceTip = findViewById(R.id.service_tip)
        loginBtn = findViewById(R.id.login)
        agreeCheckbox = findViewById(R.id.agree_checkbox)
        changePhoneBtn = findViewById(R.id.change_phone)
        bannerWheel = findViewById(R.id.banner_wheel)
        // The banner cycles through bannerItems, animating for 700 ms and resting for 800 ms per
        // item.
        bannerWheel.setAnimDurationMs(700L)
        bannerWheel.setRestDurationMs(800L)
        bannerWheel.setData(bannerItems)
        enterpriseLoginBtn = findViewById(R.id.enterprise_login)
        // Because updateLayoutHeights checks visibility, a GONE entry also stops taking part in
        // the gap calculation.
        if (hideEnterpriseEntry) {
            enterpriseLoginBtn.visibility = View.GONE
        }
    }

    private fun bindClickListeners() {
        closeBtn.setOnClickListener {
            DumateUbcManager.reportLoginPageClose()
            finish()
        }
        loginBtn.setOnClickListener {
            handleLoginClick()
        }
        changePhoneBtn.setOnClickListener {
            DumateUbcManager.reportLoginPageChange()
            startWebLoginSdk()
        }
        enterpriseLoginBtn.setOnClickListener {
            launchEnterpriseLogin()
        }
        agreeCheckbox.setOnAgreementLinkClickListener {
            DumateUbcManager.reportCheckAgreement()
        }
    }

    /**
     * In real mode the phone-login layout is shown first and is swapped to one-tap later if the
     * listener reports a usable result. The exposure event is therefore sent with loginType 0,
     * while mock mode has already switched to one-tap and sends 1.
     */
    private fun initOneKeyLogin() {
        if (mockOneKeyLogin) {
            showOneKeyLayout(createMockOneKeyResult())
            reportOneKeyExposure()
            return
        }
        showPhoneLoginLayout()
        oneKeyListener = LoginManager.registerOneKeyListener {
            onOneKeyAvailabilityUpdated(it)
        }
        LoginManager.startOneKeyCheck()
        reportOneKeyExposure()
    }

    /**
     * Switches to one-tap only when a result exists and is enabled, the screen is alive, the
     * one-tap layout is not already shown, and no login is in flight, since a disabled login
     * button marks one.
     */
    private fun onOneKeyAvailabilityUpdated(availability: LoginManager.OneKeyLoginAvailability) {
        val result = availability.result ?: return
        if (!availability.enable) {
            return
        }
        if (isFinishing || isDestroyed) {
            return
        }
        if (oneKeyMode || isLoginButtonDisabled()) {
            return
        }
        showOneKeyLayout(result)
    }

    private fun showOneKeyLayout(result: OneKeyLoginResult) {
        oneKeyMode = true
        phoneLayout.visibility = View.VISIBLE
        loginBtn.visibility = View.VISIBLE
        agreeCheckbox.visibility = View.VISIBLE
        phoneTv.text = result.encryptPhoneNum
        // Example: operator "CU" lowercases to "cu" and picks that carrier's name. Any code
        // outside the three cases keeps serviceTip's existing text.
        carrierCode = result.operator?.lowercase(Locale.ROOT)
        val carrierSuffix = when (carrierCode) {
            "cm" -> "中国移动"
            "cu" -> "中国联通"
            "ct" -> "中国电信"
            else -> null
        }
        if (carrierSuffix != null) {
            serviceTip.text = "${carrierSuffix}提供认证服务"
        }
        loginBtn.text = getString(R.string.login_quick_one_key)
        agreeCheckbox.bindAgreementText(carrierCode)
    }

    /**
     * Clearing carrierCode makes the agreement text and dialog fall back to the generic
     * agreements.
     */
    private fun showPhoneLoginLayout() {
        oneKeyMode = false
        carrierCode = null
        phoneLayout.visibility = View.GONE
        loginBtn.visibility = View.VISIBLE
        agreeCheckbox.visibility = View.VISIBLE
        loginBtn.text = "手机号登录"
        agreeCheckbox.bindAgreementText(null)
    }

    private fun handleLoginClick() {
        // ClickThrottle.isClickAllowed(300L) drops rapid repeat clicks. The click is then reported
        // before the agreement check, so clicks with the box unchecked are still counted.
        if (!ClickThrottle.isClickAllowed(300L)) {
            return
        }
        
        val loginWay = if (oneKeyMode) "one_click_login" else "phonenum_login"
        DumateUbcManager.reportLoginButtonClick(loginWay, *parseJsonToPairs(loginLogExtra))
        
        if (!agreeCheckbox.isChecked()) {
            showAgreementDialog()
            return
        }
        val loginManager = LoginManager
        // When one-tap is available but the BCE activation has not happened, the SDK login is
        // skipped and performLogin retries activation directly with channel bce_retry.
        if (loginManager.isOneKeyLoginAvailable() && !loginManager.isBceActivated()) {
            performLogin("bce_retry", if (!oneKeyMode) "web_login" else "one_click_login")
            return
        }
        if (oneKeyMode) {
            startOneKeyLoginSdk()
        } else {
            startWebLoginSdk()
        }
    }

    /**
     * The button stays disabled during the SDK flow; onSuccess leaves it disabled because
     * performLogin takes over. On failure the error is reported even if the screen is gone. If the
     * screen is alive, a toast shows the SDK message or a default, and the flow falls back to web
     * login.
     */
    private fun startOneKeyLoginSdk() {
        loginBtn.isEnabled = false
        PassportSDK.getInstance().loadOneKeyLogin(this, object : OneKeyLoginCallback() {
            override fun onSuccess(result: OneKeyLoginResult?) {
                if (isFinishing || isDestroyed) {
                    return
                }
                performLogin("one_key", "one_click_login")
            }

            override fun onFail(result: OneKeyLoginResult?) {
                val failMsg = result?.resultMsg
                reportLoginFailure("one_key", result?.resultCode ?: -1, failMsg)
                if (isFinishing || isDestroyed) {
                    return
                }
                loginBtn.isEnabled = true
                if (!failMsg.isNullOrEmpty()) {
                    ToastUtils.showShort(failMsg)
                } else {
                    ToastUtils.showShort(R.string.login_quick_login_fail_tips)
                }
                startWebLoginSdk()
            }

            override fun onGuideProcess(result: OneKeyLoginResult?) {
            }
        })
    }

    /**
     * Disables the button for the web flow. On failure it is re-enabled and the user stays on the
     * guide, with no further fallback.
     */
    private fun startWebLoginSdk() {
        loginBtn.isEnabled = false
        val webLoginDTO = WebLoginDTO().apply {
            isWithYouthStyle = false
        }
        PassportSDK.getInstance().startLogin(this, object : WebAuthListener {
            override fun onSuccess(result: WebAuthResult?) {
                if (isFinishing || isDestroyed) {
                    return
                }
                performLogin("web", "web_login")
            }

            override fun onFailure(result: WebAuthResult?) {
                val failMsg = result?.resultMsg
                reportLoginFailure("web", result?.resultCode ?: -1, failMsg)
                if (isFinishing || isDestroyed) {
                    return
                }
                loginBtn.isEnabled = true
                if (!failMsg.isNullOrEmpty()) {
                    ToastUtils.showShort(failMsg)
                } else {
                    ToastUtils.showShort(R.string.login_quick_login_fail_tips)
                }
            }
        }, webLoginDTO)
    }

    /**
     * Posting to root runs the calculation after the current layout pass, so the view heights read
     * in updateLayoutHeights are the measured ones.
     */
    private fun requestLayoutPass() {
        if (layoutScheduled) return
        layoutScheduled = true
        root.post {
            layoutScheduled = false
            updateLayoutHeights()
        }
    }

    private fun getStatusBarHeight(): Int {
        if (statusBarHeight > 0) return statusBarHeight
        return ScreenUtils.statusBarHeight(resources)
    }

    /**
     * Skips until root has been measured. Hidden enterprise and phone rows contribute 0 height, so
     * LayoutCalculator reserves space only for visible rows. Its output sets the banner and five
     * margins.
     */
    private fun updateLayoutHeights() {
        val rootHeight = root.height
        if (rootHeight <= 0) return
        val density = resources.displayMetrics.density
        val statusHeight = getStatusBarHeight()
        val input = LayoutCalculator.Input(
            rootHeightPx = rootHeight,
            density = density,
            statusBarHeightPx = statusHeight,
            logoHeightPx = logoView.height,
            logoTextHeightPx = logoText.height,
            checkboxHeightPx = agreeCheckbox.height,
            loginHeightPx = loginBtn.height,
            enterpriseHeightPx = if (enterpriseLoginBtn.visibility == View.VISIBLE) enterpriseLoginBtn.height else 0,
            phoneLayoutHeightPx = if (phoneLayout.visibility == View.VISIBLE) phoneLayout.height else 0
        )
        val output = LayoutCalculator.calculate(input)
        applyBannerLayout(output)
        applyMargins(logoView, topMargin = output.logoTopPx)
        applyMargins(agreeCheckbox, bottomMargin = output.checkboxBottomPx)
        applyMargins(enterpriseLoginBtn, bottomMargin = output.enterpriseGapPx)
        applyMargins(loginBtn, bottomMargin = output.loginGapPx)
        applyMargins(phoneLayout, bottomMargin = output.phoneGapPx)
    }

    /**
     * A non-positive banner height hides the banner. Layout params are reassigned only on a real
     * change, because setLayoutParams requests layout, which fires layoutListener again and would
     * keep posting passes.
     */
    private fun applyBannerLayout(layout: LayoutCalculator.Output) {
        if (layout.bannerHeightPx <= 0) {
            if (bannerWheel.visibility != View.GONE) {
                bannerWheel.visibility = View.GONE
            }
            return
        }
        if (bannerWheel.visibility != View.VISIBLE) {
            bannerWheel.visibility = View.VISIBLE
        }
        val lp = bannerWheel.layoutParams as? ConstraintLayout.LayoutParams ?: return
        if (lp.height == layout.bannerHeightPx && lp.verticalBias == layout.bannerBias) return
        lp.height = layout.bannerHeightPx
        lp.verticalBias = layout.bannerBias
        bannerWheel.layoutParams = lp
    }

    /**
     * A null argument leaves that margin untouched. layoutParams is reassigned only when a value
     * changed, so repeated passes with the same output settle instead of re-triggering layout.
     */
    private fun applyMargins(view: View, topMargin: Int? = null, bottomMargin: Int? = null) {
        val lp = view.layoutParams as? ConstraintLayout.LayoutParams ?: return
        var changed = false
        if (topMargin != null && lp.topMargin != topMargin) {
            lp.topMargin = topMargin
            changed = true
        }
        if (bottomMargin != null && lp.bottomMargin != bottomMargin) {
            lp.bottomMargin = bottomMargin
            changed = true
        }
        if (changed) {
            view.layoutParams = lp
        }
    }

    private fun dismissErrorDialog() {
        errorDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        errorDialog = null
    }

    /**
     * Does nothing when the activity is closing or a loading dialog is already up, so repeated
     * performLogin calls show a single dialog.
     */
    private fun showLoadingDialog() {
        if (isFinishing || isDestroyed) {
            return
        }
        if (loadingDialog?.isShowing == true) {
            return
        }
        loadingDialog = DuMateLoadingDialog(this, "登录中").also { it.show() }
    }

    private fun dismissLoadingDialog() {
        loadingDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        loadingDialog = null
    }

    /**
     * Runs after every SDK success and after the bce_retry path. It stores the session token,
     * which is an empty string when there is no session, broadcasts the login-state change, locks
     * both buttons and waits for activateBce. Its callback is moved to the UI thread: success
     * delivers the result and closes the guide, and failure unlocks the buttons so the user can
     * retry.
     */
    private fun performLogin(channel: String, loginWay: String) {
        val bduss = SapiAccountManager.getInstance().session?.bduss ?: ""
        LoginManager.saveBduss(bduss)
        AppEventBus.getDefault().post(LoginStateEvent())
        EventMessage.postCode(1160)
        loginBtn.isEnabled = false
        closeBtn.isEnabled = false
        showLoadingDialog()
        LoginManager.activateBce(channel = channel) { success ->
            this@DuMateLoginGuideActivity.runOnUiThread {
                if (isFinishing || isDestroyed) {
                    return@runOnUiThread
                }
                dismissLoadingDialog()
                if (success) {
                    loginSucceeded = true
                    ToastUtils.showShort(R.string.login_quick_login_success)
                    notifyLoginSuccess()
                    DumateUbcManager.reportLoginSuccess(
                        "login_way" to loginWay,
                        "channel" to channel,
                        *parseJsonToPairs(loginLogExtra)
                    )
                    finish()
                } else {
                    loginSucceeded = false
                    loginBtn.isEnabled = true
                    closeBtn.isEnabled = true
                    ToastUtils.showShort(R.string.login_quick_login_fail_tips)
                    DumateUbcManager.reportLoginFail(
                        "channel" to channel,
                        "fail_reason" to "bce_activate_fail"
                    )
                }
            }
        }
    }

    /**
     * Privacy dialog shown when consent is missing; showErrorDialog sets it and dismissErrorDialog
     * clears it.
     */
    private var errorDialog: Dialog? = null

    private fun showErrorDialog() {
        if (errorDialog?.isShowing == true) {
            return
        }
        // Agreeing continues in checkLoginState; refusing closes every activity in the task
        // through finishAffinity.
        errorDialog = PrivacyDialog.showPrivacyDialog(this, {
            checkLoginState()
        }, {
            finishAffinity()
        })
    }

    /**
     * Calls onAppForeground rather than initialize, then applies the same SDK readiness check as
     * onCreate.
     */
    private fun checkLoginState() {
        LoginInitializer.onAppForeground(this)
        if (!LoginManager.isSapiReady()) {
            failAndFinish()
            return
        }
        initOneKeyLogin()
    }

    private fun failAndFinish() {
        notifyLoginFailure()
        finish()
    }

    /**
     * Both notify methods share one rule: the first to run fires the pending callback, clears it
     * and releases guideActive so the next start launches a new guide. Any later call returns
     * early.
     */
    private fun notifyLoginFailure() {
        if (resultDelivered) {
            return
        }
        resultDelivered = true
        pendingCallback?.onLoginFailure()
        pendingCallback = null
        guideActive = false
    }

    private fun notifyLoginSuccess() {
        if (resultDelivered) {
            return
        }
        resultDelivered = true
        pendingCallback?.onLoginSuccess()
        pendingCallback = null
        guideActive = false
    }

    private fun clearPendingCallback() {
        pendingCallback = null
    }

    /**
     * On agree the checkbox is ticked before resuming, so the resumed action passes its agreement
     * check. true resumes handleLoginClick and false resumes launchEnterpriseLogin.
     */
    private fun showAgreementDialog(isOneKeyLogin: Boolean = true) {
        if (isFinishing || isDestroyed) {
            return
        }
        val dialog = AgreementConfirmDialog(this, carrierCode)
        dialog.setListener(object : AgreementConfirmDialog.AgreementListener {
            override fun onDisagree() {
                DumateUbcManager.reportAgreementPopupButton("disagree")
            }

            override fun onAgree() {
                if (isFinishing || isDestroyed) {
                    return
                }
                agreeCheckbox.setChecked(true)
                if (isOneKeyLogin) {
                    handleLoginClick()
                } else {
                    launchEnterpriseLogin()
                }
                DumateUbcManager.reportAgreementPopupButton("agree")
            }
        })
        dialog.show()
        DumateUbcManager.reportAgreementPopupShow()
    }

    /**
     * Uses the same 300 ms throttle and reports the entry click before the agreement check; the
     * outcome returns through enterpriseLauncher.
     */
    private fun launchEnterpriseLogin() {
        if (!ClickThrottle.isClickAllowed(300L)) {
            return
        }
        DumateUbcManager.reportEnterpriseUserLogin()
        if (!agreeCheckbox.isChecked()) {
            showAgreementDialog(false)
            return
        }
        enterpriseLauncher.launch(DuMateEnterpriseLoginActivity.createIntent(this))
    }

    private fun isLoginButtonDisabled(): Boolean = !loginBtn.isEnabled

    /**
     * loginType is 1 for the one-tap layout and 0 for phone login, taken when the first report is
     * made.
     */
    private fun reportOneKeyExposure() {
        if (oneKeyReported) {
            return
        }
        oneKeyReported = true
        val loginType = if (oneKeyMode) 1 else 0
        DumateUbcManager.reportLoginPhoneNumDisplay(
            loginType,
            *parseJsonToPairs(loginLogExtra)
        )
    }

    /**
     * Sends each failure twice: to ErrorReporter with a readable reason and a map of extras, and
     * to the analytics manager with fail_reason pass_fail. code is -1 when the SDK returned no
     * result.
     */
    private fun reportLoginFailure(channel: String, code: Int, msg: String?) {
        val extra = mutableMapOf(
            "scene" to "first_login",
            "channel" to channel,
            "result_code" to code,
            "result_msg" to (msg ?: "")
        )
        val reason = "登录失败：Pass 登录失败（$channel）code=$code msg=${msg ?: ""}"
        ErrorReporter.reportWithExtras(
            DuMateApplication.getAppContext(),
            errType = "app.login",
            errSubtype = "fail",
            msg = reason,
            extraData = extra
        )
        DumateUbcManager.reportLoginFail(
            "channel" to channel,
            "fail_reason" to "pass_fail",
            "result_code" to code,
            "result_msg" to (msg ?: "")
        )
    }

    /**
     * Turns a flat JSON object string into key/value pairs for the analytics varargs; null, blank
     * or unparsable input gives an empty array. Values go through optString, so {"a":1,"b":true}
     * yields (a,"1") and (b,"true").
     */
    private fun parseJsonToPairs(json: String?): Array<Pair<String, String>> {
        if (json.isNullOrBlank()) {
            return emptyArray()
        }
        val jsonObject = try {
            JSONObject(json)
        } catch (e: Throwable) {
            null
        } ?: return emptyArray()
        val pairs = mutableListOf<Pair<String, String>>()
        val keys = jsonObject.keys()
        while (keys.hasNext()) {
            val name = keys.next()
            val value = jsonObject.optString(name)
            pairs.add(name to value)
        }
        return pairs.toTypedArray()
    }

    /**
     * Fixed one-tap result for mock mode. Its operator code is set so the carrier-specific text
     * path runs.
     */
    private fun createMockOneKeyResult(): OneKeyLoginResult {
        return OneKeyLoginResult().apply {
            enable = true
            encryptPhoneNum = "138****0000"
            operator = "cm"
            mobile = "13800000000"
        }
    }

}
