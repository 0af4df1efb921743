package com.baidu.dumate.activity

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import chat.ChatModeStore
import com.baidu.dumate.R
import com.baidu.dumate.bean.SessionCreateBean
import com.baidu.dumate.conversation.ChatMode
import com.baidu.dumate.conversation.delegate.H5ChatDelegate
import com.baidu.dumate.conversation.delegate.NativeChatDelegate
import com.baidu.dumate.request.DuMateApiClient
import com.baidu.dumate.request.Hosts
import com.baidu.dumate.request.SessionUpdateRequest
import com.baidu.dumate.store.SharedPrefsStore
import com.baidu.dumate.stub.server.BackendStub
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import privacy.PrivacyState
import java.time.Duration

/**
 * J07: the chat screen as the launcher opens it: its delegate chosen by ChatModeStore, sessions opened from its
 * intent and from dumate:// links, behind the privacy gate of a first run.
 */
@RunWith(RobolectricTestRunner::class)
class DuMateChatActivityTest {

    private lateinit var stub: BackendStub

    @Before
    fun setUp() {
        // A fresh install: the store keeps its files across tests, so an agreement given by an earlier one is taken back.
        SharedPrefsStore.getInstance().delete("app_user_logic", "first_use")
        stub = BackendStub().start()
        Hosts.origin = stub.origin
    }

    @After
    fun tearDown() {
        ChatModeStore.chatMode = ChatMode.NATIVE
        Hosts.origin = null
        stub.stop()
    }

    private fun idleUntil(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }
    }

    private fun shows(view: View, text: String): Boolean = when (view) {
        is TextView -> view.isShown && view.text.toString() == text
        is ViewGroup -> (0 until view.childCount).any { shows(view.getChildAt(it), text) }
        else -> false
    }

    private fun launch(intent: Intent? = null): ActivityController<DuMateChatActivity> {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        val start = intent ?: app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return Robolectric.buildActivity(DuMateChatActivity::class.java, start).setup()
    }

    /** A session on the stand-in, named as the user renamed it. */
    private fun createSession(): String = runBlocking {
        val id = DuMateApiClient.postWithRetryDefault("/session", "SessionCreate", emptyMap<String, String>(), SessionCreateBean::class.java)
            .body!!.id
        SessionUpdateRequest().updateTitle(id, "Trip plan")
        id
    }

    @Test
    fun launcherOpensTheNativeChatAndTheSessionItsIntentNames() {
        PrivacyState.acceptPrivacy()
        val home = launch().get()
        assertTrue(home.activeDelegate is NativeChatDelegate)
        assertTrue(shows(home.window.decorView, home.getString(R.string.chat_new_title)))
        assertNull(ShadowDialog.getLatestDialog()?.takeIf { it.isShowing })

        // The intent the app sends to open a session from outside the chat screen (a new task).
        val id = createSession()
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        DuMateChatActivity.startChatWithAttachments(app, sessionId = id, sessionTitle = "Trip plan")
        val chat = launch(shadowOf(app).nextStartedActivity).get()
        idleUntil("the session to load") { chat.activeDelegate.sessionId == id }
        assertTrue(shows(chat.window.decorView, "Trip plan"))
    }

    @Test
    fun webModeHostsTheChatInTheH5Delegate() {
        PrivacyState.acceptPrivacy()
        ChatModeStore.chatMode = ChatMode.WEBVIEW
        assertTrue(launch().get().activeDelegate is H5ChatDelegate)
    }

    @Test
    fun dumateLinkOnNewIntentOpensTheSession() {
        PrivacyState.acceptPrivacy()
        val id = createSession()
        val controller = launch()
        val chat = controller.get()
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("dumate://chat/open?sessionId=$id&title=Trip%20plan")))
        // The link's handler restarts the chat screen (single top) with the session in its extras.
        shadowOf(chat).nextStartedActivity?.let { controller.newIntent(it) }
        idleUntil("the linked session to load") { chat.activeDelegate.sessionId == id }
        assertTrue(shows(chat.window.decorView, "Trip plan"))
    }

    @Test
    fun linkWithBrokenLogExtraOpensNothing() {
        PrivacyState.acceptPrivacy()
        val controller = launch()
        val chat = controller.get()
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("dumate://chat/open?sessionId=ses_x&logExtra=%7Bbroken")))
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(chat).nextStartedActivity)
        assertNull(chat.activeDelegate.sessionId)
    }

    @Test
    fun privacyGateBlocksTheFirstRunUntilAccepted() {
        val chat = launch().get()
        val gate = ShadowDialog.getLatestDialog()
        assertTrue("a first run shows the privacy gate", gate?.isShowing == true)
        assertNotNull(gate!!.findViewById<View>(R.id.btn_privacy_agree))
        assertFalse(PrivacyState.hasUsedBefore())

        // Declining leaves the app, agreement still not given.
        gate.findViewById<View>(R.id.btn_privacy_disagree).performClick()
        assertTrue(chat.isFinishing)
        assertFalse(PrivacyState.hasUsedBefore())
        assertFalse(gate.isShowing)
    }
}
