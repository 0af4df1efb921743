package com.baidu.dumate

import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.baidu.dumate.scheme.SchemeService
import com.baidu.dumate.store.SharedPrefsStore
import com.baidu.tzeditor.base.model.BaseApplication
import com.baidu.dumate.testsupport.until
import net.AppComponent
import net.NetBootstrap
import net.NetClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import privacy.PrivacyState
import useragent.UserAgentProvider

/**
 * The application the manifest names starts with what its onCreate sets up.
 */
@RunWith(RobolectricTestRunner::class)
class DuMateApplicationTest {

    private val app: DuMateApplication get() = ApplicationProvider.getApplicationContext()

    /** A fresh install: the store keeps its files across tests, so an agreement given by an earlier one is taken back. */
    @Before
    fun setUp() = SharedPrefsStore.getInstance().delete("app_user_logic", "first_use")

    @Test
    fun startUpSetsUpWhatTheAppRestsOn() {
        assertSame(app, DuMateApplication.getApplicationInstance())
        assertSame(app, BaseApplication.getContext())
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() is crash.UncaughtExceptionHandler)
        assertTrue(SchemeService.canHandle(Uri.parse("dumate://chat/open?sessionId=s1")))
        assertTrue(SchemeService.canHandle(Uri.parse("dumate:///webview/open")))
        assertFalse(SchemeService.canHandle(Uri.parse("dumate://nowhere/open")))
        assertEquals(8, AppComponent.getInstance().okHttpClient.dispatcher.maxRequestsPerHost)
        // The network watch that drops the shared client's idle connections on a network change is started (once
        // per process: an earlier test's application may have started it in this JVM).
        val started = NetBootstrap::class.java.getDeclaredField("started").apply { isAccessible = true }
        until("the network watch") { started.getBoolean(NetBootstrap) }
    }

    @Test
    fun requestHeadersWaitForThePrivacyAgreement() {
        val before = NetClient.config
        app.setupHttpHeaders()
        assertSame(before, NetClient.config)

        PrivacyState.acceptPrivacy()
        app.setupHttpHeaders()
        assertEquals(UserAgentProvider.getUserAgent(), NetClient.config!!.headers["User-Agent"])
    }
}
