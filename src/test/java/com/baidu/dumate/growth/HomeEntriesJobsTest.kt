package com.baidu.dumate.growth

import android.os.Looper
import android.view.View
import androidx.core.view.allViews
import androidx.recyclerview.widget.RecyclerView
import com.baidu.dumate.R
import com.baidu.dumate.activity.DuMateChatActivity
import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.module.growth.GrowthEntranceMgr
import com.baidu.dumate.module.growth.GrowthPageStatusCache
import com.baidu.dumate.module.growth.GrowthPreferences
import com.baidu.dumate.store.SharedPrefsStore
import com.baidu.dumate.testsupport.BackendStandIn
import com.baidu.dumate.testsupport.app
import com.baidu.dumate.testsupport.chatOn
import com.baidu.dumate.testsupport.clearHomeDraft
import com.baidu.dumate.testsupport.createSession
import com.baidu.dumate.testsupport.laidOut
import com.baidu.dumate.testsupport.launchChat
import com.baidu.dumate.testsupport.signIn
import com.baidu.dumate.testsupport.until
import com.baidu.dumate.stub.server.growth
import com.baidu.tzeditor.base.model.BaseApplication
import com.baidu.dumate.activity.launch.LaunchStrategyPrefs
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
import org.robolectric.shadows.ShadowLog
import privacy.PrivacyState
import java.util.concurrent.Semaphore

