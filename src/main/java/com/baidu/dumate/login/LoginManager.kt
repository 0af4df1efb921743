/*
 * Coordinates sign-in state for a SAPI passport session, a BCE cookie session and an enterprise
 * session, and fans state changes out to listener lists on the main thread. init must run first:
 * until SAPI is configured, isSapiReady is false and the SAPI-dependent calls return empty or
 * failing results. activateLogin exchanges a bduss for BCE cookies through the private
 * activateBce, stores them as JSON in shared preferences, then fetches user info, starts the
 * follow-up requests and notifies login-ready listeners. ensureValidToken merges concurrent dToken
 * refreshes through pendingCallbacks. The one-key prefetch probes availability with at most one
 * delayed retry, and most remaining public functions forward to these paths.
 */
package com.baidu.dumate.login

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.webkit.CookieManager
import account.AccountStore
import app.message.EventMessage
import app.report.ErrorReporter
import tracker.LoginResultTracker
import com.baidu.dumate.DuMateApplication
import com.baidu.dumate.activity.DuMateLoginGuideActivity
import com.baidu.dumate.bean.UserInfoBean
import com.baidu.dumate.diagnostics.DiagnosticIdentity
import com.baidu.dumate.diagnostics.Diagnostics
import com.baidu.dumate.login.enterprise.EnterpriseSession
import com.baidu.dumate.request.AuthTokenStore
import com.baidu.dumate.request.CloudInitRequest
import com.baidu.dumate.request.DeviceRegisterRequest
import com.baidu.dumate.request.FeatureControlRequest
import com.baidu.dumate.request.GetDTokenRequest
import com.baidu.dumate.request.Hosts
import com.baidu.dumate.request.LoginCookieFetcher
import com.baidu.dumate.request.UserInfoRequest
import com.baidu.dumate.store.SharedPrefsStore
import com.baidu.sapi2.SapiAccountManager
import com.baidu.sapi2.SapiConfiguration
import com.baidu.sapi2.ServiceManager
import com.baidu.sapi2.callback.OneKeyLoginCallback
import com.baidu.sapi2.result.OneKeyLoginResult
import com.baidu.sapi2.utils.enums.Domain
import com.baidu.sapi2.utils.enums.FastLoginFeature
import com.baidu.sofire.ac.FH
import com.baidu.sofire.antibot.Entrance
import com.baidu.tzeditor.base.utils.AppContextHolder
import com.baidu.tzeditor.base.utils.AppLogger
import com.baidu.tzeditor.secret.SecretKeyHelper
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject

object LoginManager {

    /**
     * The listener lists are copy-on-write, so an autoRemove wrapper can remove itself while
     * forEach is iterating without a ConcurrentModificationException. Each dispatch iterates a
     * snapshot of the list.
     */
    private val loginListeners = CopyOnWriteArrayList<LoginReadyListener>()
    private val logoutListeners = CopyOnWriteArrayList<LogoutListener>()
    private val oneKeyListeners = CopyOnWriteArrayList<OneKeyAvailabilityListener>()
    /**
     * Read and written only inside synchronized(pendingCallbacks). It is true while a
     * GetDTokenRequest is in flight, and later callers queue on that request instead of starting
     * another.
     */
    private var tokenRefreshing = false
    /**
     * Counts delayed retries after an unavailable result. onOneKeyPrefetchFailed allows one, so a
     * failing probe runs at most twice unless retryOneKeyPrefetch resets the count.
     */
    @Volatile
    private var prefetchRetries = 0
    /**
     * Set once a probe reaches the available callback or the retry budget is spent. From then on
     * prefetchOneKeyLogin returns at once until retryOneKeyPrefetch clears it.
     */
    @Volatile
    private var oneKeyPrefetchGaveUp = false
    /**
     * Prevents overlapping SAPI probes. It is set before the request starts and cleared first
     * thing in either callback.
     */
    @Volatile
    private var oneKeyPrefetching = false
    /**
     * Only the available callback sets this, and nothing in this object clears it, so after one
     * answer retryOneKeyPrefetch does nothing.
     */
    @Volatile
    private var oneKeyResolved = false
    /**
     * Starts as disabled with no result, so isOneKeyLoginAvailable stays false until a probe
     * reports back.
     */
    @Volatile
    private var oneKeyAvailability = OneKeyLoginAvailability(enable = false, result = null)
    private var initialized = false
    /**
     * Main-looper handler used to post listener dispatch, callbacks, the 4-second prefetch retry
     * and the results of BCE cookie fetches.
     */
    private val handler = Handler(Looper.getMainLooper())
    @Volatile
    private var bduss: String = ""
    /**
     * Callbacks waiting on the single in-flight dToken refresh. The list's own monitor guards it,
     * and notifyPendingLoginCallbacks drains it.
     */
    private val pendingCallbacks = mutableListOf<(Boolean) -> Unit>()

    fun interface LoginReadyListener {
        fun onReady()
    }

    fun interface LogoutListener {
        fun onLogout()
    }

    fun interface OneKeyAvailabilityListener {
        fun onAvailability(availability: OneKeyLoginAvailability)
    }

    /**
     * On the available path, enable copies result.enable. On the unavailable path, enable is
     * forced to false and result may be null.
     */
    data class OneKeyLoginAvailability(
        val enable: Boolean,
        val result: OneKeyLoginResult?
    )

