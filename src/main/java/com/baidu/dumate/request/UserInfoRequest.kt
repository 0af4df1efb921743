/*
 * Fetches the user info with up to three delayed retries and applies the result to login state and
 * local storage. Both public entry points start requestUserInfo at retry 0 with a
 * DiagnosticIdentity. Each attempt and each response is dropped once DiagnosticsHub no longer
 * reports that identity as current, so an identity switch ends the chain silently. The login state
 * read at each attempt selects both the path and the handler, applyUserInfo after login and
 * handleUserInfoResponse before it. Request failures and non-zero codes go to retryOnError, which
 * reschedules on the main looper until the limit and then calls onError.
 */
package com.baidu.dumate.request

import android.os.Handler
import android.os.Looper
import app.message.EventMessage
import com.baidu.dumate.bean.LoginBonusBean
import com.baidu.dumate.bean.UserInfoBean
import com.baidu.dumate.diagnostics.DiagnosticIdentity
import com.baidu.dumate.diagnostics.DiagnosticsHub
import com.baidu.dumate.login.enterprise.EnterpriseSession
import com.baidu.tzeditor.base.utils.AppLogger
import com.baidu.ubc.DumateUbcManager

/**
 * 获取用户信息请求
 */
class UserInfoRequest {

    /** 回调接口 */
    interface ResultCallback {
        fun onSuccess(data: UserInfoBean)
        fun onError(error: String)
    }

    /**
     * 请求用户信息（支持重试）
     * @param identity 会话身份；重试链携带它，响应时比对，旧响应丢弃
     */
    private fun requestUserInfo(reportFlag: Boolean, callback: ResultCallback?, retryCount: Int, identity: DiagnosticIdentity?) {
        // A null identity skips every staleness check, so such a chain always runs to success or
        // to onError.
        if (identity != null && !DiagnosticsHub.isCurrent(identity)) return
        // Read once per attempt before sending; the response is handled by this captured value
        // even if login state changes while the request is in flight.
        val useUserId = com.baidu.dumate.login.LoginManager.instance.isLoggedIn()

        // 按登录态选择接口路径：登录后 /user/info，登录前 /v1/user
        val path = Hosts.pathByLogin("/user/info", "/v1/user")
        ApiClient.instance.getSigned(path = path, tag = "UserInfo", clazz = UserInfoBean::class.java, callback = object : ApiClient.ResponseCallback<UserInfoBean> {
            override fun onSuccess(data: UserInfoBean) {
                // 旧 identity 的响应返回 → 丢弃，不触发下游副作用
                if (identity != null && !DiagnosticsHub.isCurrent(identity)) return
                // 绑定身份：把对应 id 放入 identity
                if (useUserId) {
                    // After login, only a code 0 response is bound and applied. Other codes go on
                    // to the retry path.
                    if (data.code == 0) {
                        DiagnosticsHub.bindUserId(identity, data.result?.userId ?: "")
                        applyUserInfo(data, reportFlag, callback)
                    } else {
                        retryOnError("code=${data.code} msg=${data.message}", reportFlag, callback, retryCount, identity)
                    }
                } else {
                    // Before login the bound id is bceUserId and is bound only on code 0, whereas
                    // the logged-in branch binds userId.
                    if (data.code == 0) DiagnosticsHub.bindUserId(identity, data.result?.bceUserId ?: "")
                    handleUserInfoResponse(data, reportFlag, callback, retryCount, identity)
                }
            }

            override fun onFailure(error: String) {
                // A stale failure is dropped without scheduling a retry, which ends the chain.
                if (identity != null && !DiagnosticsHub.isCurrent(identity)) return
                retryOnError(error, reportFlag, callback, retryCount, identity)
            }
        })
    }

    /**
     * 自动签到：调用 firstLoginBonus 接口获取登录奖励（fire-and-forget）
     */
    private fun grantLoginBonus() {
        // Fire-and-forget: a new repository is used per call, and the result only reaches
        // AutoSignInCallback, never the ResultCallback.
        LoginBonusRepository().requestLoginBonus(AutoSignInCallback())
    }

    /**
     * 自动签到回调
     */
    private class AutoSignInCallback : ApiClient.ResponseCallback<LoginBonusBean> {
        override fun onSuccess(data: LoginBonusBean) {
            // Both conditions are required; a null or false result with code 0 is only logged.
            if (data.code == 0 && data.result == true) {
                AppLogger.i(NET_TAG, "auto sign-in via firstLoginBonus succeeded")
                // 标记自动签到成功
                com.baidu.dumate.module.growth.GrowthPreferences.isSessionInitialSigninPending = true
            } else {
                AppLogger.notice(NET_TAG, "auto sign-in returned code=${data.code} result=${data.result}")
            }
        }
        override fun onFailure(error: String) {
            AppLogger.notice(NET_TAG, "auto sign-in failed: $error")
        }
    }

