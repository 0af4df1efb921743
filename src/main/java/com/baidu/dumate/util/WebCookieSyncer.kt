/*
 * Copies the app's identity into the shared WebView CookieManager: the device CUID, BDUSS and
 * every login cookie go to the portal domain, the enterprise session id goes to the enterprise
 * domain when present, and a preview flag is added last. Nothing happens without a WebView.
 */
package com.baidu.dumate.util

import android.content.Context
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebView
import com.baidu.dumate.DuMateApplication
import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.login.enterprise.EnterpriseSession
import com.baidu.dumate.store.SharedPrefsStore
import device.DeviceInfo

object WebCookieSyncer {

    fun syncCookies(context: Context, webView: WebView?) {
        if (webView == null) return
        val cuid = DeviceInfo.getCuid(DuMateApplication.getApplicationContext())
        CookieSyncManager.createInstance(context)
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        // Session cookies are cleared before the device id, BDUSS and the login cookie map are
        // written again.
        cookieManager.removeSessionCookies(null)
        cookieManager.setCookie(".portal.example", "BAIDUCUID=$cuid; domain=.portal.example; path=/")
        val bduss = LoginManager.getBduss()
        cookieManager.setCookie(".portal.example", "BDUSS=$bduss; domain=.portal.example; path=/")
        for ((key, value) in LoginManager.getCookieMap()) {
            cookieManager.setCookie(".portal.example", "$key=$value; domain=.portal.example; path=/")
        }
        val sessionId = EnterpriseSession.getSessionId()
        // With an empty id no enterprise cookie is written.
        if (sessionId.isNotEmpty()) {
            cookieManager.setCookie(".enterprise.example", "dumate_enterprise_sessionid=$sessionId; domain=.enterprise.example; path=/")
        }
        val cookieValue = SharedPrefsStore.getInstance().getBoolean(null, "cookie", false)
        // A false preference still writes the cookie, with an empty value.
        val cookieStr = "pandora_preview=${if (cookieValue) "1" else ""}; domain=.portal.example; path=/"
        cookieManager.setCookie(".portal.example", cookieStr)
        // Lets this WebView send and keep cookies for third-party domains.
        cookieManager.setAcceptThirdPartyCookies(webView, true)
        // Flush writes the cookie store to persistent storage.
        cookieManager.flush()
    }
}
