package com.baidu.dumate.conversation.delegate

import android.net.Uri
import android.view.View
import android.webkit.WebView
import androidx.core.view.allViews
import chat.ChatModeStore
import com.baidu.dumate.activity.DuMateChatActivity
import com.baidu.dumate.bridge.UrlValidator
import com.baidu.dumate.bridge.WebBridge
import com.baidu.dumate.conversation.ChatMode
import com.baidu.dumate.conversation.send.AskSource
import com.baidu.dumate.conversation.send.InputQuote
import com.baidu.dumate.conversation.ui.dialog.RunSameDialog
import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.stub.server.BackendStub
import com.baidu.dumate.stub.server.addRunSameShare
import com.baidu.dumate.util.WebResourceManager
import com.baidu.dumate.testsupport.BackendStandIn
import com.baidu.dumate.testsupport.launchChat
import com.baidu.dumate.testsupport.signedOutInstall
import com.baidu.dumate.testsupport.signInAtGuide
import com.baidu.dumate.testsupport.texts
import com.baidu.dumate.testsupport.until
import com.google.gson.JsonObject
import java.io.File
import java.util.concurrent.atomic.AtomicReference
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Chatting in the H5 chat page (ChatMode.WEBVIEW) through its bridge, and "run the same" started from the
 * page's runSame plugin, on the chat screen the launcher opens, against the backend stand-in.
 *
 * The stand-in serves pages over http on 127.0.0.1, which UrlValidator never trusts; calls that must run are made
 * once the WebView's current entry is an https page of a trusted host, as after the page navigated there.
 */
@RunWith(RobolectricTestRunner::class)
class H5ChatJobsTest {

    @get:Rule val backend = BackendStandIn()
    private val stub get() = backend.stub
    private lateinit var chat: DuMateChatActivity
    private lateinit var webView: WebView

    @Before
    fun setUp() {
        signedOutInstall()
        ChatModeStore.chatMode = ChatMode.WEBVIEW
        chat = launchChat().get()
        webView = chat.window.decorView.allViews.first { it is WebView && shadowOf(it).getJavascriptInterface("nativeBridge") != null } as WebView
    }

    @After
    fun tearDown() {
        ChatModeStore.chatMode = ChatMode.NATIVE
        LoginManager.logoutSilently()
    }

    private fun shows(root: View, text: String) = texts(root).any { it.contains(text) }

    /** The page at [pageUrl] posts [call] through its "nativeBridge"; returns once the callback for [callbackId] was run in the page. */
    private fun post(pageUrl: String, call: String, callbackId: String): String {
        shadowOf(webView).pushEntryToHistory(pageUrl)
        (shadowOf(webView).getJavascriptInterface("nativeBridge") as WebBridge.JsInterface).postMessage(call)
        until("the callback $callbackId", 15_000) { shadowOf(webView).lastEvaluatedJavascript?.contains("\"$callbackId\"") == true }
        return shadowOf(webView).lastEvaluatedJavascript
    }

    @Test(timeout = 60_000)
    fun h5PageSetsTheTitleAndSendsAPromptOnceSignedIn() {
        assertTrue(chat.activeDelegate is H5ChatDelegate)
        val page = shadowOf(webView).lastLoadedUrl
        assertTrue("the chat page comes from the stand-in: $page", page.startsWith(stub.origin + "/"))

        // The stand-in's own address is no trusted page: its calls are answered without running.
        val refused = post(page, """{"plugin":"navigation","method":"setTitle","params":{"title":"Trip plan"},"callbackId":"cb0"}""", "cb0")
        assertTrue(refused.contains("untrusted source"))
        assertFalse(shows(chat.window.decorView, "Trip plan"))

        val trusted = "https://assistant.example/chat"
        assertTrue(post(trusted, """{"plugin":"navigation","method":"setTitle","params":{"title":"Trip plan"},"callbackId":"cb1"}""", "cb1").contains("\"success\":true"))
        assertTrue(shows(chat.window.decorView, "Trip plan"))

        // Signed out, a send asks for sign-in first and sends nothing.
        val send = """{"plugin":"sendPrompt","method":"send","params":{"message":{"parts":[{"type":"text","text":"hello from h5"}]}},"callbackId":"%s"}"""
        assertTrue(post(trusted, send.format("cb2"), "cb2").contains("login_required"))
        assertTrue(stub.messages.values.all { it.isEmpty() })
        signInAtGuide(chat)

        assertTrue(post(trusted, send.format("cb3"), "cb3").contains("\"success\":true"))
        until("the prompt to reach the stand-in", 15_000) {
            stub.messages.values.any { m -> m.any { (it["parts"] as List<*>).any { p -> (p as Map<*, *>)["text"] == "hello from h5" } } }
        }
        assertTrue(post(trusted, """{"plugin":"sendPrompt","method":"drop","params":{},"callbackId":"cb4"}""", "cb4").contains("unknown_method"))
        assertTrue(post(trusted, """{"plugin":"nope","method":"x","params":{},"callbackId":"cb5"}""", "cb5").contains("unknown plugin: nope"))
    }