    /**
     * 应用用户信息到本地存储（仅 user/info 接口）
     */
    private fun applyUserInfo(data: UserInfoBean, reportFlag: Boolean, callback: ResultCallback?) {
        // A null result stores empty strings for both ids, clearing earlier values. Unlike the
        // pre-login path, this one posts no 1195 event, starts no auto sign-in and reports user
        // info with null.
        val result = data.result
        // bceAccountId 存入 LoginManager
        val bceAccountId = result?.bceAccountId ?: ""
        com.baidu.dumate.login.LoginManager.instance.setBceAccountId(bceAccountId)
        if (bceAccountId.isNotEmpty()) {
            AppLogger.i(NET_TAG, "enterprise bceAccountId stored: $bceAccountId")
        }
        // bceUserId 也存入 LoginManager
        com.baidu.dumate.login.LoginManager.instance.setBceUserId(result?.bceUserId ?: "")

        // 持久化企业信息
        EnterpriseSession.saveUserInfo(result)

        // displayName 持久化
        val displayName = result?.displayName
        // Written only when non-empty, so a response without a display name keeps the previously
        // stored one.
        if (!displayName.isNullOrEmpty()) {
            com.baidu.dumate.store.SharedPrefsStore.getInstance().putString(
                "dumate_drawer",
                "key_drawer_display_name",
                displayName
            )
        }

        DumateUbcManager.reportUserInfo(null)

        callback?.onSuccess(data)
    }

    /**
     * 处理用户信息响应（仅处理登录前 /v1/user 的逻辑）
     */
    private fun handleUserInfoResponse(
        data: UserInfoBean,
        reportFlag: Boolean,
        callback: ResultCallback?,
        retryCount: Int,
        identity: DiagnosticIdentity?
    ) {
        if (data.code == 0) {
            // 成功，回调成功
            // bceAccountId 存入 LoginManager
            val bceAccountId = data.result?.bceAccountId ?: ""
            com.baidu.dumate.login.LoginManager.instance.setBceAccountId(bceAccountId)
            if (bceAccountId.isNotEmpty()) {
                AppLogger.i(NET_TAG, "bceAccountId stored: $bceAccountId")
            }
            // bceUserId 也存入 LoginManager
            val bceUserId = data.result?.bceUserId ?: ""
            com.baidu.dumate.login.LoginManager.instance.setBceUserId(bceUserId)
            if (bceUserId.isNotEmpty()) {
                AppLogger.i(NET_TAG, "bceUserId stored: $bceUserId")
            }
            // displayName 持久化
            val displayName = data.result?.displayName
            if (!displayName.isNullOrEmpty()) {
                com.baidu.dumate.store.SharedPrefsStore.getInstance().putString(
                    "dumate_drawer",
                    "key_drawer_display_name",
                    displayName
                )
            }
            // reportFlag gates only the event and the data report; id storage, sign-in and the
            // callback run regardless.
            if (reportFlag) {
                // 发送事件码 1195
                EventMessage.postCode(1195)
                // 请求成功后上报数据
                DataReportRequest().reportData(true)
            }
            // 有返回结果且 firstLoginBonus 为 false 时自动签到
            val bonusResult = data.result
            // A null result skips the auto sign-in as well.
            if (bonusResult != null && !bonusResult.firstLoginBonus) {
                grantLoginBonus()
            }
            // 上报用户信息
            DumateUbcManager.reportUserInfo(data.result)
            callback?.onSuccess(data)
        } else {
            // code != 0，按失败处理并重试
            retryOnError("code=${data.code} msg=${data.message}", reportFlag, callback, retryCount, identity)
        }
    }

    /**
     * 重试请求（带延迟）
     */
    private fun retryOnError(
        error: String,
        reportFlag: Boolean,
        callback: ResultCallback?,
        retryCount: Int,
        identity: DiagnosticIdentity?
    ) {
        // retryCount is the number of retries already made. Attempts run with 0, 1, 2 and 3, so at
        // most four requests are sent, and a failure at 3 goes to onError.
        if (retryCount < MAX_RETRY_COUNT) {
            val nextRetry = retryCount + 1
            AppLogger.warn(NET_TAG, "request failed, retry $nextRetry/$MAX_RETRY_COUNT after ${RETRY_INTERVAL_MS}ms, error=$error")
            // 延迟 1000ms 后重试，不阻塞当前任务
            mainHandler.postDelayed({
                requestUserInfo(reportFlag, callback, nextRetry, identity)
            }, RETRY_INTERVAL_MS)
        } else {
            AppLogger.error(NET_TAG, "request failed after $MAX_RETRY_COUNT retries, error=$error")
            // Only the last attempt's error text reaches the caller.
            callback?.onError(error)
        }
    }

    /**
     * 带回调的请求（支持重试）
     */
    fun fetchUserInfo(reportFlag: Boolean = false, callback: ResultCallback? = null) {
        // The identity is captured at call time, so a later switch discards this request and its
        // retries.
        requestUserInfo(reportFlag, callback, 0, DiagnosticsHub.currentIdentity())
    }

    /**
     * 携带调用方持有的 identity 拉取用户信息。
     * 重试链用同一个 identity 比对，身份切换后旧响应丢弃。
     */
    fun fetchUserInfoWithSession(identity: DiagnosticIdentity?, reportFlag: Boolean, callback: ResultCallback?) {
        // A null identity turns off the staleness checks for this whole chain.
        requestUserInfo(reportFlag, callback, 0, identity)
    }

    companion object {
        private const val NET_TAG = "UserInfo"
        private const val MAX_RETRY_COUNT = 3
        private const val RETRY_INTERVAL_MS = 1000L
        /**
         * One handler bound to the main looper and shared by all instances for the retry delays.
         */
        private val mainHandler = Handler(Looper.getMainLooper())
    }
}
