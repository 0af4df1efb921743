package com.baidu.dumate.chat

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.ConcatAdapter
import androidx.core.view.allViews
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.baidu.dumate.R
import com.baidu.dumate.activity.DuMateChatActivity
import com.baidu.dumate.activity.DuMateWebActivity
import com.baidu.dumate.chat.adapter.DrawerTaskAdapter
import com.baidu.dumate.chat.model.DrawerItem
import com.baidu.dumate.chat.util.SessionReadStatusStore
import com.baidu.dumate.chat.view.DuMateHistoryDrawerView
import com.baidu.dumate.module.schedule.activity.ScheduleListActivity
import com.baidu.dumate.project.ProjectDetailActivity
import com.baidu.dumate.request.RequestUrls
import com.baidu.dumate.store.SharedPrefsStore
import com.baidu.dumate.store.UserLogicPrefs
import com.baidu.dumate.stub.server.addProject
import com.baidu.dumate.testsupport.app
import com.baidu.dumate.testsupport.BackendStandIn
import com.baidu.dumate.testsupport.createJob
import com.baidu.dumate.testsupport.createSession
import com.baidu.dumate.testsupport.hasText
import com.baidu.dumate.testsupport.labelled
import com.baidu.dumate.testsupport.laidOut
import com.baidu.dumate.testsupport.launchChat
import com.baidu.dumate.testsupport.signIn
import com.baidu.dumate.testsupport.until as waitUntil
import com.baidu.sapi2.SapiAccountManager
import com.baidu.tzeditor.base.model.BaseApplication
import android.os.SystemClock
import java.time.Duration
import java.time.Instant
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import privacy.PrivacyState

/**
 * The history drawer as the chat screen installs it (HistoryDrawerDelegate over the launcher's chat screen),
 * against the backend stand-in: sessions, scheduled tasks and projects listed, a session opened and marked read,
 * its running state polled, and the long-press menu's pin, rename and delete.
 */
@RunWith(RobolectricTestRunner::class)
class HistoryDrawerJobsTest {

    @get:Rule val backend = BackendStandIn()
    private val stub get() = backend.stub
    private var screen: ActivityController<DuMateChatActivity>? = null

    @Before
    fun setUp() {
        BaseApplication.mContext = app
        PrivacyState.acceptPrivacy()
        // The drawer shows its cached list first; SharedPrefsStore keeps it across tests.
        SharedPrefsStore.getInstance().put("dumate_drawer", "key_drawer_sessions", "")
        wallClock()
        SessionReadStatusStore.init(app)
        SessionReadStatusStore.clearAll()
        // The settings store keeps its files across tests: the sidebar lists every session only with remote control on.
        UserLogicPrefs.setRemoteControlEnabled(true)
    }

    @After
    fun tearDown() {
        // The screen's drawer polls and reloads while it lives; it goes before the stand-in does.
        screen?.pause()?.stop()?.destroy()
        SapiAccountManager.getInstance().logout()
    }

    /** What a failed wait reports: the drawer's rows once a test has its screen. */
    private var shown: () -> Any? = { null }

    /**
     * The app's clock is the looper's; the stand-in's session times are the wall clock's. The drawer compares its
     * read times with those, so the looper's clock is set a minute ahead of the wall clock, past any session time
     * a test makes.
     */
    private fun wallClock() {
        ShadowSystemClock.advanceBy(Duration.ofMillis(Instant.now().toEpochMilli() + 60_000 - SystemClock.uptimeMillis()))
    }

    /** Runs the main looper until [done] holds; a failed wait reports the drawer's rows. */
    private fun until(done: () -> Boolean) = runCatching { waitUntil(done = done) }
        .getOrElse { throw AssertionError("condition not reached; the drawer shows ${shown()}", it) }

    /** The chat screen as the launcher opens it. */
    private fun chat(): DuMateChatActivity = launchChat().also { screen = it }.get()