    /**
     * 注册登录就绪监听；autoRemove 为 true 时首次回调后自动移除。
     * 已登录时立即通知。
     */
    fun addLoginReadyListener(autoRemove: Boolean = false, listener: LoginReadyListener): LoginReadyListener {
        /**
         * The wrapper removes itself before forwarding, so the wrapped listener runs once. Only
         * the returned wrapper is in the list, so callers must keep it to unregister early.
         */
        val safeListener = if (autoRemove) {
            object : LoginReadyListener {
                override fun onReady() {
                    removeLoginReadyListener(this)
                    listener.onReady()
                }
            }
        } else {
            listener
        }
        /**
         * The duplicate check uses equals. A wrapper is a new object each time, so registering the
         * same listener twice with autoRemove adds two entries.
         */
        if (!loginListeners.contains(safeListener)) {
            loginListeners.add(safeListener)
        }
        /**
         * This notifies every registered listener, not just the new one. When the user is already
         * logged in, all existing listeners fire again and any autoRemove wrappers drop out.
         */
        notifyLoginListenersIfLoggedIn()
        return safeListener
    }

    fun removeLoginReadyListener(listener: LoginReadyListener) {
        loginListeners.remove(listener)
    }

    fun addOneKeyAvailabilityListener(listener: OneKeyAvailabilityListener): OneKeyAvailabilityListener {
        if (!oneKeyListeners.contains(listener)) {
            oneKeyListeners.add(listener)
        }
        // The volatile field is read once so the check and the delivered value match. Only an
        // enabled result with a non-null OneKeyLoginResult is delivered immediately. Otherwise a
        // probe starts, and the answer arrives through notifyOneKeyAvailability. If probing has
        // already given up, the probe call returns at once and the listener hears nothing.
        val snapshot = oneKeyAvailability
        if (snapshot.enable && snapshot.result != null) {
            listener.onAvailability(snapshot)
        } else {
            prefetchOneKeyLogin()
        }
        return listener
    }

    fun removeOneKeyAvailabilityListener(listener: OneKeyAvailabilityListener) {
        oneKeyListeners.remove(listener)
    }

    fun addLogoutListener(listener: LogoutListener): LogoutListener {
        if (!logoutListeners.contains(listener)) {
            logoutListeners.add(listener)
        }
        return listener
    }

    fun removeLogoutListener(listener: LogoutListener) {
        logoutListeners.remove(listener)
    }


    /**
     * 登出，清除登录态并通知登出监听者
     */
    @JvmOverloads
    fun logoutWithTracking(track: Boolean = true, prefillDomain: String = "") {
        // Both flags are captured before anything is cleared, because clearing either session
        // changes them. The token clear, the tracking event and the logout notification run only
        // when at least one session existed, so calling this while signed out does nothing.
        val hadEnterpriseSession = isEnterpriseLoggedIn()
        val hadPersonalSession = isSapiReady() && SapiAccountManager.getInstance().isLogin

        if (hadEnterpriseSession) {
            EnterpriseSession.clear()
        }

        if (hadPersonalSession) {
            SapiAccountManager.getInstance().logout()
            // With a null callback the cookie removal runs asynchronously; flush then persists the
            // cookie store.
            CookieManager.getInstance().removeAllCookies(null)
            CookieManager.getInstance().flush()
            clearLocalSession()
        }

        if (hadEnterpriseSession || hadPersonalSession) {
            AuthTokenStore.clearToken()
            if (track) {
                val payload = mutableMapOf<String, Any>(
                    "login_out_is_enterprise" to hadEnterpriseSession
                )
                // A blank prefillDomain is left out of the payload rather than sent as an empty
                // value.
                if (prefillDomain.isNotBlank()) {
                    payload["login_out_prefill_domain"] = prefillDomain
                }
                EventMessage.postPayload(payload, 1179)
            }
            notifyLogout()
        }
    }


    private fun notifyLoginListeners() {
        // Listeners always run on the main thread: inline when already there, otherwise posted
        // through handler. A call from a network thread therefore returns before any listener
        // runs.
        val dispatch = {
            loginListeners.forEach { listener ->
                listener.onReady()
            }
        }
        if (Looper.myLooper() == Looper.getMainLooper()) dispatch() else handler.post { dispatch() }
    }

    fun notifyLoginListenersIfLoggedIn() {
        if (!isLoggedIn()) return
        notifyLoginListeners()
    }

    private fun notifyLogout() {
        Diagnostics.currentIdentity()
        AppLogger.i(
            "SAPI",
            "notifyLogout: dispatching to ${logoutListeners.size} listeners"
        )
        // Uses the same main-thread rule as login dispatch, so logout listeners may run after this
        // method returns.
        val dispatch = {
            logoutListeners.forEach { listener -> listener.onLogout() }
        }
        if (Looper.myLooper() == Looper.getMainLooper()) dispatch() else handler.post { dispatch() }
    }

    private fun notifyOneKeyAvailability() {
        // The snapshot is taken when notify is called. A probe result that lands before a posted
        // dispatch runs does not change what that dispatch delivers.
        val snapshot = oneKeyAvailability
        val dispatch = {
            oneKeyListeners.forEach { it.onAvailability(snapshot) }
        }
        if (Looper.myLooper() == Looper.getMainLooper()) dispatch() else handler.post { dispatch() }
    }

    /**
     * 提前查询一键登录可用性：
     * - 可用时记录结果并通知监听者，之后不再探测
     * - 不可用时延迟 4 秒重试一次，仍失败则放弃并上报
     */
    fun prefetchOneKeyLogin() {
        // Before init this returns silently, and no retry is scheduled.
        if (!isSapiReady()) return
        if (oneKeyPrefetchGaveUp || oneKeyPrefetching) return
        oneKeyPrefetching = true
        SapiAccountManager.getInstance().getOneKeyLoginIsAvailable(object : OneKeyLoginCallback() {
            override fun available(result: OneKeyLoginResult) {
                // Any answer through available ends probing, even one whose enable is false. Only
                // the unAvailable path leads to a retry.
                oneKeyPrefetching = false
                // 二次成功不再重复：无论本次结果如何，都放弃后续探测。
                oneKeyPrefetchGaveUp = true
                oneKeyResolved = true
                oneKeyAvailability = OneKeyLoginAvailability(enable = result.enable, result = result)
                notifyOneKeyAvailability()
            }

            override fun unAvailable(result: OneKeyLoginResult?) {
                oneKeyPrefetching = false
                // The failed result is kept as the snapshot with enable false, before the retry
                // decision is made.
                oneKeyAvailability = OneKeyLoginAvailability(enable = false, result = result)
                onOneKeyPrefetchFailed(result)
            }
        })
    }

