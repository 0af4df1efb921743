package com.baidu.dumate.activity

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import chat.ChatModeStore
import com.baidu.dumate.R
import com.baidu.dumate.conversation.ChatMode
import com.baidu.dumate.conversation.delegate.H5ChatDelegate
import com.baidu.dumate.conversation.delegate.NativeChatDelegate
import com.baidu.dumate.activity.launch.LaunchStrategyPrefs
import com.baidu.dumate.login.enterprise.EnterpriseLoginApi
import com.baidu.dumate.login.enterprise.EnterpriseSession
import com.baidu.dumate.module.modeltier.ModelTier
import com.baidu.dumate.module.modeltier.ModelTierController
import com.baidu.dumate.module.schedule.activity.ScheduleListActivity
import com.baidu.dumate.store.UserLogicPrefs
import com.baidu.dumate.widget.LongPasteAwareEditText
import com.baidu.dumate.widget.SkillListBottomSheet
import com.baidu.dumate.stub.server.BackendStub
import com.baidu.sapi2.SapiAccountManager
import com.baidu.ubc.UBCEventRecorder
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import com.baidu.dumate.store.SharedPrefsStore
import com.baidu.dumate.testsupport.app
import com.baidu.dumate.testsupport.BackendStandIn
import com.baidu.dumate.testsupport.chatOn
import com.baidu.dumate.testsupport.clearFileProviderCache
import com.baidu.dumate.testsupport.clearHomeDraft
import com.baidu.dumate.testsupport.createSession
import com.baidu.dumate.testsupport.launchChat
import com.baidu.dumate.testsupport.send
import com.baidu.dumate.testsupport.launchIntent
import com.baidu.dumate.testsupport.post
import com.baidu.dumate.testsupport.signIn
import com.baidu.dumate.testsupport.texts
import com.baidu.dumate.testsupport.until
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import privacy.PrivacyState

/**
 * The chat screen as the launcher opens it: its delegate chosen by ChatModeStore, sessions opened from its
 * intent and from dumate:// links, behind the privacy gate of a first run.
 * The dumate:// links that start the app (the manifest's intent filter names the chat screen).
 * The new-user guide and the connect-computer red dot the chat screen runs.
 */
@RunWith(RobolectricTestRunner::class)
class DuMateChatActivityTest {

    @get:Rule val backend = BackendStandIn()
    private val stub get() = backend.stub

    @Before
    fun setUp() {
        // A fresh install: the store keeps its files across tests, so an agreement given by an earlier one is taken back.
        SharedPrefsStore.getInstance().delete("app_user_logic", "first_use")
        clearHomeDraft()
    }

    @After
    fun tearDown() {
        ChatModeStore.chatMode = ChatMode.NATIVE
        SapiAccountManager.getInstance().logout()
        EnterpriseSession.clear()
    }

    private fun shows(view: View, text: String): Boolean = text in texts(view)

