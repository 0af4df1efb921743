/*
 * Exercises the home and account screens under Robolectric: each test seeds the stub held by the
 * BackendStandIn rule, builds real activities, and polls with until for results that arrive
 * asynchronously. Screens are opened through helpers such as chatScreen, launchChat and
 * openGuidePage. Each test reads the screens it launched from its shadow's queue of started
 * intents, which every generateSequence call drains up to a match or the end. Singletons such as
 * LaunchStrategyPrefs, NewUserPaywall's private fields and the login state are set at the start of
 * a test, because the screen reads them while it starts. tearDown then clears the attribution flag
 * and both sign-ins.
 */
package com.baidu.dumate.activity

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.allViews
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.baidu.dumate.BuildConfig
import com.baidu.dumate.R
import com.baidu.dumate.activity.launch.LaunchStrategyPrefs
import com.baidu.dumate.activity.launch.NewUserPaywall
import app.pay.CashierHolder
import app.welcome.capsule.HomeCapsulesCache
import com.baidu.dumate.bean.HomeCapsulesBean
import com.baidu.dumate.bean.PointsQuotaBean
import com.baidu.dumate.login.LoginManager
import com.baidu.sapi2.SapiAccountManager
import privacy.PrivacyState
import com.baidu.dumate.conversation.ui.home.HomeRecommendView
import com.baidu.dumate.conversation.ui.home.RecommendQueryViewModel
import com.baidu.dumate.conversation.ui.view.RateLimitCardView
import com.baidu.dumate.conversation.util.PointsQuotaManager
import com.baidu.dumate.device.DeviceManagementActivity
import com.baidu.dumate.module.growth.GrowthEntranceMgr
import com.baidu.dumate.request.PointsQuotaRequest
import com.baidu.dumate.request.PointsQuotaRequest.QuotaStatus
import com.baidu.dumate.request.RequestUrls
import com.baidu.dumate.store.SharedPrefsStore
import com.baidu.dumate.stub.server.addArtifact
import com.baidu.dumate.stub.server.addCapsule
import com.baidu.dumate.stub.server.addQuery
import com.baidu.dumate.stub.server.uploads
import com.baidu.dumate.testsupport.BackendStandIn
import com.baidu.dumate.testsupport.OkHttpPlatformReset
import com.baidu.dumate.testsupport.app
import com.baidu.dumate.testsupport.chatOn
import com.baidu.dumate.testsupport.createSession
import com.baidu.dumate.testsupport.laidOut
import com.baidu.dumate.testsupport.launchChat
import com.baidu.dumate.testsupport.openGuidePage
import com.baidu.dumate.testsupport.opener
import com.baidu.dumate.testsupport.post
import com.baidu.dumate.testsupport.resetClickThrottle
import com.baidu.dumate.testsupport.send
import com.baidu.dumate.testsupport.signIn
import com.baidu.dumate.testsupport.labelled
import com.baidu.dumate.testsupport.signInAtGuide
import com.baidu.ubc.UBCEventRecorder
import org.json.JSONObject
import com.baidu.dumate.testsupport.signedOutInstall
import com.baidu.dumate.testsupport.texts
import com.baidu.dumate.testsupport.until
import com.baidu.dumate.widget.DuMateUpgradeBanner
import com.baidu.dumate.widget.dialog.FeatureGuideDialog
import com.baidu.tzeditor.base.model.BaseApplication
import java.io.File
import java.time.Duration
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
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
import org.robolectric.annotation.ConscryptMode
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/**
 * Launch strategy and paywall, recommended queries,
 * publishing a moment, the rate-limit card, the cashier and quota, the growth banner on the Mine page, About and Privacy and
 * guides, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class HomeJobsTest {

    /**
     * Rule order 0 makes the backend rule the outermost, so the stub is in place before the OkHttp
     * platform reset runs and is torn down after it.
     */
    @get:Rule(order = 0) val backend = BackendStandIn()
    // The cover upload's test reaches the object store's TLS stand-in without Conscrypt.
    @get:Rule(order = 1) val okHttpPlatform = OkHttpPlatformReset()
    /**
     * A getter, not a stored value, so each access reads whatever stub the rule holds for the
     * running test.
     */
    private val stub get() = backend.stub

    @Before
    fun setUp() {
        // Code that reads the application context through this static field would otherwise see
        // none under the test application.
        BaseApplication.mContext = app
    }

    @After
    fun tearDown() {
        // The attribution flag is set by a launch-strategy hit. It is cleared here so a later test
        // that does not reset it starts unhit.
        LaunchStrategyPrefs.isAttributionHit = false
        // Both the account manager and LoginManager are signed out so the next test starts signed
        // out on both. FeatureGuide's test depends on this.
        SapiAccountManager.getInstance().logout()
        LoginManager.logoutSilently()
    }

    /** The chat screen opened on a new session by the intent the app sends, the privacy agreement given and the user signed in. */
    private fun chatScreen(prepare: (String) -> Unit = {}): DuMateChatActivity {
        // The order matters: the privacy agreement and sign-in come first, then the session, and
        // only then prepare. That lets prepare seed the stub's messages under the new id before
        // the screen opens and loads them.
        PrivacyState.acceptPrivacy()
        signIn()
        val id = createSession()
        prepare(id)
        val chat = chatOn(id).get()
        // Runs the main looper's queued work so the first load's posts have landed before the
        // caller inspects the screen.
        shadowOf(Looper.getMainLooper()).idle()
        return chat
    }

    /** The paywall's page among the screens [host] started since the last call, or null. */
    private fun paywallStarted(host: AppCompatActivity): Boolean =
        generateSequence { shadowOf(host).nextStartedActivity }.any { it.getStringExtra("url") == RequestUrls.newUserPaymentPopupUrl() }

    @Test(timeout = 30_000)
    fun launchStrategyArmsThePaywallOnceAndItOpensAfterTheNextSend() {
        // The package type carried by the launch-strategy answer. Under "b" this test expects the
        // paywall right after a send. Under "c", in the next test, it is expected only after a
        // login.
        stub.home.packageType = "b"
        // A fresh install in a fresh process: no strategy consumed yet and the paywall not armed.
        LaunchStrategyPrefs.isConsumed = false
        // NewUserPaywall is an object whose private stage persists in the process. Reflection puts
        // it back to its IDLE constant. If no constant has that name, first throws and the test
        // fails at once.
        NewUserPaywall::class.java.getDeclaredField("stage").apply { isAccessible = true }.let { stage ->
            stage.set(NewUserPaywall, stage.type.enumConstants.first { (it as Enum<*>).name == "IDLE" })
        }
        val chat = chatScreen()
        // The strategy request must have finished before the send, or the send would run with the
        // paywall not yet armed.
        until { LaunchStrategyPrefs.isConsumed }

        send(chat, "plan a trip")
        // Advances the main looper clock by 3 s so posts delayed up to that long run before the
        // intent queue is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3_000))
        // paywallStarted stops at the first intent whose url extra equals the paywall URL. Intents
        // queued after it stay for the next call.
        assertTrue("paywall after the send; last toast: ${org.robolectric.shadows.ShadowToast.getTextOfLatestToast()}", paywallStarted(chat))
        // Shown once: later sends bring no second paywall.
        send(chat, "and the hotels")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3_000))
        // This call sees only intents queued since the previous one, so a paywall opened by the
        // second send would show up here.
        assertFalse(paywallStarted(chat))

        // Consumed: a later start asks the backend no more.
        chatScreen()
        shadowOf(Looper.getMainLooper()).idle()
        // Gives a request the second start might make off the main thread time to reach the stub
        // before the count.
        Thread.sleep(200)
        // Exactly one launch request across two starts: the first start consumed the strategy, so
        // the second did not ask.
        assertEquals(1, stub.home.launchRequests.size)
    }

    @Test(timeout = 30_000)
    fun payAfterLoginPaywallWaitsForTheLoginTheSendAskedFor() {
        // Package type "c" is the case where the paywall must wait for a login as well as a send.
        stub.home.packageType = "c"
        signedOutInstall()
        LaunchStrategyPrefs.isConsumed = false
        NewUserPaywall::class.java.let { type ->
            type.getDeclaredField("stage").apply { isAccessible = true }.let { stage ->
                stage.set(NewUserPaywall, stage.type.enumConstants.first { (it as Enum<*>).name == "IDLE" })
            }
            // The two gates the paywall waits on, cleared so neither counts as met from an earlier
            // test.
            listOf("loginCompleted", "sendDone").forEach { type.getDeclaredField(it).apply { isAccessible = true }.setBoolean(NewUserPaywall, false) }
        }
        val chat = launchChat().get()
        until { LaunchStrategyPrefs.isConsumed }

        // Signed out: the send asks for the login first, and the paywall waits for it.
        send(chat, "plan a trip")
        shadowOf(Looper.getMainLooper()).idle()
        // No "both gates met" log yet: the send alone, while signed out, must not open the
        // paywall.
        assertTrue(ShadowLog.getLogsForTag("NewUserPaywall").none { "both gates met" in it.msg })
        signInAtGuide(chat)
        // Only after signInAtGuide completes the login the send asked for does the paywall intent
        // appear.
        until { paywallStarted(chat) }
    }

    @Test(timeout = 30_000)
    fun aRefusedLaunchStrategyIsAskedAgainAtTheNextStartWhoseHitPutsTheAttributedQueryFirst() {
        (1..4).forEach { stub.addQuery("query $it") }
        stub.addQuery("welcome gift", attributed = true)
        // An install that came through a campaign.
        stub.home.attributed = true
        PrivacyState.acceptPrivacy()
        LaunchStrategyPrefs.isConsumed = false
        LaunchStrategyPrefs.isAttributionHit = false
        // The backend refuses the first start's ask: the install is not marked as asked.
        stub.failWith("/nologin/mobile/launch/strategy", 500, "{\"message\":\"boom\"}")
        val first = launchChat()
        until { ShadowLog.getLogsForTag("LaunchStrategy").any { "launch strategy failed" in it.msg } }
        assertFalse(LaunchStrategyPrefs.isConsumed)
        // The first screen is destroyed before the second launch so only one chat screen runs when
        // the retry happens.
        first.pause().stop().destroy()

        // The next start asks again; its hit reloads the home page with the attributed query first.
        stub.clearFailures()
        val chat = launchChat().get()
        val model = ViewModelProvider(chat)[RecommendQueryViewModel::class.java]
        // The hit reloads the cards asynchronously. The test polls until the attributed query
        // heads them rather than reading once.
        until { model.visibleCards.value.firstOrNull()?.query == "welcome gift" }
        assertTrue(model.visibleCards.value.first().isAttributionHit)
        assertEquals(listOf("query 1", "query 2", "query 3"), model.visibleCards.value.drop(1).map { it.query })
        assertTrue(LaunchStrategyPrefs.isConsumed && LaunchStrategyPrefs.isAttributionHit)
        // One recorded request: the 500 answer is not among launchRequests, only the successful
        // retry is.
        assertEquals(1, stub.home.launchRequests.size)
    }

    @Test(timeout = 30_000)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun homeShowsFourQueriesAPageWhoseCardsTurnAndAreAskedAndAnAttributedOneGoesFirst() {
        UBCEventRecorder.clear()
        // Parses each recorded event's content as JSON and keeps those with the given value and
        // type. The type defaults to "click".
        fun ubc(value: String, type: String = "click") = UBCEventRecorder.events().map { JSONObject(it.content) }.filter { it.optString("value") == value && it.optString("type") == type }
        (1..6).forEach { stub.addQuery("query $it") }
        // This query's clientType is remote_control, and the page expectations below never contain
        // it.
        stub.addQuery("desktop only", clientType = "remote_control")
        stub.addQuery("welcome gift", attributed = true)
        // Signed out: drawn natively, the test shares its sandbox with the other drawn tests (StartTest signs in).
        signedOutInstall()
        // Not a first open: the launch strategy is spent, so no hit reorders the first page.
        LaunchStrategyPrefs.isConsumed = true
        // Drawn and focused, as a shown screen's window is: the cards on screen report their exposure.
        val chat = launchChat().windowFocusChanged(true).get()
        // The home view and the model the chat screen's panel made for it.
        val model = ViewModelProvider(chat)[RecommendQueryViewModel::class.java]
        // single() fails the test if the chat screen holds no home view or more than one.
        val home = chat.window.decorView.allViews.filterIsInstance<HomeRecommendView>().single()
        // Reads the text of every tvDisplay view in the home view, that is, the labels the cards
        // show.
        fun shown() = home.allViews.filter { it.id == R.id.tvDisplay }.map { (it as TextView).text.toString() }.toList()

        until { model.visibleCards.value.isNotEmpty() && shown().isNotEmpty() }
        assertEquals(listOf("query 1", "query 2", "query 3", "query 4"), model.visibleCards.value.map { it.query })
        // Each card reads its own query.
        assertEquals(listOf("query 1", "query 2", "query 3", "query 4"), shown())
        // Polls the recorded show events until one carries query 1 in its ext. This works because
        // the window was given focus.
        until("the first card's exposure") { ubc("try_content", "show").any { it.getJSONObject("ext").optString("query") == "query 1" } }
        // The refresh button turns the page.
        home.findViewById<View>(R.id.btnRefresh).performClick()
        // Seven queries are eligible: queries 1 to 6 and the attributed one. Pages hold four, so
        // the second page starts at index 4 (5, 6, welcome gift) and wraps round to query 1.
        assertEquals(listOf("query 5", "query 6", "welcome gift", "query 1"), model.visibleCards.value.map { it.query })
        // Exactly one refresh click event, from the single refresh tap.
        until("the refresh report") { ubc("try_content_refresh").size == 1 }

        // After a launch-strategy hit the attributed query heads the page.
        model.loadHitRecommendations()
        until { model.visibleCards.value.first().query == "welcome gift" }
        assertTrue(model.visibleCards.value.first().isAttributionHit)
        assertEquals(listOf("query 1", "query 2", "query 3"), model.visibleCards.value.drop(1).map { it.query })

        // A card tapped signed out asks for the login; tapped again it is asked, and the ask is reported.
        until { shown().firstOrNull() == "welcome gift" }
        // Clears the click throttle so the tap that follows counts as a fresh click.
        resetClickThrottle()
        // The first tap, signed out, only asks for a login; signInAtGuide completes it.
        labelled(home, "welcome gift").performClick()
        signInAtGuide(chat)
        labelled(home, "welcome gift").performClick()
        @Suppress("UNCHECKED_CAST")
        until("the card's ask") { stub.messages.values.flatten().any { m -> (m["parts"] as List<Map<String, Any?>>).any { it["text"] == "welcome gift" } } }
        // singleOrNull requires exactly one recorded ask click: the signed-out tap must not have
        // been reported.
        until("the ask's report") { ubc("try_content").singleOrNull()?.getJSONObject("ext")?.optString("query") == "welcome gift" }
    }

    @Test(timeout = 30_000)
    fun homeCapsulesComeFromTheBackendAndATapFillsTheInputOrOpensTheSecondaries() {
        // Deletes the cached capsules so the bar can show only what the backend returns.
        SharedPrefsStore.getInstance().delete("dumate_drawer", "key_home_capsules")
        stub.addCapsule("周报", "fill_prompt", "帮我写本周周报")
        // A fill_prompt capsule without a prompt is one the app drops.
        stub.addCapsule("空白", "fill_prompt", " ")
        // An expand capsule has an empty prompt and carries its secondaries as title-to-prompt
        // pairs.
        stub.addCapsule("出行", "expand", "", "订酒店" to "帮我订明晚的酒店", "查航班" to "查明早去上海的航班")
        PrivacyState.acceptPrivacy()
        LaunchStrategyPrefs.isConsumed = true
        val chat = launchChat().get()
        fun titles() = chat.capsulesBar.allViews.filter { it.id == R.id.tvCapsuleTitle }.map { (it as TextView).text.toString() }.toList()
        until { titles().isNotEmpty() }
        // The blank fill_prompt capsule is missing, and the two kept capsules stay in the order
        // they were added.
        assertEquals(listOf("周报", "出行"), titles())
        val input = chat.inputView.findViewById<EditText>(R.id.etTaskInput)

        // The click goes to the title's parent, the capsule item, because the title view is only
        // its label.
        chat.capsulesBar.allViews.first { it.id == R.id.tvCapsuleTitle && (it as TextView).text == "周报" }.let { it.parent as View }.performClick()
        assertEquals("帮我写本周周报", input.text.toString())

        chat.capsulesBar.allViews.first { it.id == R.id.tvCapsuleTitle && (it as TextView).text == "出行" }.let { it.parent as View }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The expand capsule opens a sheet in the window. single() fails if none or more than one
        // secondaryList is present.
        val sheet = chat.window.decorView.allViews.single { it.id == R.id.secondaryList } as ViewGroup
        assertEquals(listOf("订酒店", "查航班"), sheet.allViews.filter { it.id == R.id.tvSecondaryCapsule }.map { (it as TextView).text.toString() }.toList())
        // Child 1 is the second secondary, so its prompt replaces the input text, and picking it
        // closes the sheet.
        sheet.getChildAt(1).performClick()
        assertEquals("查明早去上海的航班", input.text.toString())
        assertTrue(chat.window.decorView.allViews.none { it.id == R.id.secondaryList })
    }

    @Test(timeout = 30_000)
    fun aRefusedCapsuleRequestKeepsTheCachedCapsules() {
        // A cached capsule is saved before launch, so a failed request has something to fall back
        // to.
        HomeCapsulesCache.saveCapsules(listOf(HomeCapsulesBean.Capsule(firstLevelCapsule = "缓存", action = "fill_prompt", prompt = "上次的胶囊")))
        stub.addCapsule("新胶囊", "fill_prompt", "不会到达")
        stub.failWith("/nologin/homepage/capsules", 500, "{\"message\":\"boom\"}")
        PrivacyState.acceptPrivacy()
        LaunchStrategyPrefs.isConsumed = true
        val chat = launchChat().get()
        // Waits for loading to end, which happens after the 500 answer, before reading the bar.
        until { !chat.homeCapsulesViewModel.uiState.value.loading }
        assertEquals(listOf("缓存"), chat.capsulesBar.allViews.filter { it.id == R.id.tvCapsuleTitle }.map { (it as TextView).text.toString() }.toList())
    }

    @Test(timeout = 30_000)
    fun replysMomentButtonSelectsTheTurnsAndPublishOpensThePublishScreen() {
        // A session with two finished turns; each reply ran a step, so its footer shows.
        lateinit var id: String
        // Two turns are seeded: turn i gets a user message msg_(2i+1) and an assistant message
        // msg_(2i+2). Turn 0 is msg_1 and msg_2, created at 1 and completed at 2. Turn 1 is msg_3
        // and msg_4, created at 11 and completed at 12.
        val chat = chatScreen { sid ->
            id = sid
            listOf("plan a trip" to "Here is the plan.", "and the hotels" to "Two hotels.").forEachIndexed { i, (q, a) ->
                fun msg(mid: String, role: String, parts: List<Map<String, Any?>>) = mutableMapOf<String, Any?>(
                    "info" to mutableMapOf<String, Any?>("id" to mid, "sessionID" to sid, "role" to role, "requestID" to "r$i", "finish" to "stop",
                        "time" to mutableMapOf<String, Any?>("created" to i * 10L + 1, "completed" to i * 10L + 2)),
                    "parts" to parts.mapIndexed { j, p -> p + mapOf("id" to "prt_${mid}_$j", "sessionID" to sid, "messageID" to mid) },
                )
                // Part ids follow prt_<message>_<index>, for example prt_msg_1_0 for the first
                // part of msg_1.
                stub.messages.getValue(sid) += msg("msg_${2 * i + 1}", "user", listOf(mapOf("type" to "text", "text" to q)))
                stub.messages.getValue(sid) += msg("msg_${2 * i + 2}", "assistant", listOf(
                    mapOf("type" to "tool", "tool" to "bash", "callID" to "c$i", "state" to mapOf("status" to "completed", "input" to mapOf("command" to "date"))),
                    mapOf("type" to "text", "text" to a),
                ))
            }
        }
        // The first RecyclerView in the window is taken as the message list.
        val list = chat.window.decorView.allViews.filterIsInstance<RecyclerView>().first()
        // The list is laid out 20,000 px tall so every item binds. The wait ends when both replies
        // show a footer button with this id.
        until { laidOut(list, height = 20_000, atMost = true).allViews.count { it.id == R.id.btnRefresh && it.isShown } == 2 }

        // The last shown footer button belongs to the second reply. Its tap enters moment mode.
        list.allViews.last { it.id == R.id.btnRefresh && it.isShown }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(chat.chatViewModel.shareState.value.isMomentMode)
        val publish = chat.findViewById<View>(R.id.btnMomentPublish)
        assertTrue(publish.isShown && publish.isEnabled)

        // Nothing selected: the bar's button is off and a tap only explains why.
        chat.findViewById<View>(R.id.shareSelectAllGroup).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(publish.isEnabled)
        publish.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(chat.getString(R.string.share_empty_selection), ShadowToast.getTextOfLatestToast())
        // Drains the started intents and finds no publish screen: the tap with nothing selected
        // only showed a toast.
        assertNull(generateSequence { shadowOf(chat).nextStartedActivity }.firstOrNull { it.component?.className == PublishActivity::class.java.name })

        // A second tap on select-all selects all turns again.
        chat.findViewById<View>(R.id.shareSelectAllGroup).performClick()
        publish.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val started = generateSequence { shadowOf(chat).nextStartedActivity }.filter { it.component?.className == PublishActivity::class.java.name }.toList()
        val intent = started.single()
        assertEquals(id, intent.getStringExtra(PublishActivity.EXTRA_SESSION_ID))
        assertEquals(chat.chatViewModel.sessionState.value.session!!.title.orEmpty(), intent.getStringExtra(PublishActivity.EXTRA_SESSION_TITLE))
        // All four messages of both turns are sent, in order.
        assertEquals(listOf("msg_1", "msg_2", "msg_3", "msg_4"), intent.getStringArrayListExtra(PublishActivity.EXTRA_MESSAGE_IDS))

        // The publish screen that intent opens sends the chosen turns, whose texts make the moment's summary.
        val screen = Robolectric.buildActivity(PublishActivity::class.java, intent).setup().get()
        // The publish screen's content is a column whose children are the title field at 0 and the
        // publish button at 2.
        val column = screen.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        // The button stays disabled until the screen's own load finishes.
        until { column.getChildAt(2).isEnabled }
        (column.getChildAt(0) as EditText).setText("Our trip")
        column.getChildAt(2).performClick()
        until { screen.isFinishing }
        // The summary joins the text parts of the chosen messages with newlines. The tool parts
        // add nothing.
        assertEquals("plan a trip\nHere is the plan.\nand the hotels\nTwo hotels.", stub.home.moments.values.single()["summary"])
    }

    @Test(timeout = 30_000)
    fun momentIsPublishedWithTheChosenCoverAndTheSessionsFilesAndARefusalKeepsTheScreen() {
        stub.addArtifact("ses_m", "report.pdf", "document")
        stub.addArtifact("ses_m", "chart.png", "image")
        // An artifact of a different session, which must stay out of the moment's file list.
        stub.addArtifact("ses_other", "other.txt", "document")
        val intent = Intent(opener(), PublishActivity::class.java)
            .putExtra(PublishActivity.EXTRA_SESSION_ID, "ses_m")
            .putExtra(PublishActivity.EXTRA_SESSION_TITLE, "Trip plan")
            .putStringArrayListExtra(PublishActivity.EXTRA_MESSAGE_IDS, arrayListOf("msg_1"))
        val publish = Robolectric.buildActivity(PublishActivity::class.java, intent).setup().get()
        // The screen is a column of the title field, the cover row and the publish button.
        val column = publish.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        val title = column.getChildAt(0) as EditText
        val covers = column.getChildAt(1) as ViewGroup
        val button = column.getChildAt(2) as Button
        // Waits until both covers are shown and the button is usable.
        until { button.isEnabled && covers.childCount == 2 }
        // The first cover starts selected, and picking the second moves the selection to it.
        assertTrue(covers.getChildAt(0).isSelected)
        covers.getChildAt(1).performClick()
        assertTrue(covers.getChildAt(1).isSelected && !covers.getChildAt(0).isSelected)

        // A refused publish (no title) leaves the screen open and the button usable again.
        title.setText("")
        button.performClick()
        // The button is turned off as soon as the publish is sent and comes back when the refusal
        // arrives.
        assertTrue(!button.isEnabled)
        until { button.isEnabled }
        assertTrue(!publish.isFinishing && stub.home.moments.isEmpty())

        title.setText("Trip plan")
        button.performClick()
        until { publish.isFinishing }
        val moment = stub.home.moments.values.single()
        assertEquals("Trip plan", moment["title"])
        // The second cover is the one picked, and the moment records it as "v2".
        assertEquals("v2", moment["coverVersion"])
        // Compared as a set, so the order of the files does not matter. other.txt is missing
        // because it belongs to ses_other.
        assertEquals(setOf("report.pdf", "chart.png"), (moment["fileList"] as List<*>).toSet())
    }

    @Test(timeout = 30_000)
    @ConscryptMode(ConscryptMode.Mode.OFF)
    fun aMomentsCoverIsUploadedAndItsStoragePathReturned() {
        signIn()
        val intent = Intent(opener(), PublishActivity::class.java).putExtra(PublishActivity.EXTRA_SESSION_ID, "ses_m")
            .putExtra(PublishActivity.EXTRA_SESSION_TITLE, "Trip plan")
        val publish = Robolectric.buildActivity(PublishActivity::class.java, intent).setup().get()
        // A 2,000-byte file whose byte i is i truncated to a byte, so the values wrap round every
        // 256 (byte 300 is 44).
        val cover = File(publish.cacheDir, "cover.jpg").apply { writeBytes(ByteArray(2_000) { it.toByte() }) }
        var path: String? = null
        // Runs the upload in the screen's coroutine scope. The test thread then polls path, with a
        // 20 s limit, instead of blocking.
        publish.lifecycleScope.launch { path = uploadCover(publish, Uri.fromFile(cover)) }
        until("the cover's storage path", 20_000) { path != null }
        assertTrue(path!!, path!!.startsWith("bos:/dumate-upload/stub-user/cover/"))
        // The returned path without its scheme is the key the stub stored the upload under. The
        // stored bytes must equal the file's bytes.
        assertEquals(cover.readBytes().toList(), stub.uploads.objects.getValue(path!!.removePrefix("bos:/")).toList())
    }

    @Test(timeout = 30_000)
    fun cashierAnswersUnpaidAndNoTradeTokenNeverOpensIt() {
        // The page's pay calls, as the app's own page makes them through its bridge.
        assertTrue(post(openGuidePage(opener()), """{"plugin":"pay","method":"polyPay","params":{},"callbackId":"cb0"}""")!!
            .contains("tradeToken is required"))

        val reply = post(openGuidePage(opener()), """{"plugin":"pay","method":"polyPay","params":{"tradeToken":"tt_1","panelType":"full"},"callbackId":"cb1"}""")!!
        // With a token, the reply echoes the callback id and reports failure with statusCode 2. No
        // paid result was set for this call.
        assertTrue(reply, reply.contains("\"cb1\"") && reply.contains("\"success\":false") && reply.contains("\"statusCode\":2"))
    }

    @Test(timeout = 30_000)
    fun aThrottledReplyShowsItsRateLimitCardAndAPaidCashierLiftsTheLimit() {
        // Starts the stub throttled, so the test can see the flag cleared later.
        stub.home.throttled = true
        // A reply held back for want of resources shows its card; one held back by the model's rate limit shows its card with the wait.
        val chat = chatScreen { sid ->
            fun msg(mid: String, role: String, parts: List<Map<String, Any?>>) = mutableMapOf<String, Any?>(
                "info" to mutableMapOf<String, Any?>("id" to mid, "sessionID" to sid, "role" to role, "requestID" to "r0", "finish" to "stop",
                    "time" to mutableMapOf<String, Any?>("created" to 1L, "completed" to 2L)),
                "parts" to parts.mapIndexed { j, p -> p + mapOf("id" to "prt_${mid}_$j", "sessionID" to sid, "messageID" to mid) },
            )
            stub.messages.getValue(sid) += msg("msg_1", "user", listOf(mapOf("type" to "text", "text" to "plan a trip")))
            // A ResourceLimit card has no wait. The StrategyLimit card that follows is drawn with
            // the expected wait.
            stub.messages.getValue(sid) += msg("msg_2", "assistant", listOf(mapOf("type" to "text", "text" to "Busy."),
                mapOf("type" to "card", "cardType" to "rate-limit", "data" to mapOf("code" to "ResourceLimit", "id" to "res_1", "state" to "waiting"))))
            stub.messages.getValue(sid) += msg("msg_3", "user", listOf(mapOf("type" to "text", "text" to "plan it again")))
            stub.messages.getValue(sid) += msg("msg_4", "assistant", listOf(mapOf("type" to "text", "text" to "Queued."),
                mapOf("type" to "card", "cardType" to "rate-limit", "data" to mapOf("code" to "StrategyLimit", "id" to "thr_1", "state" to "waiting"))))
        }
        val list = chat.window.decorView.allViews.filterIsInstance<RecyclerView>().first()
        // The list is laid out tall so both cards bind. The wait ends when the StrategyLimit
        // card's text with the wait appears.
        until("the rate-limit card") { "任务已提交，预计等待 10 分钟" in texts(laidOut(list, height = 20_000, atMost = true)) }
        assertTrue("当前资源紧张，任务排队中，请稍候" in texts(list))
        // Each card part is drawn once.
        assertEquals(2, list.allViews.count { it is RateLimitCardView })
        // The card's upgrade button opens the upgrade page, as the upgrade banner does.
        SharedPrefsStore.getInstance().remove("dumate_points", "membership_level")
        // findViewById returns the first upgrade group in the list. Its tap must open the plain
        // upgrade URL, with no entrance suffix.
        list.findViewById<View>(R.id.rateLimitUpgradeGroup).performClick()
        val page = generateSequence { shadowOf(chat).nextStartedActivity }.last { it.component?.className == DuMateWebActivity::class.java.name }
        assertEquals(RequestUrls.proUpgradeUrl(), page.getStringExtra("url"))

        // Only a test's own call makes the cashier stand-in answer paid, for its next pay call.
        CashierHolder.cashier.setNextPayResult(0, "paid")
        val reply = post(openGuidePage(opener()), """{"plugin":"pay","method":"polyPay","params":{"tradeToken":"tt_2","panelType":"full"},"callbackId":"cb2"}""")!!
        assertTrue(reply, reply.contains("\"cb2\"") && reply.contains("\"success\":true") && reply.contains("\"statusCode\":0"))
        // Paid: the app asks the backend to resume the rate-limited use.
        until { !stub.home.throttled }
    }

    @Test(timeout = 30_000)
    fun exhaustedPointsShowTheUpgradeBannerOnTheChatScreenWithTheFirstPurchaseOffer() {
        // Removes any stored dismissal date and membership level so neither affects whether the
        // banner shows or which price it offers.
        listOf("points_tip_dismissed_date", "membership_level").forEach { SharedPrefsStore.getInstance().remove("dumate_points", it) }
        // Used and total points of 200 and 200, so the points are exhausted.
        stub.home.points = 200 to 200
        // single() fails if the chat window holds no upgrade banner or more than one.
        fun banner(chat: DuMateChatActivity) = chat.window.decorView.allViews.filterIsInstance<DuMateUpgradeBanner>().single()
        fun text(chat: DuMateChatActivity) = banner(chat).findViewById<TextView>(R.id.tvUpgradeBannerText).text.toString()

        // Never bought Pro: the first-purchase price.
        val chat = chatScreen()
        until { banner(chat).visibility == View.VISIBLE }
        assertEquals("积分已用完，仅 ¥9.9 开通 Pro，享更多对话等权益", text(chat))
        val upgrade = banner(chat).findViewById<TextView>(R.id.btnUpgradeBanner)
        assertEquals("开通", upgrade.text.toString())
        upgrade.performClick()
        val page = generateSequence { shadowOf(chat).nextStartedActivity }.last { it.component?.className == DuMateWebActivity::class.java.name }
        // The banner's tap adds an entrance parameter to the upgrade URL, unlike the rate-limit
        // card's tap.
        assertEquals(RequestUrls.proUpgradeUrl() + "&upper_entrance=points_exhausted_status_bar", page.getStringExtra("url"))

        // The first-purchase query refused: the app falls back to the regular price.
        stub.failWith("/charge/activity/query", 500, "{\"message\":\"boom\"}")
        val second = chatScreen()
        until { banner(second).visibility == View.VISIBLE }
        assertEquals("积分已用完，低至 ¥53 开通 Pro，享更多对话等权益", text(second))
    }

    @Test
    fun quotaStatusFollowsPointsLeftAndSubscription() {
        // Builds a quota answer with code 0 and reads the evaluated status. Points are passed as
        // strings, exactly as the bean carries them.
        fun status(used: String, total: String, subscribed: Boolean = false, throttled: Boolean = false) =
            PointsQuotaRequest().evaluateQuota(
                PointsQuotaBean(
                    code = 0,
                    result = PointsQuotaBean.Result(
                        isSubscribed = subscribed, usedPoints = used, totalPoints = total,
                        modelThrottleInfo = PointsQuotaBean.ModelThrottleInfo(throttled = throttled, reason = "busy"),
                    ),
                )
            ).status
        // Exhausted points win over throttling; 500 left is low for a subscriber only.
        assertEquals(QuotaStatus.NO_POINTS, status("200", "200", throttled = true))
        // With 0 of 200 used, throttling decides the status.
        assertEquals(QuotaStatus.THROTTLED, status("0", "200", throttled = true))
        // 500 of 1000 used yields LOW for a subscriber and OK for a non-subscriber with the same
        // numbers.
        assertEquals(QuotaStatus.LOW, status("500", "1000", subscribed = true))
        assertEquals(QuotaStatus.OK, status("500", "1000"))
        // A used value that is not a number yields ERROR.
        assertEquals(QuotaStatus.ERROR, status("x", "1000"))
    }

    @Test(timeout = 30_000)
    fun signedOutQuotaIsAnErrorAndHidesTheBanner() = runBlocking {
        val banner = DuMateUpgradeBanner(opener())
        val result = PointsQuotaManager.loadQuota(banner)
        assertEquals(QuotaStatus.ERROR, result.status)
        // No sign-in happened in this test, so the quota is not loaded and the banner is left
        // hidden.
        assertEquals("not_logged_in", result.reason)
        assertTrue(banner.visibility != View.VISIBLE)
    }

    @Test(timeout = 30_000)
    fun minePageShowsPointsAndTheGrowthBannerAndOpensAboutAndItsDocuments() {
        stub.home.points = 150 to 200
        signIn()
        // The page's openMine opens the Mine page for the signed-in user.
        val page = openGuidePage(opener())
        // The bridge call's reply is ignored. Only the Mine screen it starts is checked.
        post(page, """{"plugin":"app","method":"openMine","params":{},"callbackId":"m1"}""")
        val mineIntent = shadowOf(page).nextStartedActivity
        assertEquals(DuMateSettingActivity::class.java.name, mineIntent.component!!.className)
        val mine = Robolectric.buildActivity(DuMateSettingActivity::class.java, mineIntent).setup().get()
        // The points row shows used and total as "150/200", taken from the stub's 150 to 200.
        until { mine.findViewById<TextView>(R.id.tv_points).text.toString() == "150/200" }
        // The points row holding the count opens the points page.
        labelled(mine.window.decorView, "150/200").performClick()
        assertEquals(RequestUrls.pointsConsumeUrl(), shadowOf(mine).nextStartedActivity.getStringExtra("url"))

        // The growth banner follows the growth plan's status on the backend (refreshed at login-ready).
        val pager = mine.findViewById<View>(R.id.pagerGrowthContest)
        // Hidden while the stub lists no growth campaign.
        assertEquals(View.GONE, pager.visibility)
        stub.home.campaigns += "growth_plan_2026"
        // Forces a status refresh after the stub gains the campaign, so the pager appears without
        // a new sign-in.
        GrowthEntranceMgr.refreshStatus()
        until { pager.visibility == View.VISIBLE }

        val menu = mine.findViewById<RecyclerView>(R.id.menuRecyclerView)
        // Lays the menu out so its items bind; findViewHolderForAdapterPosition returns null for
        // an item that is not laid out.
        laidOut(menu, height = 1920, atMost = true)
        // Menu positions 0 to 3 open About, privacy permissions, device management and the cloud
        // browser, in that order.
        menu.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val aboutIntent = shadowOf(mine).nextStartedActivity
        assertEquals(DuMateAboutActivity::class.java.name, aboutIntent.component!!.className)

        val about = Robolectric.buildActivity(DuMateAboutActivity::class.java, aboutIntent).setup().get()
        // The version line is "V." followed by the build's version name.
        assertEquals("V." + BuildConfig.VERSION_NAME, about.findViewById<TextView>(R.id.tvVersion).text.toString())
        labelled(about.window.decorView, "用户协议").performClick()
        assertEquals(RequestUrls.userAgreementUrl(), shadowOf(about).nextStartedActivity.getStringExtra("url"))
        labelled(about.window.decorView, "隐私政策").performClick()
        assertEquals(RequestUrls.privacyPolicyUrl(), shadowOf(about).nextStartedActivity.getStringExtra("url"))

        menu.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(DuMatePrivacyPermissionActivity::class.java.name, shadowOf(mine).nextStartedActivity.component!!.className)
        menu.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals(DeviceManagementActivity::class.java.name, shadowOf(mine).nextStartedActivity.component!!.className)
        menu.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        assertEquals(DumateCloudBrowserActivity::class.java.name, shadowOf(mine).nextStartedActivity.component!!.className)
    }

    @Test(timeout = 30_000)
    fun experienceSwitchFollowsTheBackendAndRollsBackWhenRefused() {
        // The backend says off while the cache says on. The switch must end up unchecked once the
        // backend's answer arrives.
        stub.userConfig["improvement"] = 0
        // The screen first shows the cached value; the backend's answer then replaces it.
        SharedPrefsStore.getInstance().put("dumate_privacy", "improvement_enabled", true)
        val host = opener()
        val privacy = Robolectric.buildActivity(
            DuMatePrivacyPermissionActivity::class.java, Intent(host, DuMatePrivacyPermissionActivity::class.java)
        ).setup().get()
        val switch = privacy.findViewById<Switch>(R.id.switchExperience)
        until { !switch.isChecked }

        // Turning the switch on sends the update, and the stub records 1.
        switch.performClick()
        until { stub.userConfig["improvement"] == 1 }

        stub.failWith("/user/config/improvement/update", 500, "{\"message\":\"boom\"}")
        // With the update failing, the switch flips off at once, as asserted next, then returns to
        // on. The stub keeps 1 because the failed call changed nothing.
        switch.performClick()
        assertTrue(!switch.isChecked)
        until { switch.isChecked }
        assertEquals(1, stub.userConfig["improvement"])
    }

    @Test(timeout = 30_000)
    fun permissionItemsShowWhatIsGrantedAndATapOpensTheAppsPermissionSettings() {
        // Camera and microphone are granted, so their items show the second label. The rest show
        // the first.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO)
        // As the Mine page's menu opens it.
        val privacy = Robolectric.buildActivity(
            DuMatePrivacyPermissionActivity::class.java, Intent(opener(), DuMatePrivacyPermissionActivity::class.java)
        ).setup().get()
        val items = listOf(R.id.itemPhotos, R.id.itemCamera, R.id.itemLocation, R.id.itemMicrophone, R.id.itemClipboard)
        // The clipboard has no permission to ask: it always leads to the settings.
        assertEquals(listOf("去设置", "允许访问", "去设置", "允许访问", "去设置"),
            items.map { privacy.findViewById<View>(it).findViewById<TextView>(R.id.tvPermissionAction).text.toString() })
        privacy.findViewById<View>(R.id.itemLocation).performClick()
        val settings = shadowOf(privacy).nextStartedActivity
        // The settings intent uses this action string with the app's package as
        // EXTRA_PACKAGE_NAME.
        assertEquals("android.settings.MANAGE_APP_PERMISSIONS", settings.action)
        assertEquals(app.packageName, settings.getStringExtra(Intent.EXTRA_PACKAGE_NAME))
    }

    @Test
    fun featureGuideWaitsForASignedInUser() {
        val host = opener()
        // No user is signed in, so tryShow returns false, shows no dialog, and does not mark the
        // file_library guide as shown.
        assertFalse(FeatureGuideDialog.tryShow(host, FeatureGuideDialog.buildFileLibraryConfig()))
        assertNull(ShadowDialog.getLatestDialog())
        assertFalse(FeatureGuideDialog.isFeatureShown("file_library"))
    }
}