    private fun onOneKeyPrefetchFailed(result: OneKeyLoginResult?) {
        // A null result is logged and reported as code -1 with an empty message.
        val code = result?.resultCode ?: -1
        val msg = result?.resultMsg ?: ""
        // 已重试过一次则放弃并上报失败
        if (prefetchRetries >= 1) {
            oneKeyPrefetchGaveUp = true
            AppLogger.e("SAPI", "oneKeyLogin prefetch give up: code=$code msg=$msg")
            reportOneKeyPrefetchFailure(code, msg, prefetchRetries + 1)
            return
        }
        prefetchRetries++
        AppLogger.e("SAPI", "oneKeyLogin prefetch failed, retry #$prefetchRetries: code=$code msg=$msg")
        // The retry goes back through prefetchOneKeyLogin, so its guards apply again, including
        // the SAPI readiness check.
        handler.postDelayed({ prefetchOneKeyLogin() }, 4000L)
    }

    /**
     * A null callback is ignored. Otherwise the result is always delivered on the main thread,
     * inline when the caller is already on it.
     */
    private fun invokeCallback(function: ((Boolean) -> Unit)?, success: Boolean) {
        function ?: return
        if (Looper.myLooper() == Looper.getMainLooper()) {
            function(success)
        } else {
            handler.post { function(success) }
        }
    }

    /**
     * 确保持有有效的 dToken，过期时刷新。
     *
     * @param callback true 表示 token 可用
     */
    @JvmOverloads
    fun ensureValidToken(callback: ((Boolean) -> Unit)? = null) {
        // An enterprise session skips every SAPI and cookie check. Only the expiry of the stored
        // token decides between refreshing and reporting success.
        if (isEnterpriseLoggedIn()) {
            if (AuthTokenStore.isTokenExpired()) {
                refreshDToken(callback)
            } else {
                invokeCallback(callback, true)
            }
            return
        }

        // Without a SAPI login there is nothing to refresh with, so the callback receives false
        // right away.
        if (!isSapiLoggedIn()) {
            invokeCallback(callback, false)
            return
        }

        if (!AuthTokenStore.isTokenExpired()) {
            invokeCallback(callback, true)
            return
        }

        // With no stored cookies, a reactivation starts without a callback and the caller gets
        // false immediately. A successful activation later fetches a token itself after user info
        // arrives.
        if (TextUtils.isEmpty(getBceCookiesRaw())) {
            // 缺少 BCE cookies：重新激活后再取 token
            activateLogin(isReactivation = true)
            invokeCallback(callback, false)
        } else {
            refreshDToken(callback)
        }
    }

    /**
     * 重置重试计数与放弃状态后重新预取一键登录。
     * 已成功取得可用性结果时不再重复。
     */
    fun retryOneKeyPrefetch() {
        // Once an availability answer exists, the counters are left alone and nothing is
        // re-probed.
        if (oneKeyResolved) return
        prefetchRetries = 0
        oneKeyPrefetchGaveUp = false
        prefetchOneKeyLogin()
    }

    private fun reportOneKeyPrefetchFailure(code: Int, msg: String, attempts: Int) {
        ErrorReporter.reportWithExtras(
            context = DuMateApplication.applicationContext,
            errType = "app.login",
            errSubtype = "one_key_prefetch_fail",
            msg = "一键登录取号失败 code=$code msg=$msg",
            extraData = mapOf(
                "result_code" to code,
                "result_msg" to msg,
                "attempts" to attempts
            )
        )
    }

    /**
     * Coalesces refreshes. The first caller sets tokenRefreshing and starts the request, and later
     * callers only enqueue. For example, three calls during one refresh produce one request and
     * three callbacks with the same result. A null callback is not queued.
     */
    private fun refreshDToken(callback: ((Boolean) -> Unit)?) {
        synchronized(pendingCallbacks) {
            callback?.let { pendingCallbacks.add(it) }
            // This return exits refreshDToken from inside the lock when a refresh is already
            // running.
            if (tokenRefreshing) return
            tokenRefreshing = true
        }
        GetDTokenRequest().fetchToken(object : GetDTokenRequest.GetDTokenCallback {
            override fun onError(error: String) {
                AppLogger.e("SAPI", "refreshDToken failed: $error")
                notifyPendingLoginCallbacks(false)
            }

            // token and expiredAt are not used here; only success is reported to the waiting
            // callbacks.
            override fun onToken(token: String, expiredAt: String) {
                notifyPendingLoginCallbacks(true)
            }
        })
    }

    private fun notifyPendingLoginCallbacks(success: Boolean) {
        // The flag reset and the copy-and-clear happen under one lock. A caller arriving
        // afterwards therefore starts a fresh request instead of joining a finished one. The
        // callbacks are then invoked outside the lock.
        val callbacks = synchronized(pendingCallbacks) {
            tokenRefreshing = false
            pendingCallbacks.toList().also { pendingCallbacks.clear() }
        }
        callbacks.forEach { cb -> invokeCallback(cb, success) }
    }


    private fun logStackTrace() {
        // The stack trace is captured by creating a RuntimeException without throwing it, then
        // converting it to a string.
        val exception = RuntimeException("black_path")
        val trace = Log.getStackTraceString(exception)
        val data = JSONObject().apply {
            try {
                put("black_path", trace)
            } catch (e: Exception) {
            }
        }
    }