/**
 * The chat screen's entries as the app starts them: the history drawer's gift icon, red dot and guide, and a reply's
 * follow-up suggestions and deep-think guide (a tap on either sends through the same gate, so one is tapped), against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class HomeEntriesJobsTest {

    @get:Rule val backend = BackendStandIn()
    private val stub get() = backend.stub

    @Before
    fun setUp() {
        BaseApplication.mContext = app
        SharedPrefsStore.getInstance().put("app_user_logic", "first_use", false)
        LaunchStrategyPrefs.isConsumed = true
        PrivacyState.acceptPrivacy()
        clearHomeDraft()
    }

    @After
    fun tearDown() {
        // Logout resets the app-wide growth caches for the next test.
        LoginManager.logout()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun drawerOf(chat: DuMateChatActivity) = chat.historyDrawerDelegate!!.historyDrawerView

    @Test(timeout = 60_000)
    fun drawerGiftShowsWhileTheGrowthPlanRunsAndItsTapClearsTheRedDot() {
        // The stand-in holds each page-status answer until the test lets it through.
        val answers = Semaphore(0).also { stub.growth.statusAnswers = it }
        stub.home.campaigns += "growth_plan_2026"
        signIn()
        until("the sign-in's status fetch") { answers.hasQueuedThreads() }
        answers.release()
        until("the status") { GrowthPageStatusCache.openedFlow.value == false }
        // The chat screen's login listener fetches the status again; its answer is held past the tap.
        val chat = launchChat().get()
        val gift = drawerOf(chat).findViewById<android.widget.ImageView>(R.id.iv_drawer_gift)
        val dot = drawerOf(chat).findViewById<View>(R.id.iv_drawer_gift_red_dot)
        until("the gift, its red dot and a status fetch") { gift.visibility == View.VISIBLE && dot.visibility == View.VISIBLE && answers.hasQueuedThreads() }
        // The gift draws its image, not only the red dot.
        assertTrue((gift.drawable?.intrinsicWidth ?: 0) > 0)

        gift.performClick()
        ShadowLog.clear()
        answers.release()
        until("the late status answer") { ShadowLog.getLogsForTag("GrowthPageStatusCache").any { it.msg.startsWith("refresh completed") } }
        shadowOf(Looper.getMainLooper()).idle()
        // The booster page goes through the app's webview link; the page counts as opened and the dot goes.
        assertEquals(true, GrowthPageStatusCache.openedFlow.value)
        assertEquals(View.GONE, dot.visibility)
    }

    @Test(timeout = 60_000)
    fun openedDrawerGuidesToTheGiftOnceUnlessTheGrowthDialogCameFirst() {
        val dialogShown = GrowthPreferences.isOpDialogShown
        try {
            GrowthPreferences.isGuideOverlayShown = false
            // The home page's growth dialog was shown: the drawer's guide gives way to it.
            GrowthPreferences.isOpDialogShown = true
            stub.home.campaigns += "growth_plan_2026"
            signIn()
            val chat = launchChat().get()
            val delegate = chat.historyDrawerDelegate!!
            fun guide() = chat.window.decorView.findViewById<View>(R.id.btn_go_and_see)
            until("the gift") { drawerOf(chat).findViewById<View>(R.id.iv_drawer_gift).visibility == View.VISIBLE }
            delegate.openDrawer()
            settle(chat)
            assertTrue(chat.isDrawerOpen() && guide() == null)
            delegate.closeDrawer()
            settle(chat)

            GrowthPreferences.isOpDialogShown = false
            delegate.openDrawer()
            settle(chat)
            until("the guide") { guide() != null }
            assertTrue(GrowthPreferences.isGuideOverlayShown)
            chat.window.decorView.findViewById<View>(R.id.iv_close).performClick()
            assertEquals(null, guide())
        } finally {
            GrowthPreferences.isGuideOverlayShown = false
            GrowthPreferences.isOpDialogShown = dialogShown
        }
    }

    /** Robolectric draws no frames: the drawer's slide is moved on frame by frame until it rests. */
    private fun settle(chat: DuMateChatActivity) = repeat(40) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16))
        (drawerOf(chat).parent as androidx.drawerlayout.widget.DrawerLayout).computeScroll()
    }

    @Test(timeout = 60_000)
    fun drawerGiftStaysHiddenWhenNoGrowthPlanRuns() {
        signIn()
        val chat = launchChat().get()
        val gift = drawerOf(chat).findViewById<View>(R.id.iv_drawer_gift)
        until("the growth status") { GrowthEntranceMgr.entrance.value.activityEnabled == false }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, gift.visibility)
        assertEquals(View.GONE, drawerOf(chat).findViewById<View>(R.id.iv_drawer_gift_red_dot).visibility)
    }

    @Test(timeout = 60_000)
    fun followUpOfAReplyAsksItsQueryAndTheSuggestionsClose() {
        signIn()
        val sid = createSession("Trip plan")
        fun msg(mid: String, role: String, parts: List<Map<String, Any?>>) = mutableMapOf<String, Any?>(
            "info" to mutableMapOf<String, Any?>("id" to mid, "sessionID" to sid, "role" to role, "requestID" to "r1", "finish" to "stop",
                "time" to mutableMapOf<String, Any?>("created" to 1L, "completed" to 2L)),
            "parts" to parts.mapIndexed { j, p -> p + mapOf("id" to "prt_${mid}_$j", "sessionID" to sid, "messageID" to mid) },
        )
        stub.messages.getValue(sid) += msg("msg_1", "user", listOf(mapOf("type" to "text", "text" to "plan a trip")))
        stub.messages.getValue(sid) += msg("msg_2", "assistant", listOf(
            mapOf("type" to "tool", "tool" to "bash", "callID" to "c1", "state" to mapOf("status" to "completed", "input" to mapOf("command" to "date"))),
            mapOf("type" to "text", "text" to "Here is the plan."),
            // Two suggestions and one the app drops (its kind is unknown).
            mapOf("type" to "follow-up", "items" to listOf(
                mapOf("query" to "Book the hotels", "followUpType" to "drive_action", "rank" to 1),
                mapOf("query" to "Add a day in Kyoto", "followUpType" to "extend_conversation", "rank" to 0),
                mapOf("query" to "Unknown kind", "followUpType" to "other", "rank" to 2),
            )),
            mapOf("type" to "deep-think-guide", "text" to "Think deeper", "autoSendQuery" to "Compare the routes in depth"),
        ))
        val chat = chatOn(sid).get()
        val list = chat.window.decorView.allViews.filterIsInstance<RecyclerView>().first()
        fun shown(text: String) = laidOut(list, height = 20_000, atMost = true).allViews.any { it is android.widget.TextView && it.isShown && it.text.toString() == text }
        until("the suggestions") { shown("Book the hotels") && shown("Add a day in Kyoto") && shown("Think deeper") }
        assertFalse(shown("Unknown kind"))

        tap(list, "Add a day in Kyoto")
        until("the follow-up sent") { sentTexts().contains("Add a day in Kyoto") }
        // Sent: the suggestions of that reply go.
        until("the suggestions to close") { !shown("Book the hotels") && !shown("Think deeper") }
    }

    /** Taps the nearest clickable view holding the text view that reads [text]. */
    private fun tap(root: View, text: String) {
        var v: View = root.allViews.first { it is android.widget.TextView && it.isShown && it.text.toString() == text }
        while (!v.isClickable) v = v.parent as View
        v.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun sentTexts(): List<String> = stub.messages.values.flatten().filter { (it["info"] as Map<*, *>)["role"] == "user" }
        .flatMap { (it["parts"] as List<*>).map { p -> (p as Map<*, *>)["text"].toString() } }
}
