package com.baidu.dumate.conversation.ui.adapter

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.baidu.dumate.R
import com.baidu.dumate.activity.DuMateChatActivity
import com.baidu.dumate.activity.DuMateLoginGuideActivity
import com.baidu.dumate.bean.SessionCreateBean
import com.baidu.dumate.conversation.model.domain.Part
import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.request.DuMateApiClient
import com.baidu.dumate.request.Hosts
import com.baidu.dumate.store.SharedPrefsStore
import com.baidu.dumate.stub.server.BackendStub
import com.baidu.sapi2.PassportSDK
import com.baidu.sapi2.SapiAccount
import device.ClickThrottle
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import privacy.PrivacyState
import tool.render.ToolRegistry

/**
 * J09: the reveal of a streaming reply sent from the chat screen's input bar, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class ReplyRevealChatScreenTest {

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

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun recycler(view: View): RecyclerView? = view as? RecyclerView
        ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { recycler(g.getChildAt(it)) } }

    private fun shown(list: RecyclerView): String {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20_000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return texts(list).joinToString("\n")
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

    /** The login guide a signed-out send opens: its agreement ticked, web login on the sign-in stand-in. */
    private fun signIn(intent: Intent) {
        assertEquals(DuMateLoginGuideActivity::class.java.name, intent.component?.className)
        val controller = Robolectric.buildActivity(DuMateLoginGuideActivity::class.java, intent).setup()
        controller.get().findViewById<View>(R.id.agree_checkbox).performClick()
        controller.get().findViewById<View>(R.id.login).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        PassportSDK.getInstance().completeWebLogin(SapiAccount().apply {
            uid = "10003"; bduss = "render-bduss"; displayname = "Render User"; username = "render_user"
        })
        until("the login guide to close") { controller.get().isFinishing }
        controller.pause().stop().destroy()
    }

    private fun openChat(sessionId: String): DuMateChatActivity {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        DuMateChatActivity.startChatWithAttachments(app, sessionId = sessionId, sessionTitle = "Render")
        return Robolectric.buildActivity(DuMateChatActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    @Test(timeout = 60_000)
    fun streamingReplyIsRevealedAsItGrows() {
        val chat = openChat(createSession())
        val list = recycler(chat.window.decorView)!!
        stub.eventDelayMs = 150
        // The question goes out as the input bar sends it (signing in when asked); the stand-in streams its answer word by word.
        chat.findViewById<EditText>(R.id.etTaskInput).apply { requestFocus(); performClick(); setText("one two three four five six") }
        shadowOf(Looper.getMainLooper()).idle()
        chat.findViewById<View>(R.id.ivSend).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        shadowOf(chat).nextStartedActivity?.let { signIn(it) }
        val seen = mutableListOf<String>()
        until("the whole reply") {
            val t = shown(list)
            Regex("You said:[^\\n]*").find(t)?.value?.let { if (seen.lastOrNull() != it) seen += it }
            t.contains("You said: one two three four five six")
        }
        assertTrue("the reply showed partly before it was whole: $seen", seen.size > 1)
    }
}