    // ---------- 初始化 ----------

    @Synchronized
    fun init() {
        // Repeat calls only re-trigger the one-key probe, which its own guards may skip.
        // @Synchronized makes concurrent first calls set up SAPI once.
        if (initialized) {
            prefetchOneKeyLogin()
            return
        }
        // first_use defaults to true, so agreement counts only once the flag has been stored as
        // false. syncAgreeProtocol repeats the same read later.
        val hasAgreed = !SharedPrefsStore.getInstance().getBoolean("app_user_logic", "first_use", true)
        val sapiConfiguration = SapiConfiguration.Builder(DuMateApplication.applicationContext)
            .setProductLineInfo("dazi_dumate", "1", "YOUR_SAPI_SIGN_KEY")
            .setRuntimeEnvironment(if (Hosts.isOnline()) Domain.DOMAIN_ONLINE else Domain.DOMAIN_QA)
            .sofireSdkConfig("YOUR_SOFIRE_APP_ID", SecretKeyHelper().getSignKey(), 98621)
            .setDebugSupportShareLogin(true)
            .fastLoginSupport(FastLoginFeature.WAUTH_SSO)
            .wxAppID("YOUR_WECHAT_APP_ID")
            .qqAppID("YOUR_QQ_APP_ID")
            .debug(false)
            .skin("file:///android_asset/sapi_theme/style.css")
            .enableShare(true)
            .syncOneKeyLoginInfo(false)
            .setShowCloseBtn(true)
            .setSupportFaceLogin(true)
            .setSupportTouchLogin(true)
            .setSupportMultipleAccounts(true)
            .setAgreeDangerousProtocol(hasAgreed)
            .showBottomBack(false)
            .customActionBar(true)
            .wauthConfig("DuMate", "0007", "00000104")
            .build()
        SapiAccountManager.getInstance().init(sapiConfiguration)
        // The flag is set only after SAPI init returns. If that call throws, the next init runs
        // the full setup again.
        initialized = true
        // init 完成立即触发一键登录预取
        prefetchOneKeyLogin()

        // This runs after SAPI init because isSapiLoggedIn needs SAPI to be ready. A session
        // already known to SAPI can make listeners fire here.
        notifyLoginListenersIfLoggedIn()
        Entrance.init(AppContextHolder.getContext())
    }

    fun clearLocalSession() {
        // Clears diagnostics, cached cookies, both ids and the bduss field. It does not touch the
        // SAPI session or the auth token; logoutWithTracking clears the token separately.
        Diagnostics.reset()
        SharedPrefsStore.getInstance().putString("app_user_logic", "key_bce_cookies", "")
        setAccountId(null)
        setUserId(null)
        bduss = ""

    }

    /** 退出 SAPI 登录并清除本地会话与 token，不通知登出监听者。 */
    fun logoutSilently() {
        // Unlike clearLocalSession, this clears the auth token and does not reset Diagnostics.
        // Neither method notifies logout listeners. The enterprise session is left as it is.
        if (isSapiReady() && SapiAccountManager.getInstance().isLogin) {
            SapiAccountManager.getInstance().logout()
            CookieManager.getInstance().removeAllCookies(null)
            CookieManager.getInstance().flush()
        }
        SharedPrefsStore.getInstance().putString("app_user_logic", "key_bce_cookies", "")
        setAccountId(null)
        setUserId(null)
        bduss = ""
        AuthTokenStore.clearToken()
    }

    // ---------- 账号ID 存取 ----------

    fun getAccountId(): String? {
        // The stored account id wins. If it is empty, the bce-login-accountid value from the
        // cookie JSON is used. An empty value from either source becomes null.
        val sapi = SharedPrefsStore.getInstance().getString("app_user_logic", "key_bce_account_id", "")!!
        val result = sapi.takeIf { it.isNotEmpty() }
        if (result != null) return result
        val legacy = getBceCookieValue("bce-login-accountid")
        return legacy.takeIf { it.isNotEmpty() }
    }

    /**
     * Returns the id only while isLoggedIn holds, so a leftover cached id is hidden after the
     * session ends.
     */
    fun getCurrentAccountIdOrEmpty(): String = if (isLoggedIn()) getAccountId().orEmpty() else ""

    // ---------- bce cookies 存取 ----------

