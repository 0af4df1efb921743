/*
 * Builds DuMateWebActivity from intents made three ways: by the open helper, by createIntent for a
 * page shipped with the app, and by buildIntent with a raw address. Robolectric then runs each
 * activity. The WebView shadow's last loaded URL shows what was actually loaded. post() sends a
 * JSON bridge message whose reply, together with the clipboard, shows whether the plugin ran. The
 * privacy policy served from the backend's origin is refused bridge calls, the local guide page
 * runs them, and a javascript: address is never loaded.
 */
package com.baidu.dumate.activity

import android.content.ClipboardManager
import android.content.Context
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.baidu.dumate.R
import com.baidu.dumate.request.RequestUrls
import com.baidu.dumate.testsupport.BackendStandIn
import com.baidu.dumate.testsupport.opener
import com.baidu.dumate.testsupport.post
import com.baidu.tzeditor.base.model.BaseApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * An in-app web page opened through the app's own entry forms.
 */
@RunWith(RobolectricTestRunner::class)
class DuMateWebActivityTest {

    /**
     * A JUnit rule, so each test gets its own backend; stub is read through a getter so it always
     * returns the current rule's stub.
     */
    @get:Rule val backend = BackendStandIn()
    private val stub get() = backend.stub

    @Before
    fun setUp() {
        // The application context static callers read, as the Application's start-up keeps it.
        BaseApplication.mContext = RuntimeEnvironment.getApplication()
    }

    @Test
    fun privacyPolicyOpensFromTheStandInAndItsBridgeCallsAreRefused() {
        // open() only starts the activity from the opener, so the intent is taken from the
        // opener's shadow and built separately.
        val opener = opener()
        DuMateWebActivity.open(opener, RequestUrls.privacyPolicyUrl(), "隐私政策")
        val intent = shadowOf(opener).nextStartedActivity
        val web = Robolectric.buildActivity(DuMateWebActivity::class.java, intent).setup().get()

        val webView = web.findViewById<WebView>(R.id.webView)
        // Both the exact URL and its origin are checked, so the policy page must come from the
        // backend rule's server.
        assertEquals(RequestUrls.privacyPolicyUrl(), shadowOf(webView).lastLoadedUrl)
        assertTrue(shadowOf(webView).lastLoadedUrl.startsWith(stub.origin + "/"))
        // The title argument passed to open() ends up as the toolbar text.
        assertEquals("隐私政策", web.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertTrue(web.findViewById<ImageView>(R.id.ivBack).drawable != null)

        // The stand-in's http address on 127.0.0.1 is no trusted page: the bridge answers without running the plugin.
        val reply = post(web, """{"plugin":"clipboard","method":"copy","params":{"text":"x"},"callbackId":"cb1"}""")
        // The !! fails the test if the bridge gave no reply at all. An empty clipboard afterwards
        // confirms the copy never ran.
        assertTrue(reply!!.contains("untrusted source"))
        val clipboard = web.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertFalse(clipboard.hasPrimaryClip())
    }

    @Test
    fun localGuidePageRunsBridgeCalls() {
        val opener = opener()
        // A page the app does not ship opens nothing.
        assertNull(DuMateWebActivity.createIntent(opener, "chat", "missing.html", false, false, false))
        val intent = DuMateWebActivity.createIntent(opener, "chat", "newUserGuide.html", false, false, false)!!
        val web = Robolectric.buildActivity(DuMateWebActivity::class.java, intent).setup().get()

        val reply = post(web, """{"plugin":"clipboard","method":"copy","params":{"text":"guide"},"callbackId":"cb2"}""")
        // The reply must report success, and the clipboard must hold exactly the text sent in
        // params.
        assertTrue(reply!!.contains("\"success\":true"))
        val clipboard = web.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("guide", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun aScriptAddressIsNotLoaded() {
        val intent = DuMateWebActivity.buildIntent(opener(), "javascript:alert(1)", "x")
        val web = Robolectric.buildActivity(DuMateWebActivity::class.java, intent).setup().get()
        // A null last-loaded URL means loadUrl was never called on the WebView, and the activity
        // finishes instead.
        assertNull(shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        assertTrue(web.isFinishing)
    }
}