    @Test(timeout = 60_000)
    fun aQuestionSentWithAQuoteCarriesTheQuotedText() {
        LoginManager.startLogin(chat, "", "", null)
        signInAtGuide(chat)
        // The stand-in keeps only a prompt's text; the body as sent is taken here.
        val sent = AtomicReference<JsonObject>()
        stub.route("POST", "/session/{id}/prompt_async") { c -> sent.set(c.body); BackendStub.Reply(204, null) }
        (chat.activeDelegate as H5ChatDelegate).sendQuestion("explain this", emptyList(), emptyList(), emptyList(), emptyList(),
            emptyList(), emptyMap(), emptyList(), "", "", AskSource.active(), null, listOf(InputQuote("the quoted line")))
        until("the prompt to reach the stand-in", 15_000) { sent.get() != null }
        val quote = sent.get().getAsJsonArray("parts").map { it.asJsonObject }.firstOrNull { it.get("type").asString == "quote" }
        assertEquals("the quoted line", quote?.getAsJsonArray("quotes")?.single()?.asJsonObject?.get("text")?.asString)
    }

    @Test(timeout = 60_000)
    fun runSameFromThePageImportsTheSharedFilesAndStartsTheChat() {
        LoginManager.startLogin(chat, "", "", null)
        signInAtGuide(chat)
        stub.addRunSameShare("RUN1", "redo my report", "notes.txt", "figures.csv")
        val trusted = "https://assistant.example/chat"

        // An unknown code: the fetch fails, the page hears "fail", nothing opens.
        assertTrue(post(trusted, """{"plugin":"runSame","method":"run","params":{"shareCode":"NOPE"},"callbackId":"r0"}""", "r0").contains("\"status\":\"fail\""))
        assertTrue(ShadowToast.getTextOfLatestToast().toString().startsWith("拉取分享内容失败"))
        assertFalse(ShadowDialog.getLatestDialog()?.isShowing == true)

        assertTrue(post(trusted, """{"plugin":"runSame","method":"run","params":{"shareCode":" RUN1 "},"callbackId":"r1"}""", "r1").contains("\"status\":\"success\""))
        val dialog = ShadowDialog.getLatestDialog() as RunSameDialog
        assertTrue(shows(dialog.window!!.decorView, "notes.txt") && shows(dialog.window!!.decorView, "figures.csv"))
        // Once the files are downloaded and imported, the dialog closes on the chat started with the shared question.
        until("the run to start", 15_000) { !dialog.isShowing }
        val root = chat.window.decorView
        assertTrue(shows(root, "redo my report"))
        assertTrue(shows(root, "notes.txt") && shows(root, "figures.csv"))
    }

    @Test
    fun onlyHttpsPagesOfTrustedHostsAndTheLocalGuideMayCallTheBridge() {
        assertTrue(UrlValidator.isAllowedUrl("https://assistant.example/chat"))
        assertTrue(UrlValidator.isAllowedUrl("https://demo.apps-builder.example/app"))
        // An explicit port 80 passes with https; any other port, plain http, an IP or a look-alike host does not.
        assertTrue(UrlValidator.isAllowedUrl("https://assistant.example:80/"))
        assertFalse(UrlValidator.isAllowedUrl("https://assistant.example:8443/"))
        assertFalse(UrlValidator.isAllowedUrl("http://assistant.example/"))
        assertFalse(UrlValidator.isAllowedUrl("https://127.0.0.1/"))
        assertFalse(UrlValidator.isAllowedUrl("https://evilassistant.example/"))
        assertFalse(UrlValidator.isAllowedUrl("javascript:alert(1)"))
        // Rotation is locked only for the app's own pages, a narrower list than the bridge's.
        assertFalse(UrlValidator.isTrustedWebUrl("https://builder.example/"))
        assertTrue(UrlValidator.isTrustedWebUrl("https://assistant.example/"))

        val root = WebResourceManager.getInstance().getRootDirectory(chat)
        assertTrue(UrlValidator.isAllowedLocalFile(Uri.fromFile(File(root, "chat/newUserGuide.html"))))
        assertFalse(UrlValidator.isAllowedLocalFile(Uri.fromFile(File(root, "chat/other.html"))))
        assertFalse(UrlValidator.isAllowedLocalFile(Uri.parse("file://" + root.path + "/../newUserGuide.html")))
    }
}