    fun getBceCookies(): Map<String, String> {
        // An empty store gives an empty map. Malformed JSON is logged, and the keys copied before
        // the error stay in the map.
        val sapi = SharedPrefsStore.getInstance().getString("app_user_logic", "key_bce_cookies", "")!!
        val map = HashMap<String, String>()
        if (sapi.isEmpty()) {
            return map
        }
        try {
            val jsonObject = JSONObject(sapi)
            val keys = jsonObject.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                var value = jsonObject.optString(key)
                // bce-user-info 与 bce-login-expire-time 的值需带双引号
                if ("bce-user-info" == key) value = "\"$value\""
                if ("bce-login-expire-time" == key) value = "\"$value\""
                map[key] = value
            }
        } catch (e: Exception) {
            AppLogger.e("SAPI", "getBceCookies parse failed: ${e.message}")
        }
        return map
    }

    /** 返回存储的原始 cookies JSON 字符串 */
    fun getBceCookiesRaw(): String {
        // Returns the JSON text unparsed; ensureValidToken uses it only to check whether any
        // cookies are stored.
        return SharedPrefsStore.getInstance().getString("app_user_logic", "key_bce_cookies", "")
    }

    /** 从本地 cookie 缓存中提取 bce-sessionid 的值。 */
    fun getBceSessionId(): String = getBceCookieValue("bce-sessionid")

    /** 获取用户 ID。优先返回独立存储的值，降级取账号 ID。 */
    fun getUserId(): String? {
        // An empty stored user id falls back to getAccountId, which may in turn fall back to the
        // cookie JSON or return null.
        val userId = SharedPrefsStore.getInstance()
            .getString("app_user_logic", "key_bce_user_id", "")!!
            .takeIf { it.isNotEmpty() }
        return userId ?: getAccountId()
    }

    /** 获取当前 BDUSS. */
    fun getBduss(): String {
        if (isSapiReady()) {
            // The live SAPI session value wins. The cached field is used when SAPI is not ready or
            // the session bduss is null or empty.
            val bd = SapiAccountManager.getInstance().session?.bduss
            if (!bd.isNullOrEmpty()) return bd
        }
        return bduss
    }

    /** 获取当前 SAPI uid（百度内部用户 id）。未登录返回空串。 */
    fun getUid(): String {
        if (isSapiReady()) {
            // A null session or null uid gives an empty string, just as when SAPI is not ready.
            return SapiAccountManager.getInstance().session?.uid
                ?: ""
        }
        return ""
    }

    /** 获取设备指纹。 */
    fun getDeviceFingerprint(): String =
        FH.gzfi(AppContextHolder.getContext(), null, 0x1004)

    // ---------- 状态查询 ----------

    /** 判断 BCE session 是否存在 */
    fun hasBceSessionId(): Boolean = !TextUtils.isEmpty(getBceSessionId())

    fun isEnterpriseLoggedIn(): Boolean = EnterpriseSession.isLoggedIn()

    fun isSapiReady(): Boolean {
        // True only when every link of the safe-call chain is non-null down to the configuration
        // context; any null link gives false.
        return ServiceManager.getInstance()?.isAccountManager?.confignation?.context != null
    }

    fun isLoggedIn(): Boolean {
        // A personal login needs both the SAPI login and a stored bce-sessionid. For example, a
        // SAPI login whose BCE activation failed counts as logged out. An enterprise session alone
        // is enough.
        return (isSapiLoggedIn() && hasBceSessionId()) || isEnterpriseLoggedIn()
    }

    fun isSapiLoggedIn(): Boolean {
        // Checks only the SAPI side, with no cookie check, so it can be true while isLoggedIn is
        // false.
        return isSapiReady() && SapiAccountManager.getInstance().isLogin
    }

    /**
     * 登录态快速判断：存在 BCE session 或企业登录态即视为已登录。
     * 比 [isLoggedIn] 宽松，不校验 SAPI 登录态。
     */
    fun hasAnyLogin(): Boolean = hasBceSessionId() || isEnterpriseLoggedIn()

    /**
     * 本地是否缓存了账号 ID。
     */
    fun hasAccountId(): Boolean = !getAccountId().isNullOrEmpty()

    fun syncAgreeProtocol() {
        // If SAPI has no configuration yet, the safe call skips the update.
        val hasAgreed = !SharedPrefsStore.getInstance().getBoolean("app_user_logic", "first_use", true)
        SapiAccountManager.getInstance().sapiConfiguration?.setAgreeDangerousProtocol(hasAgreed)
    }

    /**
     * 用 bduss 激活 BCE 登录态：
     * - localBduss 为空时使用当前 SAPI session 的 bduss
     * - 非重激活时先清除企业登录态
     * - wipeOnFailure == true：重试耗尽且仍处于登录态时清本地缓存并发 1194 重登事件
     *
     * @param maxRetry 失败重试次数
     */
    @JvmOverloads
    fun activateLogin(
        localBduss: String? = null,
        isReactivation: Boolean = false,
        channel: String? = null,
        wipeOnFailure: Boolean = true,
        maxRetry: Int = 3,
        callback: ((Boolean) -> Unit)? = null
    ) {
        // A first-time activation ends any enterprise session first, clears its token, notifies
        // logout listeners and posts event 1201. A reactivation leaves the enterprise session in
        // place.
        if (!isReactivation) {
            if (EnterpriseSession.isLoggedIn()) {
                // 存在企微登录态，清除
                EnterpriseSession.clear()
                AuthTokenStore.clearToken()
                notifyLogout()
                EventMessage.postCode(1201)
            }
        }
        // An empty explicit bduss falls back to getBduss, which may itself be empty; activateBce
        // then fails immediately.
        val bdussValue = if (!localBduss.isNullOrEmpty()) localBduss else getBduss()
        activateBce(
            0, bdussValue, isReactivation, channel,
            wipeOnFailure, maxRetry, Diagnostics.currentIdentity(), callback
        )
    }

    fun setAccountId(accountId: String?) {
        // null is stored as an empty string, which the getters read back as absent.
        SharedPrefsStore.getInstance().putString("app_user_logic", "key_bce_account_id", accountId ?: "")
    }

    /** 更新用户 ID */
    fun setUserId(userId: String?) {
        SharedPrefsStore.getInstance().putString("app_user_logic", "key_bce_user_id", userId ?: "")
    }

    fun setBduss(bduss: String) {
        this.bduss = bduss
    }

    /** 通过 bduss 获取 cookies，完成后通知登录就绪；失败时按 maxRetry 重试。 */
    private fun activateBce(
        retryCount: Int,
        bduss: String?,
        isReactivation: Boolean,
        channel: String?,
        wipeOnFailure: Boolean,
        maxRetry: Int,
        identity: DiagnosticIdentity?,
        callback: ((Boolean) -> Unit)?
    ) {
        // identity 非空时按诊断 scope 校验；null 不做校验
        if (identity != null && !Diagnostics.isValid(identity)) return
        // An empty bduss fails at once without using any retries.
        if (bduss.isNullOrEmpty()) {
            invokeCallback(callback, false)
            return
        }

        // Both fetcher callbacks are re-posted to the main thread and dropped if the captured
        // identity no longer passes Diagnostics.isValid.
        LoginCookieFetcher().loginWithBduss(bduss, object : LoginCookieFetcher.CookieCallback {
            override fun onCookiesReceived(cookies: Map<String, String>) {
                dispatchWhenIdentityValid(identity) {
                    AccountStore.instance.saveAccount(SapiAccountManager.getInstance().session)
                    try {
                        // The cookies are stored as one flat JSON object. If writing fails, the
                        // error is only logged and the steps that follow still run.
                        val json = JSONObject()
                        cookies.forEach { (k, v) -> json.put(k, v) }
                        SharedPrefsStore.getInstance()
                            .putString("app_user_logic", "key_bce_cookies", json.toString())
                    } catch (e: Exception) {
                        AppLogger.e("SAPI", "BceActivation store cookies failed: ${e.message}")
                    }
                    EventMessage.postCode(1200)

                    // Once user info arrives, the follow-up requests start. Login listeners fire
                    // only if isLoggedIn holds, which requires the stored bce-sessionid.
                    UserInfoRequest().fetchUserInfoWithSession(
                        identity,
                        true,
                        object : UserInfoRequest.ResultCallback {
                            override fun onSuccess(userInfo: UserInfoBean) {
                                EventMessage.postCode(1192)
                                GetDTokenRequest().fetchToken(null)
                                DeviceRegisterRequest().register()
                                CloudInitRequest().start()
                                FeatureControlRequest().requestFeatureControl()
                                notifyLoginListenersIfLoggedIn()
                                invokeCallback(callback, true)
                            }

                            // A user-info failure is not retried, and the cookies already stored
                            // stay in place.
                            override fun onError(error: String) {
                                AppLogger.e("SAPI", "BceActivation user info failed: $error")
                                invokeCallback(callback, false)
                            }
                        })
                }
            }

            override fun onLoginFailed(reason: LoginCookieFetcher.LoginResult) {
                dispatchWhenIdentityValid(identity) {
                    AppLogger.e("SAPI", "BceActivation failed: $reason")
                    // retryCount starts at 0, so maxRetry = 3 allows up to four fetch attempts.
                    // The same callback is passed down, so the caller hears the outcome once.
                    if (retryCount < maxRetry) {
                        AppLogger.w("SAPI", "BceActivation retry: ${retryCount + 1}")
                        activateBce(
                            retryCount + 1, bduss, isReactivation, channel,
                            wipeOnFailure, maxRetry, identity, callback
                        )
                    } else {
                        AppLogger.e(
                            "SAPI",
                            "BceActivation failed after 3 retries, need relogin, isLogin = ${isLoggedIn()}"
                        )
                        reportActivationFailure(reason, isReactivation, channel)
                        // 重激活失败
                        if (isLoggedIn() && wipeOnFailure) {
                            clearLocalSession()
                            EventMessage.postCode(1194)
                        } else if (!isLoggedIn()) {
                            logoutWithTracking(track = false)
                        }
                        invokeCallback(callback, false)
                    }
                }
            }
        })
    }

    /**
     * 诊断域校验后投递到主线程执行：identity 非空且失效则丢弃；identity 为 null 正常执行。
     */
    private inline fun dispatchWhenIdentityValid(identity: DiagnosticIdentity?, crossinline block: () -> Unit) {
        // The block is always posted, even from the main thread, so it runs on a later loop turn.
        // Validity is checked when the block runs, not when it is posted.
        handler.post {
            if (identity == null || Diagnostics.isValid(identity)) block()
        }
    }

    private fun reportActivationFailure(
        reason: LoginCookieFetcher.LoginResult,
        isReactivation: Boolean,
        channel: String?
    ) {
        val extras = mutableMapOf<String, Any?>(
            "retry_count" to 3,
            "scene" to if (isReactivation) "reactivation" else "first_login"
        )
        // The channel key is added only when a channel was given.
        channel?.let { extras["channel"] = it }
        val baseMsg = if (isReactivation) "BCE 重新激活失败" else "登录失败：BCE 激活失败"
        // Only Network carries an exception as the cause. The other reasons report a null
        // cause.
        val (cause, message) = when (reason) {
            is LoginCookieFetcher.LoginResult.RedirectToLogin -> {
                extras["location"] = reason.location
                extras["reason"] = "redirect_to_login"
                null to "$baseMsg：302 跳回登录页"
            }

            is LoginCookieFetcher.LoginResult.MissingSessionId -> {
                extras["http_code"] = reason.httpCode
                extras["cookie_names"] = reason.cookieNames
                extras["reason"] = "missing_bce_sessionid"
                null to "$baseMsg：响应缺少 bce-sessionid cookie"
            }

            is LoginCookieFetcher.LoginResult.UnexpectedStatus -> {
                extras["http_code"] = reason.httpCode
                extras["reason"] = "unexpected_status"
                null to "$baseMsg：HTTP 状态码非 302"
            }

            is LoginCookieFetcher.LoginResult.Network -> {
                extras["exception_message"] = reason.cause.message ?: ""
                extras["reason"] = "network_error"
                reason.cause to "$baseMsg：网络异常"
            }
        }
        // Reactivation failures use a separate error subtype from first-login failures.
        ErrorReporter.reportException(
            context = DuMateApplication.applicationContext,
            errType = "app.login",
            errSubtype = if (isReactivation) "bce_activation_fail" else "fail",
            msg = message,
            throwable = cause,
            extraData = extras
        )
    }

    // ---------- 启动登录弹窗 ----------

    fun loginIfNeeded(
        activity: Activity,
        loginTitle: String?,
        loginSubTitle: String?,
        callback: LoginCallback?,
        from: String? = null
    ) {
        // When the user is already logged in, the callback gets success at once and no UI is
        // shown.
        if (isLoggedIn()) {
            callback?.onLoginSuccess()
        } else {
            startLogin(activity, loginTitle, loginSubTitle, callback, from)
        }
    }

    fun startLogin(
        activity: Activity,
        loginTitle: String?,
        loginSubTitle: String?,
        callback: LoginCallback?,
        from: String? = null
    ) {
        // Unlike loginIfNeeded, an already logged-in user gets no callback here.
        if (isLoggedIn()) {
            return
        }
        // Before SAPI is ready, no login UI can start, so the callback gets failure after the
        // stack trace is captured.
        if (!isSapiReady()) {
            logStackTrace()
            callback?.onLoginFailure()
            return
        }
        // The wrapper forwards to the caller first and then records the outcome with
        // LoginResultTracker.
        DuMateLoginGuideActivity.start(
            activity, loginTitle, loginSubTitle, null,
            object : LoginCallback() {
                override fun onLoginSuccess() {
                    callback?.onLoginSuccess()
                    LoginResultTracker.getInstance().onLoginSuccess(true)
                }

                override fun onLoginFailure() {
                    callback?.onLoginFailure()
                    LoginResultTracker.getInstance().onLoginFailure()
                }
            },
            from
        )
    }

    /**
     * login and requestLogin report success at once when the user is already logged in.
     */
    @JvmOverloads
    fun login(
        activity: Activity,
        loginTitle: String?,
        loginSubTitle: String?,
        callback: LoginCallback?,
        from: String? = null
    ) = loginIfNeeded(activity, loginTitle, loginSubTitle, callback, from)

    @JvmOverloads
    fun requestLogin(
        activity: Activity,
        loginTitle: String?,
        loginSubTitle: String?,
        callback: LoginCallback?,
        from: String? = null
    ) = loginIfNeeded(activity, loginTitle, loginSubTitle, callback, from)

    /**
     * showLogin and showLoginWithCallback go through startLogin, so they stay silent when the user
     * is already logged in.
     */
    @JvmOverloads
    fun showLogin(
        activity: Activity,
        loginTitle: String?,
        loginSubTitle: String?,
        callback: LoginCallback?,
        from: String? = null
    ) = startLogin(activity, loginTitle, loginSubTitle, callback, from)

    @JvmOverloads
    fun showLoginWithCallback(
        activity: Activity,
        loginTitle: String?,
        loginSubTitle: String?,
        callback: LoginCallback?,
        from: String? = null
    ) = startLogin(activity, loginTitle, loginSubTitle, callback, from)

    /** 登出并通知监听者（带埋点）。 */
    fun logout() = logoutWithTracking()

    /**
     * 企业密码修改后退出企业登录态，1179 事件带上原企业域名以便登录页回填。
     */
    fun onEnterprisePasswordChanged(moveLeft: Boolean, enterpriseDomain: String) =
        logoutWithTracking(track = true, prefillDomain = enterpriseDomain)

    // ---------- 登录就绪监听（调用方使用的名称） ----------

    fun addReadyListener(autoRemove: Boolean, listener: LoginReadyListener) = addLoginReadyListener(autoRemove, listener)

    /**
     * The remaining listener aliases all register through addLoginReadyListener, so they share its
     * behavior of notifying right away when logged in.
     */
    fun removeReadyListener(listener: LoginReadyListener) = removeLoginReadyListener(listener)

    fun addLoginCallback(autoRemove: Boolean, listener: LoginReadyListener) = addLoginReadyListener(autoRemove, listener)

    fun registerLoginCallback(autoRemove: Boolean, listener: LoginReadyListener) = addLoginReadyListener(autoRemove, listener)

    fun observeLoginReady(autoRemove: Boolean, listener: LoginReadyListener) = addLoginReadyListener(autoRemove, listener)

    /** 登录就绪（已登录时立即）后执行一次 listener。 */
    fun requestLogin(autoRemove: Boolean, listener: LoginReadyListener) = addLoginReadyListener(autoRemove, listener)

    /** 登录信息就绪后执行一次 listener（补写用户身份等）。 */
    fun refreshUserInfo(listener: LoginReadyListener) = addLoginReadyListener(true, listener)

    /** 登录账号变化（登录、登出、切换账号）时执行 block；登录就绪通知重复而账号未变时不执行。 */
    fun onLoginChanged(block: () -> Unit) {
        // The account key is "uid|userId" while logged in and empty otherwise. Example: signing in
        // changes "" to "123|abc" and runs block; a repeated ready notification keeps "123|abc"
        // and skips it; logout returns to "" and runs block again.
        fun account() = if (isLoggedIn()) "${getUid()}|${getUserId().orEmpty()}" else ""
        var seen = account()
        val changed = { account().let { if (it != seen) { seen = it; block() } } }
        // Registration can notify at once, but the key then equals seen, so block does not run.
        // Neither listener is ever removed.
        addLoginReadyListener(false) { changed() }
        addLogoutListener { changed() }
    }

    fun registerOneKeyListener(listener: OneKeyAvailabilityListener) = addOneKeyAvailabilityListener(listener)

    fun unregisterOneKeyListener(listener: OneKeyAvailabilityListener) = removeOneKeyAvailabilityListener(listener)

    /**
     * Resets the retry state before probing, unless an availability answer already exists.
     */
    fun startOneKeyCheck() = retryOneKeyPrefetch()

    /**
     * Reads only enable, so a probe that has not finished still reports false.
     */
    fun isOneKeyLoginAvailable(): Boolean = oneKeyAvailability.enable

    // ---------- 会话 ----------

    fun refreshToken(callback: ((Boolean) -> Unit)?) = ensureValidToken(callback)

    /**
     * Both refreshSession and checkLoginState pass no callback, so their outcome can only be seen
     * through later state.
     */
    fun refreshSession() = ensureValidToken()

    /** 启动时校验登录态：token 过期时刷新，缺少 BCE cookies 时重新激活。 */
    fun checkLoginState() = ensureValidToken()

    /**
     * This public overload goes through activateLogin with its defaults: not a reactivation, wipe
     * on failure, three retries. It therefore also ends any enterprise session first.
     */
    fun activateBce(channel: String?, callback: ((Boolean) -> Unit)?) =
        activateLogin(channel = channel, callback = callback)

    /**
     * True only when a bce-sessionid is stored; the SAPI login is not checked.
     */
    fun isBceActivated(): Boolean = hasBceSessionId()

    fun saveBduss(bduss: String) = setBduss(bduss)

    fun saveUserId(userId: String?) = setUserId(userId)

    fun setBceAccountId(accountId: String?) = setAccountId(accountId)

    fun setBceUserId(userId: String?) = setUserId(userId)

    /** 企业会话写入后：清掉个人登录态并通知登出监听者。 */
    fun onSessionChanged() {
        // Any SAPI session is dropped silently first, so logout listeners are notified once, here.
        if (isSapiLoggedIn()) {
            logoutSilently()
        }
        notifyLogout()
    }

    /** 企业会话拿到用户信息后通知登录就绪。 */
    fun onLoggedIn() = notifyLoginListenersIfLoggedIn()

    // ---------- 切换账号 ----------

    /** 切到企业账号前：退出个人 SAPI 会话并清除本地会话与 token。 */
    fun prepareAccountSwitch() = logoutSilently()

    /** 旧账号已移除：通知登出监听者丢弃旧账号的数据。 */
    fun finishAccountSwitch() = notifyLogout()

    /** 新账号的用户信息已就绪：通知登录就绪监听者。 */
    fun syncAfterSwitch() = notifyLoginListenersIfLoggedIn()

    /** 账号过期：静默清除个人会话。 */
    fun resetSession() = logoutSilently()

    /** 用存储账号的 bduss 激活 BCE 登录态；silent 时失败不清本地缓存。 */
    fun switchSession(
        bduss: String?,
        isReactivation: Boolean,
        silent: Boolean,
        retryTimes: Int,
        callback: ((Boolean) -> Unit)?
    ) = activateLogin(bduss, isReactivation, null, !silent, retryTimes, callback)

    // ---------- 状态查询（调用方使用的名称） ----------

    val instance: LoginManager get() = this

    /**
     * The JvmName is needed because this property's JVM getter would otherwise be named isLogin()
     * and clash with the isLogin function below.
     */
    @get:JvmName("isLoginValue")
    val isLogin: Boolean get() = isLoggedIn()

    fun isLogin(): Boolean = isLoggedIn()

    val isLoginReady: Boolean get() = isLoggedIn()

    /** Signed in to neither a BCE session nor an enterprise account. */
    val isGuest: Boolean get() = !hasAnyLogin()

    /**
     * Reports whether SAPI is configured, not whether anyone is logged in.
     */
    fun isReady(): Boolean = isSapiReady()

    /**
     * Renamed for the same JVM getter clash as isLoginValue.
     */
    @get:JvmName("isEnterpriseLoginValue")
    val isEnterpriseLogin: Boolean get() = isEnterpriseLoggedIn()

    fun isEnterpriseLogin(): Boolean = isEnterpriseLoggedIn()

    fun isEnterprise(): Boolean = isEnterpriseLoggedIn()

    fun isEnterpriseUser(): Boolean = isEnterpriseLoggedIn()

    /** 企业登录走 /v1 接口。 */
    fun useV1Api(): Boolean = isEnterpriseLoggedIn()

    // 企业账号没有的个人功能：分享、会员升级、文件库、增长活动。
    fun isSharingDisabled(): Boolean = isEnterpriseLoggedIn()

    /**
     * Each of these flags returns the enterprise login state unchanged.
     */
    fun isShareRestricted(): Boolean = isEnterpriseLoggedIn()

    fun isMember(): Boolean = isEnterpriseLoggedIn()

    fun isShowDiagnosticButtons(): Boolean = isEnterpriseLoggedIn()

    fun isLoginRequired(): Boolean = isEnterpriseLoggedIn()

    fun getBceAccountId(): String? = getAccountId()

    fun getBceUserId(): String? = getUserId()

    fun getUserDomainId(): String? = getAccountId()

    fun userId(): String? = getUserId()

    val personalUserId: String? get() = getUserId()

    fun getPassportUid(): String = getUid()

    fun getPassportId(): String = getUid()

    /**
     * An empty uid becomes null here, while getPassportUid and getPassportId return the empty
     * string.
     */
    fun getPpId(): String? = getUid().takeIf { it.isNotEmpty() }

    fun getZid(): String = getDeviceFingerprint()

    fun zid(): String = getDeviceFingerprint()

    /**
     * Null when SAPI is not ready or has no session.
     */
    fun getUserName(): String? =
        if (isSapiReady()) SapiAccountManager.getInstance().session?.displayname else null

    fun getCookieMap(): Map<String, String> = getBceCookies()

    fun getCookie(): Map<String, String> = getBceCookies()

    /**
     * Forwards to Diagnostics, the same source activateLogin captures its identity from.
     */
    fun currentIdentity(): DiagnosticIdentity? = Diagnostics.currentIdentity()

    // ---------- 内部工具 ----------

    private fun getBceCookieValue(key: String): String {
        // Empty storage, a missing key or malformed JSON all give "". Unlike getBceCookies, no
        // quotes are added to the value.
        val cookiesJson = getBceCookiesRaw()
        if (TextUtils.isEmpty(cookiesJson)) return ""
        return try {
            JSONObject(cookiesJson).optString(key, "")
        } catch (e: Exception) {
            ""
        }
    }


}