    /** The activity the manifest's intent filter picks for [link], started from it as the host starts it. */
    private fun launchLink(link: String): ActivityController<DuMateChatActivity> {
        val view = Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE).setPackage(app.packageName)
        val target = app.packageManager.resolveActivity(view, 0)!!.activityInfo
        return launchChat(view.setClassName(target.packageName, target.name))
    }

    @Test
    fun launcherOpensTheNativeChatAndTheSessionItsIntentNames() {
        PrivacyState.acceptPrivacy()
        val home = launchChat().get()
        assertTrue(home.activeDelegate is NativeChatDelegate)
        assertTrue(shows(home.window.decorView, home.getString(R.string.chat_new_title)))
        assertNull(ShadowDialog.getLatestDialog()?.takeIf { it.isShowing })

        // The intent the app sends to open a session from outside the chat screen (a new task).
        val id = createSession("Trip plan")
        val chat = chatOn(id).get()
        until("the session to load") { chat.activeDelegate.sessionId == id }
        assertTrue(shows(chat.window.decorView, "Trip plan"))

        // Signed in personally, then with an enterprise account as its login page does it: the next question is answered.
        signIn()
        until("the event stream") { stub.eventHeaders.isNotEmpty() }
        stub.enterpriseUsers["alice"] = BackendStub.EnterpriseUser("Acme2026", mustReset = false, displayName = "Alice Wang")
        val api = EnterpriseLoginApi()
        val redirect = runBlocking(Dispatchers.IO) {
            api.passwordLogin(api.fetchSessionId(api.fetchLoginUrl("acme").loginUrl!!).sessionId!!, "alice", "Acme2026").redirectUrl!!
        }
        var enterprise = false
        EnterpriseSession.activate("acme", redirect) { enterprise = it }
        until("the enterprise login") { enterprise }
        send(chat, "Summarise the contract")
        until("the enterprise reply", 15_000) { shows(chat.window.decorView, "You said: Summarise the contract") }
    }

    @Test
    fun webModeHostsTheChatInTheH5Delegate() {
        PrivacyState.acceptPrivacy()
        ChatModeStore.chatMode = ChatMode.WEBVIEW
        assertTrue(launchChat().get().activeDelegate is H5ChatDelegate)
    }

    @Test
    fun dumateLinkOnNewIntentOpensTheSession() {
        PrivacyState.acceptPrivacy()
        val id = createSession("Trip plan")
        val controller = launchChat()
        val chat = controller.get()
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("dumate://chat/open?sessionId=$id&title=Trip%20plan")))
        // The link's handler restarts the chat screen (single top) with the session in its extras.
        shadowOf(chat).nextStartedActivity?.let { controller.newIntent(it) }
        until("the linked session to load") { chat.activeDelegate.sessionId == id }
        assertTrue(shows(chat.window.decorView, "Trip plan"))
    }

    @Test
    fun linkWithBrokenLogExtraOpensNothing() {
        PrivacyState.acceptPrivacy()
        val controller = launchChat()
        val chat = controller.get()
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("dumate://chat/open?sessionId=ses_x&logExtra=%7Bbroken")))
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(chat).nextStartedActivity)
        assertNull(chat.activeDelegate.sessionId)
    }

    @Test
    fun coldStartFromAChatLinkOpensItsSession() {
        PrivacyState.acceptPrivacy()
        val id = createSession("Trip plan")
        val controller = launchLink("dumate://chat/open?sessionId=$id&title=Trip%20plan&query=book%20a%20hotel")
        val chat = controller.get()
        // The link's handler restarts the chat screen (single top) with the session in its extras.
        val reopen = shadowOf(chat).nextStartedActivity
        assertEquals(DuMateChatActivity::class.java.name, reopen.component!!.className)
        controller.newIntent(reopen)
        until("the linked session to load") { chat.activeDelegate.sessionId == id }
        assertTrue(shows(chat.window.decorView, "Trip plan"))
        // The link's question waits in the input, after the session's (empty) draft is restored.
        until("the linked question") { chat.inputView.editText.text.toString() == "book a hotel" }

        // A link that asks for it sends its question in the session and reports the auto-send.
        signIn()
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("dumate://chat/open?sessionId=$id&query=find%20a%20train&autoSend=true")))
        controller.newIntent(shadowOf(chat).nextStartedActivity)
        until("the sent question", 15_000) { stub.messages.getValue(id).any { it.toString().contains("find a train") } }
        until("the auto-send report") { UBCEventRecorder.events().any { JSONObject(it.content).optString("value") == "auto_send_query" } }
    }

    @Test
    fun coldStartLinksOpenTheSkillSheetTheJobListAndAWebPage() {
        PrivacyState.acceptPrivacy()
        val skills = launchLink("dumate://skillsList/open?boosterTaskId=t1")
        val reopen = shadowOf(skills.get()).nextStartedActivity
        assertEquals("skillList", reopen.getStringExtra("action"))
        skills.newIntent(reopen)
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(skills.get().supportFragmentManager.findFragmentByTag("SkillListBottomSheet") as? SkillListBottomSheet)

        val jobs = launchLink("dumate:///jobList/open")
        jobs.newIntent(shadowOf(jobs.get()).nextStartedActivity)
        assertEquals(ScheduleListActivity::class.java.name, shadowOf(jobs.get()).nextStartedActivity.component!!.className)

        val web = launchLink("dumate://webview/open?url=https%3A%2F%2Fassistant.example%2Fhelp.html&title=Help")
        val page = shadowOf(web.get()).nextStartedActivity
        assertEquals(DuMateWebActivity::class.java.name, page.component!!.className)
        assertEquals("https://assistant.example/help.html", page.getStringExtra("url"))
    }

    @Test
    fun coldStartFromAnUnknownLinkStaysOnTheHomePage() {
        PrivacyState.acceptPrivacy()
        val chat = launchLink("dumate://nowhere/open?sessionId=ses_x").get()
        shadowOf(Looper.getMainLooper()).idle()
        // No handler for the path: nothing opens and the home page stays.
        assertNull(shadowOf(chat).nextStartedActivity)
        assertNull(chat.activeDelegate.sessionId)
        assertTrue(shows(chat.window.decorView, chat.getString(R.string.chat_new_title)))
    }

    @Test
    fun newUserGuideOpensOnTheHomePageOnceSignedInUnlessTheLaunchWasAttributed() {
        stub.newUserGuide = true
        PrivacyState.acceptPrivacy()
        // A fresh install: its launch strategy not asked yet (the store keeps an earlier test's answer).
        LaunchStrategyPrefs.isConsumed = false
        LaunchStrategyPrefs.isAttributionHit = false
        signIn()
        val first = Robolectric.buildActivity(DuMateChatActivity::class.java, launchIntent()).setup()
        val chat = first.get()
        // Notifications not yet allowed: the screen asks for them as it starts its guides.
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), shadowOf(chat).lastRequestedPermission?.requestedPermissions?.toList())
        // The ask and the guide start in either order (the guide waits for the sign-in's feature flags).
        val started = mutableListOf<Intent>()
        val guideScreen = DuMateTranslucentWebActivity::class.java.name
        until("the guide to open") {
            generateSequence { shadowOf(chat).nextStartedActivity }.toCollection(started).any { it.component?.className == guideScreen }
        }
        assertTrue(started.any { it.action == "android.content.pm.action.REQUEST_PERMISSIONS" })
        val guide = started.first { it.component?.className == guideScreen }
        assertTrue(guide.getStringExtra("url")!!.endsWith("newUserGuide.html"))
        // The shipped page loads in the guide screen and closes it through the bridge.
        val page = Robolectric.buildActivity(DuMateTranslucentWebActivity::class.java, guide).setup().get()
        post(page, """{"plugin":"webview","method":"close","params":{},"callbackId":"close"}""")
        assertTrue(page.isFinishing)

        // A launch that the strategy attributed shows its recommendations instead of the guide.
        first.pause().stop().destroy()
        LaunchStrategyPrefs.isAttributionHit = true
        UserLogicPrefs.setNewUserGuideEnabled(false)
        val attributed = launchChat().get()
        until("the feature flags") { UserLogicPrefs.isNewUserGuideEnabled() }
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(attributed).nextStartedActivity)
        LaunchStrategyPrefs.isAttributionHit = false
    }

    @Test
    fun connectCapsuleShowsItsRedDotOnTheHomePageOnly() {
        PrivacyState.acceptPrivacy()
        SharedPrefsStore.getInstance().delete("app_user_logic", "connect_guide_capsule_red_dot_shown_device")
        val home = launchChat().get()
        val dot = home.capsulesBar.findViewById<View>(R.id.viewConnectCapsuleRedDot)
        assertTrue(dot.isShown)
        assertEquals("云端", home.capsulesBar.findViewById<TextView>(R.id.tvConnectComputerTitle).text.toString())

        // A session opened from outside is a history chat: no red dot there.
        val id = createSession("Trip plan")
        val chat = chatOn(id).get()
        assertEquals(View.GONE, chat.capsulesBar.findViewById<View>(R.id.viewConnectCapsuleRedDot).visibility)
    }

    @Test
    fun chosenModelTierShowsInTheInputBar() {
        PrivacyState.acceptPrivacy()
        val chat = launchChat().get()
        val label = chat.findViewById<TextView>(R.id.tvModelTierSelector)
        chat.applyModelTier(ModelTier.TURBO)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(ModelTier.TURBO.displayName, label.text.toString())
        chat.applyModelTier(ModelTier.ULTRA)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(ModelTier.ULTRA.displayName, label.text.toString())
        ModelTierController.clearAll()
    }

    @Test
    fun longPasteInTheChatInputBecomesATextAttachment() {
        PrivacyState.acceptPrivacy()
        clearFileProviderCache()
        val chat = launchChat().get()
        val clipboard = chat.getSystemService(ClipboardManager::class.java)
        val long = "Meeting notes " + "x".repeat(3_000)
        clipboard.setPrimaryClip(ClipData.newPlainText("t", long))
        assertTrue((chat.inputView.editText as LongPasteAwareEditText).onTextContextMenuItem(android.R.id.paste))
        until("the text file attached") { chat.inputView.fileAttachments.size == 1 }
        assertEquals("", chat.inputView.editText.text.toString())
        assertTrue(chat.inputView.fileAttachments.single().fileName.startsWith("Meeting notes"))
    }

    @Test
    fun privacyGateBlocksTheFirstRunUntilAccepted() {
        val chat = launchChat().get()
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
