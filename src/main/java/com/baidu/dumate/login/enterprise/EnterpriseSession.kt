/*
 * Holds the current enterprise session as separate string fields in the app_user_logic preferences
 * file and runs the login flow around them. activate sends the redirect URL to EnterpriseLoginApi.
 * On success, ActivateSessionCallback stores the session fields, records the account in
 * EnterpriseAccountStore, notifies LoginManager and WwsManager, and then requests user info.
 * UserInfoCallback then starts the token, init and feature requests and reports true. Every result
 * reaches the caller through deliverResult on the main thread, and applyAccount switches the
 * fields to a stored account.
 */
package com.baidu.dumate.login.enterprise

import android.os.Handler
import android.os.Looper
import android.webkit.CookieManager
import app.message.EventMessage
import com.baidu.dumate.bean.UserInfoBean
import com.baidu.dumate.conversation.data.remote.WwsManager
import com.baidu.dumate.diagnostics.Diagnostics
import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.request.AuthTokenStore
import com.baidu.dumate.request.CloudInitRequest
import com.baidu.dumate.request.FeatureControlRequest
import com.baidu.dumate.request.GetDTokenRequest
import com.baidu.dumate.request.UserInfoRequest
import com.baidu.dumate.store.SharedPrefsStore
import com.baidu.sapi2.SapiAccountManager
import com.baidu.tzeditor.base.utils.AppLogger

/**
 * 企业会话门面。
 */
object EnterpriseSession {

    private const val FILE_USER_LOGIC = "app_user_logic"

    private const val KEY_ENTERPRISE_SESSION_ID = "key_enterprise_session_id"
    private const val KEY_ENTERPRISE_DOMAIN = "key_enterprise_domain"
    private const val KEY_ENTERPRISE_TENANT_NAME = "key_enterprise_tenant_name"
    private const val KEY_ENTERPRISE_TENANT_ID = "key_enterprise_tenant_id"
    private const val KEY_ENTERPRISE_ORGANIZATION_NAME = "key_enterprise_organization_name"
    private const val KEY_ENTERPRISE_USER_ID = "key_enterprise_user_id"
    private const val KEY_ENTERPRISE_IDENTITY_USER_ID = "key_enterprise_identity_user_id"

    /**
     * Main-looper handler that deliverResult uses to move callbacks off background threads.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Carries the chosen domain and the caller's callback through activation; the callback is then
     * passed on to UserInfoCallback.
     */
    private class ActivateSessionCallback(
        private val domain: String,
        private val callback: ((Boolean) -> Unit)?
    ) : EnterpriseLoginApi.ActivateCallback {
        override fun onSuccess(bean: ActivateSessionBean) {
            // userId is cleared first so the previous account's id isn't left beside the new
            // session.
            Diagnostics.reset()
            setUserId("")
            val sessionId = bean.dumateSessionId ?: ""
            // An empty sessionId or blank domain leaves the stored value in place, whereas
            // identityUserId is always overwritten, even with an empty string.
            if (sessionId.isNotEmpty()) {
                setSessionId(sessionId)
            }
            if (domain.isNotBlank()) {
                setDomain(domain)
            }
            val identityUserId = bean.identityUserId ?: ""
            setIdentityUserId(identityUserId)

            // 拿到 sessionId 时记录证书
            if (domain.isNotBlank() && sessionId.isNotEmpty()) {
                var name = bean.displayName ?: ""
                if (name.isBlank()) {
                    name = bean.userName ?: ""
                }
                val company = bean.tenantName ?: ""
                EnterpriseAccountStore.upsert(domain, identityUserId, name, company, sessionId)
            }

            // All session fields are written before these notifications and the event post.
            LoginManager.onSessionChanged()
            WwsManager.reconnectNow()
            EventMessage.postCode(1201)
            // The caller's callback is passed on, so the caller learns the result only after the
            // user info request ends.
            UserInfoRequest().fetchUserInfo(true, UserInfoCallback(callback))
        }

        // On failure nothing stored is changed.
        override fun onError(error: String) {
            AppLogger.logError("SAPI", "activateEnterprise failed: $error")
            deliverResult(callback, false)
        }
    }

    private class UserInfoCallback(
        private val callback: ((Boolean) -> Unit)?
    ) : UserInfoRequest.ResultCallback {
        /**
         * deliverResult(true) depends only on user info succeeding; the three requests above are
         * started without their outcome being checked here.
         */
        override fun onSuccess(userInfo: UserInfoBean) {
            EventMessage.postCode(1192)
            GetDTokenRequest().fetchToken(null)
            CloudInitRequest().start()
            FeatureControlRequest().requestFeatureControl()
            LoginManager.onLoggedIn()
            deliverResult(callback, true)
        }

        /**
         * The session fields stored by ActivateSessionCallback stay in place even though false is
         * reported.
         */
        override fun onError(error: String) {
            AppLogger.logError("SAPI", "Enterprise UserInfoRequest failed: $error")
            deliverResult(callback, false)
        }
    }

    fun activate(domain: String, redirectUrl: String, callback: ((Boolean) -> Unit)?) {
        // A blank redirect URL fails at once and activateSession is never called; the result still
        // goes through deliverResult.
        if (redirectUrl.isBlank()) {
            deliverResult(callback, false)
            return
        }
        EnterpriseLoginApi().activateSession(redirectUrl, ActivateSessionCallback(domain, callback))
    }

    private fun deliverResult(callback: ((Boolean) -> Unit)?, success: Boolean) {
        // A null callback is allowed. On the main thread the callback runs synchronously;
        // otherwise it is posted and runs later.
        if (callback == null) {
            return
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.invoke(success)
        } else {
            mainHandler.post { callback.invoke(success) }
        }
    }

