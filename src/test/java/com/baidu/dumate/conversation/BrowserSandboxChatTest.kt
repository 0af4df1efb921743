package com.baidu.dumate.conversation

import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import androidx.core.view.allViews
import androidx.lifecycle.ViewModelProvider
import com.baidu.dumate.R
import com.baidu.dumate.activity.DuMateChatActivity
import com.baidu.dumate.activity.DuMateWebActivity
import com.baidu.dumate.bridge.WebBridge
import com.baidu.dumate.conversation.ui.ChatViewModel
import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.testsupport.BackendStandIn
import com.baidu.dumate.testsupport.chatOn
import com.baidu.dumate.testsupport.launchChat
import com.baidu.dumate.testsupport.send
import com.baidu.dumate.testsupport.signIn
import com.baidu.dumate.testsupport.signedOutInstall
import com.baidu.dumate.testsupport.texts
import com.baidu.dumate.testsupport.until
import com.baidu.dumate.widget.dialog.HalfSheetDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The cloud browser the agent opens during a reply (browser_sandbox.replied) shows above the chat screen's
 * input, connects its noVNC page, opens in a half sheet to watch and from there is taken over full screen.
 */
@RunWith(RobolectricTestRunner::class)
class BrowserSandboxChatTest {

    @get:Rule val backend = BackendStandIn()
    private val stub get() = backend.stub
    private lateinit var chat: DuMateChatActivity
    private lateinit var vm: ChatViewModel
    private val preview get() = chat.inputView.browserSandboxPreviewView

    @Before
    fun setUp() {
        signedOutInstall()
        signIn()
        chat = launchChat().get()
        vm = ViewModelProvider(chat)[ChatViewModel::class.java]
    }

    @After
    fun tearDown() {
        LoginManager.logoutSilently()
    }

    private fun ask(text: String) {
        send(chat, text)
        // The turn ends after its text: until then the send button is the stop button.
        until("the reply", 15_000) { texts(chat.window.decorView).any { it.contains("You said: $text") } && !vm.sessionState.value.isBusy }
    }

    private fun webView(root: View) = root.allViews.filterIsInstance<WebView>().single()

    /** What the noVNC page's script reports through its bridge. */
    private fun page(web: WebView, json: String) {
        val bridge = shadowOf(web).getJavascriptInterface("DumateVncBridge")
        bridge.javaClass.getMethod("onStatus", String::class.java).apply { isAccessible = true }.invoke(bridge, json)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test(timeout = 60_000)
    fun theAgentsCloudBrowserShowsAboveTheInputIsWatchedInAHalfSheetAndTakenOver() {
        stub.browserSandbox = mapOf("vncUrl" to "https://vnc.sandbox.example:8443/vnc.html?token=t", "accessToken" to "s3cret", "sandboxId" to "sbx-1")
        ask("find flights to Hangzhou")
        val sessionId = vm.sessionState.value.session!!.id
        until("the preview") { preview.visibility == View.VISIBLE }

        // Its noVNC page loads from the asset host; when ready it is told the agent's websocket and password.
        val web = webView(preview)
        until("the noVNC page") { shadowOf(web).lastLoadedUrl == "https://appassets.androidplatform.net/assets/vnc-preview/novnc_index.html" }
        page(web, """{"status":"ready"}""")
        val command = shadowOf(web).lastEvaluatedJavascript
        assertTrue(command, command.contains("wss:\\/\\/vnc.sandbox.example:8443\\/websockify") && command.contains("\"password\":\"s3cret\""))
        // A tap before the page connects does nothing.
        preview.performClick()
        assertFalse(ShadowDialog.getLatestDialog() is HalfSheetDialog)
        page(web, """{"status":"connected"}""")
        assertEquals(View.GONE, preview.findViewById<View>(R.id.browser_sandbox_preview_loading).visibility)

        // A tap opens the sandbox page in a half sheet, to watch.
        preview.performClick()
        val sheet = ShadowDialog.getLatestDialog() as HalfSheetDialog
        assertTrue(sheet.isShowing)
        val sheetWeb = sheet.findViewById<WebView>(R.id.dumateWebviewDialogWebView)
        val watch = Uri.parse(shadowOf(sheetWeb).lastLoadedUrl)
        assertEquals("/dumate_mobile/halfScreenSandbox", watch.path)
        assertEquals("wss://vnc.sandbox.example:8443/websockify", watch.getQueryParameter("ws"))
        assertEquals("s3cret", watch.getQueryParameter("password"))
        assertEquals(sessionId, watch.getQueryParameter("sessionId"))
        assertEquals("sbx-1", watch.getQueryParameter("sandboxId"))
        assertNull(watch.getQueryParameter("activeTakeover"))

        // The page's take-over button opens the full sandbox page. The stand-in serves the page on 127.0.0.1, whose
        // bridge calls the app refuses (no IP hosts), so the page stands as loaded from a host the app trusts.
        shadowOf(sheetWeb).pushEntryToHistory("https://assistant.example" + watch.encodedPath + "?" + watch.encodedQuery)
        val takeOver = "https://assistant.example/dumate_mobile/sandbox?ws=x&activeTakeover=1"
        (shadowOf(sheetWeb).getJavascriptInterface("nativeBridge") as WebBridge.JsInterface)
            .postMessage("""{"plugin":"webview","method":"open","params":{"url":"$takeOver"},"callbackId":"cb1"}""")
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(sheet.isShowing)
        val opened = shadowOf(chat).nextStartedActivity
        assertEquals(DuMateWebActivity::class.java.name, opened.component?.className)
        assertEquals(takeOver, opened.getStringExtra("url"))

        // The session opened again while its cloud browser runs shows the preview from the start.
        val reopened = chatOn(sessionId).get()
        until("the reopened session's preview") { reopened.inputView.browserSandboxPreviewView.visibility == View.VISIBLE }
    }

    @Test(timeout = 60_000)
    fun aCloudBrowserWithoutAnAddressShowsNoPreviewAndADroppedOneIsPutAway() {
        // The sandbox's address has no host: no websocket address can be made of it.
        stub.browserSandbox = mapOf("vncUrl" to "sandbox-without-host", "accessToken" to "s3cret", "sandboxId" to "sbx-1")
        ask("open the booking site")
        assertNull(vm.sessionState.value.browserSandboxPreview)
        assertEquals(View.GONE, preview.visibility)
        assertTrue(preview.allViews.none { it is WebView })

        stub.browserSandbox = mapOf("vncUrl" to "http://vnc.sandbox.example", "accessToken" to null, "sandboxId" to "sbx-2")
        ask("try the booking site again")
        until("the preview") { preview.visibility == View.VISIBLE }
        val web = webView(preview)
        until("the noVNC page") { shadowOf(web).lastLoadedUrl != null }
        page(web, """{"status":"ready"}""")
        page(web, """{"status":"connected"}""")
        // The sandbox closes its end: the preview is put away.
        page(web, """{"status":"disconnected","reason":"server_closed"}""")
        assertEquals(View.GONE, preview.visibility)
    }
}
