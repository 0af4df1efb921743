package com.baidu.dumate.conversation.ui.action

import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.chat.intent.IntentEvent
import app.chat.intent.ShareAction
import com.baidu.dumate.R
import com.baidu.dumate.activity.DuMateChatActivity
import com.baidu.dumate.bean.SessionCreateBean
import com.baidu.dumate.conversation.ui.dialog.DislikeFeedbackBottomSheet
import com.baidu.dumate.request.DuMateApiClient
import com.baidu.dumate.request.Hosts
import com.baidu.dumate.store.SharedPrefsStore
import com.baidu.dumate.stub.server.BackendStub
import com.baidu.dumate.stub.server.feedbacks
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import message2.LinkState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import privacy.PrivacyState

/**
 * J15 / J16 / J20: long-press copy, select and quote; rating a reply; sharing a conversation, on the chat screen
 * against the backend stand-in. The chat-screen methods wait in src/test/pending (MessageActionsChatScreenTest).
 */
@RunWith(RobolectricTestRunner::class)
class MessageActionsTest {

    private lateinit var stub: BackendStub
    private val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Before
    fun setUp() {
        SharedPrefsStore.getInstance().delete("app_user_logic", "first_use")
        PrivacyState.acceptPrivacy()
        stub = BackendStub().start()
        Hosts.origin = stub.origin
    }

    @After
    fun tearDown() {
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

    private fun <T : View> find(view: View, type: Class<T>, test: (T) -> Boolean): T? = when {
        type.isInstance(view) && view.isShown && test(type.cast(view)!!) -> type.cast(view)
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), type, test) }
        else -> null
    }

    /** Clicks the item of a popup or sheet whose label reads [label]: the clickable view holding it. */
    private fun click(root: View, label: String) {
        val item = find(root, View::class.java) { v ->
            v.hasOnClickListeners() && find(v, TextView::class.java) { it.text.toString() == label } != null
        }
        item!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The root views of every window shown (activity, dialogs and popups), newest last. */
    @Suppress("UNCHECKED_CAST")
    private fun windows(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }.get(global.getMethod("getInstance").invoke(null))
        return (views as List<View>).toList().asReversed()
    }

    private fun popupShows(label: String): Boolean = windows().any { w -> find(w, TextView::class.java) { it.text.toString() == label } != null }

    private fun clickPopup(label: String) = click(windows().first { w -> find(w, TextView::class.java) { it.text.toString() == label } != null }, label)

    /** A session whose history holds one finished turn per question; each reply ran a step, so it can be rated. */
    private fun sessionWith(vararg turns: Pair<String, String>): String {
        val id = runBlocking {
            DuMateApiClient.postWithRetryDefault("/session", "SessionCreate", emptyMap<String, String>(), SessionCreateBean::class.java).body!!.id
        }
        turns.forEachIndexed { i, (question, answer) ->
            fun msg(mid: String, role: String, parts: List<Map<String, Any?>>) = mutableMapOf<String, Any?>(
                "info" to mutableMapOf<String, Any?>("id" to mid, "sessionID" to id, "role" to role, "requestID" to "r$i",
                    "finish" to "stop", "time" to mutableMapOf<String, Any?>("created" to i * 10L + 1, "completed" to i * 10L + 2)),
                "parts" to parts.mapIndexed { j, p -> p + mapOf("id" to "prt_${mid}_$j", "sessionID" to id, "messageID" to mid) },
            )
            stub.messages.getValue(id) += msg("msg_${2 * i + 1}", "user", listOf(mapOf("type" to "text", "text" to question)))
            stub.messages.getValue(id) += msg("msg_${2 * i + 2}", "assistant", listOf(
                mapOf("type" to "tool", "tool" to "bash", "callID" to "c$i", "state" to mapOf("status" to "completed", "input" to mapOf("command" to "date"))),
                mapOf("type" to "text", "text" to answer),
            ))
        }
        return id
    }

    private fun openChat(sessionId: String): Pair<DuMateChatActivity, RecyclerView> {
        DuMateChatActivity.startChatWithAttachments(app, sessionId = sessionId, sessionTitle = "Actions")
        val chat = Robolectric.buildActivity(DuMateChatActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        return chat to find(chat.window.decorView, RecyclerView::class.java) { true }!!
    }

    @Test
    fun menuAndSentenceRules() {
        assertEquals(listOf(MenuAction.COPY, MenuAction.SELECT_TEXT, MenuAction.EDIT), MenuActionProvider.getMenuActions(MessageArea.QUERY, true))
        // A reply still being written can only be copied.
        assertEquals(listOf(MenuAction.COPY), MenuActionProvider.getMenuActions(MessageArea.ANSWER_TEXT, true))
        assertEquals(listOf(MenuAction.COPY, MenuAction.QUOTE, MenuAction.SELECT_TEXT, MenuAction.SHARE), MenuActionProvider.getMenuActions(MessageArea.TABLE, false))

        // The sentence keeps its closing mark and drops the blanks around it; blank text holds no sentence.
        assertEquals(SentenceSplitter.Range(5, 9), SentenceSplitter.findSentenceRange("第一句。 第二句！\n", 6))
        assertEquals(SentenceSplitter.Range(0, 3), SentenceSplitter.findSentenceRange("end", 99))
        assertNull(SentenceSplitter.findSentenceRange("\n\n", 0))
        assertNull(SentenceSplitter.findSentenceRange("", 0))
    }
}