    /**
     * 清除全部企业会话持久化字段。
     */
    fun clear() {
        // Resets every field this object writes, including tenantId and organizationName, which
        // applyAccount doesn't set. The list in EnterpriseAccountStore is left untouched.
        Diagnostics.reset()
        setSessionId("")
        setDomain("")
        setTenantName("")
        setTenantId("")
        setOrganizationName("")
        setIdentityUserId("")
        setUserId("")
    }

    /**
     * 获取显示标题：尝试拼装公司与组织名称
     */
    fun getDisplayTitle(): String {
        val tenantName = getTenantName()
        val orgName = getOrganizationName()

        // An organization name of "root" counts as no organization. E.g. tenant "T" with org "O"
        // gives "T · O", while org "root" or "" gives just "T".
        return if (orgName.length > 0 && orgName != "root") {
            "$tenantName · $orgName"
        } else {
            tenantName
        }
    }

    fun getDomain(): String = SharedPrefsStore.getInstance().getString(
        FILE_USER_LOGIC,
        KEY_ENTERPRISE_DOMAIN,
        "",
    ) ?: ""

    fun getIdentityUserId(): String = SharedPrefsStore.getInstance().getString(
        FILE_USER_LOGIC, KEY_ENTERPRISE_IDENTITY_USER_ID, ""
    ) ?: ""

    fun getOrganizationName(): String = SharedPrefsStore.getInstance().getString(
        FILE_USER_LOGIC,
        KEY_ENTERPRISE_ORGANIZATION_NAME,
        "",
    ) ?: ""

    fun getSessionId(): String = SharedPrefsStore.getInstance().getString(
        FILE_USER_LOGIC,
        KEY_ENTERPRISE_SESSION_ID,
        "",
    ) ?: ""

    fun getTenantId(): String = SharedPrefsStore.getInstance().getString(
        FILE_USER_LOGIC, KEY_ENTERPRISE_TENANT_ID, ""
    ) ?: ""

    fun getTenantName(): String = SharedPrefsStore.getInstance().getString(
        FILE_USER_LOGIC,
        KEY_ENTERPRISE_TENANT_NAME,
        "",
    ) ?: ""

    fun getUserId(): String = SharedPrefsStore.getInstance().getString(
        FILE_USER_LOGIC, KEY_ENTERPRISE_USER_ID, ""
    ) ?: ""

    /**
     * 是否已登录企业账号
     */
    fun isLoggedIn(): Boolean = getSessionId().length > 0

    /**
     * Leaves the stored enterprise fields untouched. It logs out the SAPI account manager, drops
     * WebView cookies and the auth token, then posts event 1179 with userLogout in the payload.
     */
    fun relogin(userLogout: Boolean) {
        SapiAccountManager.getInstance().logout()
        // removeAllCookies with a null callback runs asynchronously; flush then writes the cookie
        // store to storage.
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
        AuthTokenStore.clearToken()
        EventMessage.postPayload(
            mapOf("login_out_is_enterprise" to userLogout),
            1179
        )
    }

    /**
     * 应用所选证书，切换当前会话
     */
    fun applyAccount(entry: EnterpriseAccountStore.Entry) {
        // Copies the stored record into the session fields. userId is emptied, tenantId and
        // organizationName keep their current values, and neither expired nor lastUsedAt is
        // checked or updated.
        Diagnostics.reset()
        setUserId("")
        setSessionId(entry.sessionId)
        setDomain(entry.domain)
        setTenantName(entry.tenantName)
        setIdentityUserId(entry.identityUserId)
    }

    /**
     * A null result changes nothing. Null fields inside it are stored as empty strings,
     * overwriting earlier values.
     */
    fun saveUserInfo(result: UserInfoBean.Result?) {
        if (result == null) {
            return
        }
        setUserId(result.userId ?: "")
        setTenantName(result.tenantName ?: "")
        setTenantId(result.tenantId ?: "")
        setOrganizationName(result.organizationName ?: "")
    }

    /**
     * Each setter stores its value as-is, empty included; the getters turn a missing or null value
     * into an empty string.
     */
    fun setDomain(value: String) {
        SharedPrefsStore.getInstance().putString(
            FILE_USER_LOGIC,
            KEY_ENTERPRISE_DOMAIN,
            value,
        )
    }

    fun setIdentityUserId(value: String) {
        SharedPrefsStore.getInstance().putString(
            FILE_USER_LOGIC, KEY_ENTERPRISE_IDENTITY_USER_ID, value
        )
    }

    fun setOrganizationName(value: String) {
        SharedPrefsStore.getInstance().putString(
            FILE_USER_LOGIC,
            KEY_ENTERPRISE_ORGANIZATION_NAME,
            value,
        )
    }

    fun setSessionId(value: String) {
        SharedPrefsStore.getInstance().putString(
            FILE_USER_LOGIC,
            KEY_ENTERPRISE_SESSION_ID,
            value,
        )
    }

    fun setTenantId(value: String) {
        SharedPrefsStore.getInstance().putString(
            FILE_USER_LOGIC, KEY_ENTERPRISE_TENANT_ID, value
        )
    }

    fun setTenantName(value: String) {
        SharedPrefsStore.getInstance().putString(
            FILE_USER_LOGIC,
            KEY_ENTERPRISE_TENANT_NAME,
            value,
        )
    }

    fun setUserId(value: String) {
        SharedPrefsStore.getInstance().putString(
            FILE_USER_LOGIC, KEY_ENTERPRISE_USER_ID, value
        )
    }
}
