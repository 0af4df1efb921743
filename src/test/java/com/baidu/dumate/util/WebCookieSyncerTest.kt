/*
 * Checks that syncing cookies into a new WebView leaves a BAIDUCUID cookie readable from the
 * shared CookieManager for .portal.example.
 */
package com.baidu.dumate.util

import android.webkit.CookieManager
import android.webkit.WebView
import com.baidu.tzeditor.base.model.BaseApplication
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The cookies a page's WebView is given before its first request. */
@RunWith(RobolectricTestRunner::class)
class WebCookieSyncerTest {

    @Test
    fun thePageGetsTheDeviceIdCookie() {
        val context = RuntimeEnvironment.getApplication()
        // The sync code may read BaseApplication.mContext, so it is set to the test application
        // before syncCookies runs.
        BaseApplication.mContext = context
        WebCookieSyncer.syncCookies(context, WebView(context))
        // getCookie gives null when the domain has no cookies, and orEmpty turns that into an
        // empty string so the assertion fails cleanly.
        val cookies = CookieManager.getInstance().getCookie(".portal.example").orEmpty()
        assertTrue(cookies, cookies.contains("BAIDUCUID="))
    }
}
