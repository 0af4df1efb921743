package com.baidu.dumate.conversation.ui.adapter

import android.os.Looper
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.baidu.dumate.R
import com.baidu.dumate.activity.DuMateChatActivity
import com.baidu.dumate.bean.SessionCreateBean
import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.request.DuMateApiClient
import com.baidu.dumate.request.Hosts
import com.baidu.dumate.store.SharedPrefsStore
import com.baidu.dumate.stub.server.BackendStub
import device.ClickThrottle
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import privacy.PrivacyState

/**
 * J09: a reply as the chat screen renders it (markdown, table, code, formula, tool steps) and the reveal of a
 * streaming reply, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class ReplyRenderChatScreenTest {

    private lateinit var stub: BackendStub

    @Before
    fun setUp() {
        SharedPrefsStore.getInstance().delete("app_user_logic", "first_use")
        LoginManager.logoutSilently()
        ClickThrottle::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
        PrivacyState.acceptPrivacy()
        stub = BackendStub().start()
        Hosts.origin = stub.origin
    }

    @After
    fun tearDown() {
        LoginManager.logoutSilently()
        Hosts.origin = null
        stub.stop()
    }

    private fun until(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }
    }

    private fun textViews(view: View): List<TextView> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { textViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun recycler(view: View): RecyclerView? = view as? RecyclerView
        ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { recycler(g.getChildAt(it)) } }

    private fun shown(list: RecyclerView): String {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20_000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return textViews(list).joinToString("\n") { it.text }
    }

    private fun createSession(): String = runBlocking {
        DuMateApiClient.postWithRetryDefault("/session", "SessionCreate", emptyMap<String, String>(), SessionCreateBean::class.java).body!!.id
    }

    /** A finished turn in the stand-in's history: the question, then the reply's parts. */
    private fun storeTurn(sessionId: String, question: String, vararg parts: Map<String, Any?>) {
        fun msg(id: String, role: String, p: List<Map<String, Any?>>) = mutableMapOf<String, Any?>(
            "info" to mutableMapOf<String, Any?>(
                "id" to id, "sessionID" to sessionId, "role" to role, "requestID" to "r1", "finish" to "stop",
                "time" to mutableMapOf<String, Any?>("created" to 1L, "completed" to 2L),
            ),
            "parts" to p.map { it + mapOf("sessionID" to sessionId, "messageID" to id) },
        )
        stub.messages.getValue(sessionId) += msg("msg_1", "user", listOf(mapOf("id" to "prt_1", "type" to "text", "text" to question)))
        stub.messages.getValue(sessionId) += msg("msg_2", "assistant", parts.toList())
    }

    private fun openChat(sessionId: String): DuMateChatActivity {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        DuMateChatActivity.startChatWithAttachments(app, sessionId = sessionId, sessionTitle = "Render")
        return Robolectric.buildActivity(DuMateChatActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    @Test(timeout = 30_000)
    fun historyReplyShowsMarkdownTableCodeFormulaAndToolSteps() {
        val id = createSession()
        storeTurn(
            id, "list and sum",
            mapOf("id" to "prt_2", "type" to "tool", "tool" to "bash", "callID" to "c1",
                "state" to mapOf("status" to "completed", "input" to mapOf("command" to "ls -la"), "metadata" to mapOf("exit" to 0))),
            mapOf("id" to "prt_3", "type" to "text",
                "text" to "# Files\n\n| Name | Size |\n|---|---|\n| a.txt | 3 |\n\n```kotlin\nval total = 3\n```\n\nSo \$x^2\$ holds."),
        )
        val chat = openChat(id)
        val list = recycler(chat.window.decorView)!!
        until("the reply to render") { shown(list).contains("a.txt | 3") }

        val text = shown(list)
        assertTrue(text.contains("list and sum"))
        assertTrue(text.contains("Name | Size"))
        assertTrue(text.contains("val total = 3"))
        // The bash step: its label, then its own card with the command.
        assertTrue(text.contains("创建bash脚本"))
        assertTrue(text.contains("ls -la"))
        assertTrue(!text.contains("| --- |") && !text.contains("```"))
        // The heading is set large, the code highlighted and the formula drawn as an image in its line.
        fun spans(line: String): List<Any> = (textViews(list).first { it.text.toString() == line }.text as Spanned).let { it.getSpans(0, it.length, Any::class.java).toList() }
        assertTrue(spans("Files").any { it is AbsoluteSizeSpan })
        assertTrue(spans("val total = 3").any { it is ForegroundColorSpan })
        assertTrue(spans("So x^2 holds.").any { it is ImageSpan })
    }
}
