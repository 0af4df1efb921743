package com.baidu.dumate.conversation.ui.adapter

import android.os.Looper
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.allViews
import androidx.recyclerview.widget.RecyclerView
import com.baidu.dumate.R
import com.baidu.dumate.conversation.data.WorkspaceStore
import com.baidu.dumate.conversation.model.domain.Part
import com.baidu.dumate.conversation.ui.dialog.ExecutionDetailBottomSheet
import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.request.AuthTokenStore
import com.baidu.dumate.testsupport.BackendStandIn
import com.baidu.dumate.testsupport.chatOn
import com.baidu.dumate.testsupport.createSession
import com.baidu.dumate.testsupport.laidOut
import com.baidu.dumate.testsupport.send
import com.baidu.dumate.testsupport.signIn
import com.baidu.dumate.testsupport.signedOutInstall
import com.baidu.dumate.testsupport.signInAtGuide
import com.baidu.dumate.testsupport.texts
import com.baidu.dumate.testsupport.textViews
import com.baidu.dumate.testsupport.until
import java.time.Duration
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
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

/**
 * A reply as the chat screen renders it (markdown, table, code, formula, tool steps) and the reveal of a
 * streaming reply, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class ReplyRenderChatScreenTest {

    @get:Rule val backend = BackendStandIn()
    private val stub get() = backend.stub

    @Before
    fun setUp() {
        signedOutInstall()
    }

    @After
    fun tearDown() {
        LoginManager.logoutSilently()
    }

    private fun recycler(view: View): RecyclerView = view.allViews.filterIsInstance<RecyclerView>().first()

    private fun shown(list: RecyclerView): String = texts(laidOut(list, height = 20_000, atMost = true)).joinToString("\n")

    /** A finished turn in the stand-in's history: the question, then the reply's parts. */
    private fun storeTurn(sessionId: String, question: String, vararg parts: Map<String, Any?>, finish: String = "stop") {
        fun msg(id: String, role: String, p: List<Map<String, Any?>>) = mutableMapOf<String, Any?>(
            "info" to mutableMapOf<String, Any?>(
                "id" to id, "sessionID" to sessionId, "role" to role, "requestID" to "r1", "finish" to finish,
                "time" to mutableMapOf<String, Any?>("created" to 1L, "completed" to 2L),
            ),
            "parts" to p.map { it + mapOf("sessionID" to sessionId, "messageID" to id) },
        )
        stub.messages.getValue(sessionId) += msg("msg_1", "user", listOf(mapOf("id" to "prt_1", "type" to "text", "text" to question)))
        stub.messages.getValue(sessionId) += msg("msg_2", "assistant", parts.toList())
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
        val chat = chatOn(id, "Render").get()
        val list = recycler(chat.window.decorView)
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

    private fun bash(id: String, command: String, description: String) = mapOf("id" to id, "type" to "tool", "tool" to "bash", "callID" to "c$id",
        "state" to mapOf("status" to "completed", "input" to mapOf("command" to command, "description" to description), "metadata" to mapOf("exit" to 0)))

    /** A reply that ended in an error shows the footer's continue button; it sends "继续" and the reply streams in. */
    @Test(timeout = 30_000)
    fun continueOnAFailedReplySendsContinue() {
        val id = createSession()
        storeTurn(id, "write a story", mapOf("id" to "prt_2", "type" to "text", "text" to "Once upon a time"), finish = "error")
        val chat = chatOn(id, "Render").get()
        val list = recycler(chat.window.decorView)
        val button = { list.findViewById<View>(R.id.btnContinue) }
        until("the continue button") { shown(list).contains("Once upon a time") && button()?.isShown == true }
        // It reads 继续 and leaves the moment entry, the row's last control, on the row.
        val moment = list.findViewById<View>(R.id.btnRefresh)
        assertTrue((button() as TextView).text.toString() == "继续" && moment.isShown && moment.right <= (moment.parent as View).width)
        // The event stream (opened by the send) connects only once the reply went out: its token is held back till then.
        stub.holdToken = true
        button().performClick()
        until("the stand-in's reply") { stub.messages.getValue(id).any { (it["info"] as Map<*, *>)["finish"] == "stop" } }
        stub.holdToken = false
        until("the continued reply") { shown(list).contains("You said: 继续") }
        val sent = stub.messages.getValue(id).filter { (it["info"] as Map<*, *>)["role"] == "user" }.last()
        assertEquals("继续", ((sent["parts"] as List<*>).single() as Map<*, *>)["text"])
        // The continued reply finished: no continue button any more.
        until("the continue button to go") { shown(list); button()?.isShown != true }
    }

    /** Signed in, on a session's chat screen with a connected event stream: a slowly streamed reply has begun. */
    private fun replyStreaming(): Triple<String, RecyclerView, WorkspaceStore> {
        signIn()
        val id = createSession()
        val chat = chatOn(id, "Render").get()
        val list = recycler(chat.window.decorView)
        val workspace = WorkspaceStore.getCurrentStore()!!
        until("the event stream") { workspace.state.value.connectionStatus == WorkspaceStore.ConnectionStatus.CONNECTED }
        stub.eventDelayMs = 300
        send(chat, "one two three four five six")
        until("the reply to start") { shown(list).contains("You said:") }
        return Triple(id, list, workspace)
    }

    /** A reply streamed while a login session's end replaces the event stream shows once the new stream connects. */
    @Test(timeout = 30_000)
    fun replyStreamedWhileTheEventStreamIsReplacedShows() {
        val (id, list, workspace) = replyStreaming()
        // The new stream connects only once the reply went out: the token it waits for is held back till then.
        stub.holdToken = true
        AuthTokenStore.clearToken()
        workspace.onAuthChanged(sessionEnded = true)
        until("the stand-in's reply") { stub.messages.getValue(id).any { (it["info"] as Map<*, *>)["finish"] == "stop" } }
        stub.holdToken = false
        until("the whole reply") { shown(list).contains("You said: one two three four five six") }
    }

    /** A reply that finishes streaming while the session's history is being fetched stays whole once the history arrives. */
    @Test(timeout = 30_000)
    fun replyFinishedWhileTheHistoryIsFetchedStaysWhole() {
        val (id, list, workspace) = replyStreaming()
        // The history asked for now is the reply as far as it went, answered only once the whole reply streamed in.
        val hold = AtomicBoolean(true)
        stub.route("GET", "/session/messages") { stub.ok(mapOf("messages" to stub.messages.getValue(id).toList())).also { while (hold.get()) Thread.sleep(10) } }
        val retry = thread { runBlocking { workspace.retryActiveSession() } }
        until("the whole reply") { shown(list).contains("You said: one two three four five six") }
        hold.set(false)
        retry.join()
        val texts = workspace.activeStore!!.state.value.messages.flatMap { it.parts }.filterIsInstance<Part.TextPart>().map { it.text }
        assertTrue(texts.toString(), "You said: one two three four five six" in texts)
    }

    /** Tapping a reply's step opens the execution-detail sheet with the reply's steps; a step opens its detail. */
    @Test(timeout = 30_000)
    fun tappingAReplyStepOpensTheExecutionDetailSheet() {
        val id = createSession()
        storeTurn(id, "look around", mapOf("id" to "prt_1r", "type" to "reasoning", "text" to "Check the  folder first.\nThen list it."),
            bash("prt_2", "ls -la", "List files"), bash("prt_3", "pwd", "Show folder"),
            mapOf("id" to "prt_4", "type" to "text", "text" to "Two files here."))
        val chat = chatOn(id, "Render").get()
        val list = recycler(chat.window.decorView)
        until("the reply's steps") { shown(list).contains("Two files here.") }
        textViews(list).first { it.text.toString() == "创建bash脚本" }.performClick()
        val sheet = { chat.supportFragmentManager.findFragmentByTag("execution_detail") as? ExecutionDetailBottomSheet }
        val timeline = { sheet()?.view?.findViewById<RecyclerView>(R.id.timelineRecyclerView) }
        // The reasoning, two steps and the done row; the first three fill the collapsed sheet.
        until("the sheet's timeline") { timeline()?.let { it.adapter!!.itemCount == 4 && it.childCount >= 3 } == true }
        val title = sheet()!!.requireView().findViewById<TextView>(R.id.tvTitle)
        assertEquals("执行详情", title.text.toString())
        fun texts(v: View): List<String> = (v as? TextView)?.let { listOf(it.text.toString()) }
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { texts(g.getChildAt(it)) } }.orEmpty()
        val steps = texts(timeline()!!)
        assertTrue(steps.toString(), steps.containsAll(listOf("Check the folder first.", "List files", "Show folder")))
        // A step of the timeline opens its detail; back returns to the list.
        (0 until timeline()!!.childCount).map { timeline()!!.getChildAt(it) }.first { "List files" in texts(it) }.performClick()
        until("the step's detail") { title.text.toString() != "执行详情" }
        assertEquals("命令", title.text.toString())
        assertTrue(textViews(sheet()!!.requireView()).any { it.text.toString() == "ls -la" })
        sheet()!!.requireView().findViewById<View>(R.id.btnBack).performClick()
        until("the timeline again") { title.text.toString() == "执行详情" }
        assertFalse(sheet()!!.requireView().findViewById<View>(R.id.detailContainer).isShown)
    }

    @Test(timeout = 60_000)
    fun streamingReplyIsRevealedAsItGrows() {
        val chat = chatOn(createSession(), "Render").get()
        val list = recycler(chat.window.decorView)
        stub.eventDelayMs = 150
        // The question goes out as the input bar sends it (signing in when asked); the stand-in streams its answer word by word.
        send(chat, "one two three four five six")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        if (shadowOf(chat).peekNextStartedActivity() != null) signInAtGuide(chat)
        val seen = mutableListOf<String>()
        until("the whole reply") {
            val t = shown(list)
            Regex("You said:[^\\n]*").find(t)?.value?.let { if (seen.lastOrNull() != it) seen += it }
            t.contains("You said: one two three four five six")
        }
        assertTrue("the reply showed partly before it was whole: $seen", seen.size > 1)
    }
}