    /** Robolectric draws no frames, so the drawer's slide is moved on here frame by frame until it rests. */
    private fun settle(drawer: DuMateHistoryDrawerView) = repeat(40) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        (drawer.parent as DrawerLayout).computeScroll()
    }

    /** Opens the drawer as the chat screen's drawer button does, and lets it slide in. */
    private fun open(chat: DuMateChatActivity, drawer: DuMateHistoryDrawerView) {
        chat.historyDrawerDelegate!!.openDrawer()
        settle(drawer)
        assertTrue(chat.isDrawerOpen())
    }

    private fun drawer(chat: DuMateChatActivity) = chat.historyDrawerDelegate!!.historyDrawerView

    private fun list(drawer: DuMateHistoryDrawerView): RecyclerView = laidOut(drawer.allViews.filterIsInstance<RecyclerView>().first(), 900, 6000)

    private fun items(drawer: DuMateHistoryDrawerView): List<DrawerItem> =
        (list(drawer).adapter as ConcatAdapter).adapters.filterIsInstance<DrawerTaskAdapter>().single().getItemsCopy()

    private fun tasks(drawer: DuMateHistoryDrawerView) = items(drawer).filterIsInstance<DrawerItem.Task>()

    /** The drawer's row showing [text]. */
    private fun row(drawer: DuMateHistoryDrawerView, text: String): View = list(drawer).children.first { hasText(it, text) }

    /** Long-presses the task row [title] and taps [entry] of its menu. */
    private fun menu(drawer: DuMateHistoryDrawerView, title: String, entry: String) {
        row(drawer, title).performLongClick()
        shadowOf(app).latestPopupWindow.contentView.allViews
            .first { it is TextView && it.text.toString() == entry }
            .performClick()
    }

    @Test(timeout = 60_000)
    fun drawerOpensASessionMarksItReadFollowsItsRunningStateAndOpensProjectsAndTheScheduleList() {
        val trip = createSession("Trip plan")
        val notes = createSession("Notes")
        val news = createJob("Morning news")
        stub.addProject("prj_1", "Trip")
        stub.addProject("prj_2", "Work")
        // Notes was last read before its latest reply; the agent waits for an answer in Trip plan.
        SessionReadStatusStore.markRead(notes, 1L)
        stub.askQuestion(trip, "Which city?", listOf("Hangzhou", "Suzhou"))
        signIn()
        val chat = chat()
        val drawer = drawer(chat)
        shown = { items(drawer) }
        open(chat, drawer)
        until { tasks(drawer).map { it.title }.toSet() == setOf("Trip plan", "Notes", "Morning news") }
        until { items(drawer).filterIsInstance<DrawerItem.Project>().map { it.item.title } == listOf("Trip", "Work") }
        assertEquals(news.id, tasks(drawer).single { it.title == "Morning news" }.jobId)
        assertEquals(DrawerItem.Task.Status.UNREAD, tasks(drawer).single { it.sessionID == notes }.status)
        until { tasks(drawer).single { it.sessionID == trip }.iconType == 2 }

        // Tapping a task opens its session on the chat screen; the drawer, opened again, marks it read and highlights it.
        row(drawer, "Notes").performClick()
        until { chat.activeDelegate.sessionId == notes }
        settle(drawer)
        assertFalse(chat.isDrawerOpen())
        open(chat, drawer)
        until { tasks(drawer).single { it.sessionID == notes }.status == DrawerItem.Task.Status.IDLE }
        until { tasks(drawer).single { it.sessionID == notes }.highlight }

        // While the drawer is open its poll picks up a running session.
        stub.status[trip] = "busy"
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        until { tasks(drawer).single { it.sessionID == trip }.status == DrawerItem.Task.Status.RUNNING }
        assertEquals(DrawerItem.Task.Status.IDLE, tasks(drawer).single { it.sessionID == notes }.status)

        // A project row opens that project's page; the automation entry, by its word, opens the scheduled tasks.
        row(drawer, "Work").performClick()
        val project = shadowOf(chat).nextStartedActivity
        assertEquals(ProjectDetailActivity::class.java.name, project.component!!.className)
        assertEquals("prj_2", project.getStringExtra("projectId"))
        labelled(list(drawer), chat.getString(R.string.feature_guide_automation_title)).performClick()
        assertEquals(ScheduleListActivity::class.java.name, shadowOf(chat).nextStartedActivity.component!!.className)
    }

    @Test(timeout = 60_000)
    fun drawerListsTheSessionsWhenTheStatusRequestFails() {
        createSession("Trip plan")
        stub.failWith("/session/status", 500, """{"message":"down"}""")
        signIn()
        val chat = chat()
        val drawer = drawer(chat)
        shown = { items(drawer) }
        open(chat, drawer)
        until { tasks(drawer).map { it.title } == listOf("Trip plan") }
    }

    @Test(timeout = 60_000)
    fun drawerMenuPinsRenamesAndDeletesAndAJobTheBackendNoLongerHasStaysUnpinned() {
        val trip = createSession("Trip plan")
        val budget = createSession("Budget")
        val news = createJob("Morning news")
        val old = createJob("Old report")
        signIn()
        val chat = chat()
        val drawer = drawer(chat)
        shown = { items(drawer) }
        open(chat, drawer)
        until { tasks(drawer).size == 4 }

        // Pinning a session and a scheduled task reaches the backend and moves them first.
        menu(drawer, "Budget", "置顶")
        until { stub.sessions[budget]!!["isPinned"] == true }
        menu(drawer, "Morning news", "置顶")
        until { stub.scheduler.jobs[news.id]!!["isPinned"] == 1 }
        until { tasks(drawer).take(2).map { it.title }.toSet() == setOf("Budget", "Morning news") }
        assertTrue(tasks(drawer).take(2).all { it.isPinned })

        // Rename: a blank title changes nothing, a new one reaches the backend.
        menu(drawer, "Trip plan", "重命名")
        var dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.window!!.decorView.allViews.filterIsInstance<EditText>().single().setText("   ")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Trip plan", stub.sessions[trip]!!["title"])
        menu(drawer, "Trip plan", "重命名")
        dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.window!!.decorView.allViews.filterIsInstance<EditText>().single().setText("Hangzhou trip")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        until { stub.sessions[trip]!!["title"] == "Hangzhou trip" && tasks(drawer).any { it.title == "Hangzhou trip" } }

        // Deleting a scheduled task deletes its job; a session is deleted as a session.
        menu(drawer, "Morning news", "删除")
        until { !stub.scheduler.jobs.containsKey(news.id) && tasks(drawer).none { it.jobId == news.id } }
        menu(drawer, "Budget", "删除")
        until { !stub.sessions.containsKey(budget) && tasks(drawer).none { it.sessionID == budget } }

        // A job deleted elsewhere cannot be pinned: the drawer says so and keeps it where it was.
        stub.scheduler.jobs.remove(old.id)
        menu(drawer, "Old report", "置顶")
        until { ShadowToast.getTextOfLatestToast() == "置顶失败，请重试" }
        assertTrue(tasks(drawer).none { it.isPinned })
    }

    @Test(timeout = 60_000)
    fun skillAndMomentsShowTheirPreloadedPagesAndConnectAppOpensTheConnectorPage() {
        signIn()
        val chat = chat()
        val drawer = drawer(chat)
        open(chat, drawer)
        /** Taps the drawer entry [entry] and shows the web page it opens. */
        fun page(entry: String): ActivityController<DuMateWebActivity> {
            labelled(list(drawer), entry).performClick()
            return Robolectric.buildActivity(DuMateWebActivity::class.java, shadowOf(chat).nextStartedActivity).setup()
        }
        fun ActivityController<DuMateWebActivity>.webView() = get().findViewById<WebView>(R.id.webView)

        // The drawer preloaded both pages when it opened; each page shows that WebView, and closing the page hands it
        // back, so the page opened again shows the same one (a WebView of its own, or one the pool did not preload
        // for the chat screen, would be a new one each time). The chat comes back to the front before the closed
        // page goes, as it does on the device; that is no login change, and the pool keeps its pages.
        for ((entry, url) in listOf("技能" to RequestUrls.capabilityUrl(), "DM时刻" to RequestUrls.momentsUrl)) {
            val first = page(entry)
            val shown = first.webView()
            assertEquals(url, shadowOf(shown).lastLoadedUrl)
            screen!!.pause().stop()
            first.pause()
            screen!!.restart().resume()
            shadowOf(Looper.getMainLooper()).idle()
            first.stop().destroy()
            val again = page(entry)
            assertSame(shown, again.webView())
            again.pause().stop().destroy()
        }
        assertEquals(RequestUrls.connectorUrl(), shadowOf(page("连接应用").webView()).lastLoadedUrl)
    }
}
