/*
 * Runs FileLibraryActivity and ProjectDetailActivity under Robolectric against BackendStandIn. Its
 * stub is seeded with sessions, artifacts and projects before a screen opens, and read back
 * afterwards to see what the app sent. Screens are driven by clicks, text input, dialogs, popup
 * menus and raw touch events. They are read through rows, groups and row, which lay the
 * RecyclerView out so its children exist. until polls because loads finish off the main thread.
 * setUp and tearDown reset the stored flags, the drawer's cached list and the login, since these
 * persist between tests.
 */
package com.baidu.dumate.activity

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.baidu.dumate.R
import com.baidu.dumate.diagnostics.Diagnostics
import com.baidu.dumate.diagnostics.DiagnosticsHub
import com.baidu.dumate.project.ProjectDetailActivity
import com.baidu.dumate.request.SessionPinRequest
import com.baidu.dumate.store.SharedPrefsStore
import com.baidu.dumate.stub.server.addArtifact
import com.baidu.dumate.stub.server.addProject
import com.baidu.dumate.testsupport.app
import com.baidu.dumate.testsupport.BackendStandIn
import com.baidu.dumate.testsupport.createSession
import com.baidu.dumate.testsupport.finger
import com.baidu.dumate.testsupport.hasText
import com.baidu.dumate.testsupport.inWindow
import com.baidu.dumate.testsupport.labelled
import com.baidu.dumate.testsupport.laidOut
import com.baidu.dumate.testsupport.signIn
import com.baidu.dumate.testsupport.texts
import com.baidu.dumate.testsupport.until
import com.baidu.dumate.widget.PullRefreshRecyclerView
import com.baidu.sapi2.SapiAccountManager
import com.baidu.tzeditor.base.model.BaseApplication
import config.ConfigStore
import java.nio.file.Files
import java.time.Duration
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The file library, a file's preview and its share panel, on the file library screen as the
 * drawer's own "file library" entry opens it, and the file picker as the project page opens it, against the backend
 * stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class FileLibraryJobsTest {

    /**
     * A new backend per test through the JUnit rule; stub is a getter so it always reads the
     * current rule's stub.
     */
    @get:Rule val backend = BackendStandIn()
    private val stub get() = backend.stub
    /**
     * Built lazily and only on first use: a bare activity used as the caller of
     * ProjectDetailActivity.startWithId, whose started intent is then read from its shadow.
     */
    private val host by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    @Before
    fun setUp() {
        // Static callers read the test application as their context.
        BaseApplication.mContext = app
        ConfigStore.getInstance().put("app_user_logic", "first_use", false)
        // The drawer shows its cached list first; SharedPrefsStore keeps it across tests.
        SharedPrefsStore.getInstance().put("dumate_drawer", "key_drawer_sessions", "")
    }

    @After
    fun tearDown() {
        // Tests that call signIn would otherwise leave the account signed in for the next test.
        SapiAccountManager.getInstance().logout()
    }

    /** The screen as DuMateHistoryDrawerView's header starts it. */
    private fun open(): FileLibraryActivity =
        Robolectric.buildActivity(FileLibraryActivity::class.java, Intent(app, FileLibraryActivity::class.java)).setup().get()

    /**
     * laidOut measures and lays out the list so its children are bound. Only children with a
     * file-name view count, so group headers are skipped. Zero-width spaces in the names are
     * stripped so they compare equal to plain strings. Rows scrolled out of the laid-out area are
     * not returned.
     */
    private fun rows(activity: FileLibraryActivity): List<String> {
        val list = laidOut(activity.findViewById<RecyclerView>(R.id.rvArtifactList))
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.tvArtifactName)?.text?.toString() }
            .map { it.replace("\u200B", "") }
    }

    /**
     * Calls rows only for its layout side effect, then reads group titles from the same bound
     * children, in screen order.
     */
    private fun groups(activity: FileLibraryActivity): List<String> {
        val list = activity.findViewById<RecyclerView>(R.id.rvArtifactList)
        rows(activity)
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.tvGroupTitle)?.text?.toString() }
    }

    /**
     * Lays the list out through rows, then returns the first child whose cleaned name equals name.
     * first throws if no bound row shows it.
     */
    private fun row(activity: FileLibraryActivity, name: String): View {
        val list = activity.findViewById<RecyclerView>(R.id.rvArtifactList)
        rows(activity)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tvArtifactName)?.text?.toString()?.replace("\u200B", "") == name }
    }

    /**
     * The 60 s timeout bounds every until loop in the test, since a stuck poll would otherwise
     * hang the run.
     */
    @Test(timeout = 60_000)
    fun libraryListsFiltersByFavouriteSearchesAndKeepsItsRowsWhenALoadFails() {
        // The three artifacts go into one session, and only report.pdf starts as a favourite.
        val sid = createSession("Report work")
        stub.addArtifact(sid, "report.pdf", "document", isFavorite = true)
        stub.addArtifact(sid, "chart.png", "image")
        stub.addArtifact(sid, "notes.md", "document")
        val activity = open()
        until { rows(activity).size == 3 }
        // The default order is the reverse of the order the artifacts were added above.
        assertEquals(listOf("notes.md", "chart.png", "report.pdf"), rows(activity))

        // The filter icon toggles. A second click at 589 turns it off again and brings back all
        // three rows.
        activity.findViewById<View>(R.id.ivFavoriteFilter).performClick()
        until { rows(activity) == listOf("report.pdf") }
        // Unfavouriting under the favourite filter takes the row off once the backend accepted it; its star shows.
        val star = row(activity, "report.pdf").findViewById<ImageView>(R.id.ivArtifactFavorite)
        assertTrue(star.isShown && star.drawable != null)
        star.performClick()
        // Waits on the stub's own record first, so the row is checked only after the backend has
        // stored the change.
        until { stub.artifacts.values.single { it["filename"] == "report.pdf" }["isFavorite"] == false }
        until { rows(activity).isEmpty() }
        activity.findViewById<View>(R.id.ivFavoriteFilter).performClick()
        until { rows(activity).size == 3 }

        activity.findViewById<View>(R.id.ivSearch).performClick()
        activity.findViewById<EditText>(R.id.searchInput).setText("CHART")
        // Advances the main looper's clock 400 ms so the delayed search query fires. The
        // upper-case query still matches chart.png.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        until { rows(activity) == listOf("chart.png") }
        activity.findViewById<EditText>(R.id.searchInput).setText("NOTHING")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        // A query matching nothing shows the empty-search title instead of rows.
        until { texts(activity.window.decorView).contains(activity.getString(R.string.file_empty_search_title)) }
        activity.findViewById<View>(R.id.searchCancel).performClick()
        until { rows(activity).size == 3 }
        // The list back, neither the empty search's words nor the empty library's button stay on screen.
        val shown = texts(activity.window.decorView)
        assertFalse(shown.toString(), activity.getString(R.string.file_empty_search_title) in shown || activity.getString(R.string.file_empty_new_task) in shown)

        // A failed reload keeps what the list showed.
        stub.failWith("/session/artifacts", 500, """{"message":"down"}""")
        // Toggling the filter triggers a reload that now gets the 500 set just above.
        activity.findViewById<View>(R.id.ivFavoriteFilter).performClick()
        until { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.file_library_load_failed) }
        // The three rows loaded before the failure are still bound.
        assertEquals(3, rows(activity).size)
    }

    /**
     * The file picker from the project page's add menu: a library with no files, preloaded before the picker opens, reads as
     * empty; once it has files, the ones picked (Chinese names too) are attached.
     */
    @Test(timeout = 60_000)
    fun thePickerOnAnEmptyLibraryShowsNoFilesAndOnceItHasFilesAttachesThePickedOnes() {
        // The project exists in the stub before sign-in and before the page opens, so its first
        // load finds it.
        val pid = stub.addProject("prj_1", "Maths")
        signIn()
        // Started from host; the resulting intent is picked off host's shadow and built into the
        // project page.
        ProjectDetailActivity.startWithId(host, pid, "Maths", null)
        val project = Robolectric.buildActivity(ProjectDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // Taps the add button in the collapsed input bar and idles so the add menu dialog shows.
        // It then taps the artifact action in that latest dialog, which opens the picker as a new
        // latest dialog.
        fun openPicker() {
            project.findViewById<View>(R.id.projectInputBar).findViewById<View>(R.id.ivAddInInputCollapsed).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.actionArtifact).performClick()
        }
        openPicker()
        // The page's preload (its one async child) has answered before the picker's view is made.
        while (project.lifecycleScope.coroutineContext.job.children.any { it is Deferred<*> }) Thread.sleep(10)
        until { ShadowDialog.getLatestDialog().findViewById<View>(R.id.llPickerEmpty)?.isShown == true }
        // The search and bottom bars fade out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        // Texts are read from the picker dialog's window, not from the project page behind it.
        val shown = texts(ShadowDialog.getLatestDialog().window!!.decorView)
        assertTrue(shown.toString(), app.getString(R.string.file_empty_title) in shown)
        // Neither the load-failed title nor that button label may appear: an empty result must not
        // read as a failure.
        assertFalse(shown.toString(), app.getString(R.string.file_empty_load_failed_title) in shown || "确定" in shown)

        // Closing it means the second openPicker builds a fresh picker that loads the new files.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ivPickerClose).performClick()
        val sid = createSession("Trip work")
        // The session and its files are created after the first picker closed, so only a new load
        // can list them.
        listOf("茶园日出.png", "武夷山行程.md").forEach { stub.addArtifact(sid, it, "document") }
        openPicker()
        // Waits until the second file, the last added, shows in the laid-out picker list.
        until { ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rvPickerList)?.let { hasText(laidOut(it), "武夷山行程.md") } == true }
        val picker = ShadowDialog.getLatestDialog()
        // labelled finds the view showing that text; tapping each name selects it before
        // confirming.
        labelled(picker.window!!.decorView, "茶园日出.png").performClick()
        labelled(picker.window!!.decorView, "武夷山行程.md").performClick()
        picker.findViewById<View>(R.id.btnPickerConfirm).performClick()
        // The picked files count as attached once both names show anywhere on the project page.
        until { texts(project.window.decorView).containsAll(listOf("茶园日出.png", "武夷山行程.md")) }
    }

    @Test(timeout = 60_000)
    fun theProjectAddMenuLogsAnArtifactTapOnlyWhenTheRowIsTapped() {
        val pid = stub.addProject("prj_1", "Maths")
        signIn()
        // Taps are recorded once diagnostics have started, as the login's set-up starts them.
        Diagnostics.start()
        ProjectDetailActivity.startWithId(host, pid, "Maths", null)
        val project = Robolectric.buildActivity(ProjectDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // Writes the current scope's diagnostics files into a new temporary directory. It then
        // counts every "target":"artifact" occurrence across their texts; runBlocking returns the
        // count to the test thread.
        fun artifactTaps() = runBlocking {
            DiagnosticsHub.store!!.snapshotFiles(Diagnostics.currentScope(), Files.createTempDirectory("ui").toFile())
                .sumOf { Regex("\"target\":\"artifact\"").findAll(it.readText()).count() }
        }
        // The diagnostics store outlives a test, so taps are counted from here.
        val before = artifactTaps()
        // Opening the add menu alone must leave the count unchanged.
        project.findViewById<View>(R.id.projectInputBar).findViewById<View>(R.id.ivAddInInputCollapsed).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(before, artifactTaps())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.actionArtifact).performClick()
        // One tap on the artifact row adds exactly one record.
        assertEquals(before + 1, artifactTaps())
    }

    /**
     * A pull on the empty library reloads it, and the files it brings bring back the search and filters; a pull
     * that follows a scroll in the same drag leaves the list ready for the next tap.
     */
    @Test(timeout = 60_000)
    fun aPullOnTheEmptyLibraryReloadsItAndAPullAfterAScrollKeepsTheNextTap() {
        // With no artifacts the empty view shows and the search icon is hidden.
        val activity = open()
        val search = activity.findViewById<View>(R.id.ivSearch)
        until { activity.findViewById<View>(R.id.llArtifactEmpty).isShown && !search.isShown }
        // Added after the empty load, so only a reload triggered by the pull can show it.
        stub.addArtifact(createSession("Later"), "later.md", "document")
        // The list's position in window coordinates; every touch below is placed relative to it.
        val at = inWindow(activity.findViewById<View>(R.id.rvArtifactList))
        // Sends one event to the decor view at x 100 px into the list and y 10 px below its top
        // plus dy.
        fun touch(action: Int, dy: Int) = finger(activity.window.decorView, action, at[0] + 100f, at[1] + 10f + dy)
        // A press followed by moves down to 30, 100 and 300 px is a 300 px downward pull from the
        // top of an empty list.
        listOf(0, 30, 100, 300).forEach { touch(if (it == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE, it) }
        touch(MotionEvent.ACTION_UP, 300)
        until { rows(activity) == listOf("later.md") }
        // With files back, the search icon and the filter bar show again.
        assertTrue(search.isShown && activity.findViewById<View>(R.id.filterBar).isShown)

        // Grouped by session, a drag that scrolls the list down and back past its top into a pull leaves the list
        // idle: the first tap after it folds the header under it.
        listOf("Alpha", "Beta", "Gamma").forEach { t -> createSession(t).let { sid -> repeat(3) { stub.addArtifact(sid, "$t$it.md", "document") } } }
        // Sort by session so the list gets group headers.
        activity.findViewById<View>(R.id.ivSortFilter).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.optSortSession).performClick()
        // Four groups: the session made for later.md plus Alpha, Beta and Gamma.
        until { groups(activity).size == 4 }
        val list = activity.findViewById<PullRefreshRecyclerView>(R.id.rvArtifactList)
        // rows() laid the list out 4000 px tall; the window lays it out again.
        list.requestLayout()
        // Lets the requested layout pass run before the drag starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // The press starts 100 px down. Moving to 0 and -50 drags the content upward, then back to
        // 0 and on to 300 pulls down past the top in the same gesture.
        listOf(100, 0, -50, 0, 300).forEachIndexed { i, dy -> touch(if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE, dy) }
        touch(MotionEvent.ACTION_UP, 300)
        // The pull is over once the list is not refreshing and has slid back to no vertical
        // offset.
        until { !list.refreshing && list.translationY == 0f }
        // The first bound child that has a group title is the header the tap will hit.
        val header = (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<View>(R.id.tvGroupTitle) != null }
        val title = header.findViewById<TextView>(R.id.tvGroupTitle).text.toString()
        // The vertical centre of that header in window coordinates.
        val y = inWindow(header)[1] + header.height / 2f
        // A press and release at the same point make a tap, which the list must take as a tap
        // rather than part of the earlier drag.
        finger(activity.window.decorView, MotionEvent.ACTION_DOWN, at[0] + 100f, y)
        finger(activity.window.decorView, MotionEvent.ACTION_UP, at[0] + 100f, y)
        shadowOf(Looper.getMainLooper()).idle()
        // Files are named after their session, so folding Alpha hides rows such as Alpha0.md that
        // start with its title.
        assertTrue(rows(activity).toString(), rows(activity).none { it.startsWith(title) })
    }

    @Test(timeout = 60_000)
    fun libraryFiltersByTypeSortedBySessionGroupsTheFilesUnderTheirSessionsPinnedFirstAndBySizeShowsTheLargestFirst() {
        val report = createSession("Report work")
        // Only these two get explicit sizes; map.png takes whatever size addArtifact gives by
        // default.
        stub.addArtifact(report, "report.pdf", "document", size = 9000L)
        stub.addArtifact(report, "chart.png", "image", size = 4096L)
        val trip = createSession("Trip work")
        stub.addArtifact(trip, "map.png", "image")
        val activity = open()
        until { rows(activity).size == 3 }

        // The type dialog's choice is applied on confirm.
        activity.findViewById<View>(R.id.typeFilterGroup).performClick()
        // Kept in a var because the second type dialog replaces it below.
        var dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.optImage).performClick()
        dialog.findViewById<View>(R.id.tvTypeConfirm).performClick()
        // Only the two images remain, still in newest-first order.
        until { rows(activity) == listOf("map.png", "chart.png") }
        // The filter label takes the image type's string once the choice is applied.
        assertEquals(activity.getString(R.string.file_type_image), activity.findViewById<TextView>(R.id.tvTypeFilter).text.toString())
        activity.findViewById<View>(R.id.typeFilterGroup).performClick()
        dialog = ShadowDialog.getLatestDialog()
        // Choosing all types and confirming restores the full list.
        dialog.findViewById<View>(R.id.optTypeAll).performClick()
        dialog.findViewById<View>(R.id.tvTypeConfirm).performClick()
        until { rows(activity).size == 3 }

        // Sorted by session, each session's files follow its title.
        activity.findViewById<View>(R.id.ivSortFilter).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.optSortSession).performClick()
        // Groups follow the order the sessions were made, newest first, since nothing is pinned
        // yet.
        until { groups(activity) == listOf("Trip work", "Report work") }
        // Within the groups, map.png comes under Trip work and the other two under Report work.
        assertEquals(listOf("map.png", "chart.png", "report.pdf"), rows(activity))
        // Sorted by size, the largest file comes first.
        activity.findViewById<View>(R.id.ivSortFilter).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.optSortSize).performClick()
        // By size, report.pdf at 9000 bytes comes before chart.png at 4096 bytes.
        until { rows(activity) == listOf("report.pdf", "chart.png", "map.png") }
        // A session pinned as the drawer pins it leads the groups on the next load, its header marked.
        runBlocking { SessionPinRequest().setPinned(report, true) }
        // Picking session sort again makes the next load, which now sees the pin.
        activity.findViewById<View>(R.id.ivSortFilter).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.optSortSession).performClick()
        until { groups(activity) == listOf("Report work", "Trip work") }
        // The first child is the Report work header, whose pin mark is shown.
        assertTrue(activity.findViewById<RecyclerView>(R.id.rvArtifactList).getChildAt(0).findViewById<View>(R.id.ivGroupPin).isShown)
    }

    @Test(timeout = 60_000)
    fun addToChatDownloadsTheFileAndOpensTheChatWithItAndAFileGoneFromTheBackendIsRefused() {
        val sid = createSession("Attach work")
        stub.addArtifact(sid, "brief.pdf", "document")
        // addArtifact returns the key under which the stub stores the artifact, used below to
        // delete it.
        val gone = stub.addArtifact(sid, "gone.pdf", "document")
        val activity = open()
        until { rows(activity).size == 2 }
        // A long press opens the row's popup menu, read through the application shadow's latest
        // popup; the conversation item is then tapped.
        fun addToChat(name: String) {
            row(activity, name).performLongClick()
            shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.menuConversation).performClick()
        }

        addToChat("brief.pdf")
        // Polls with peek, which leaves the intent queued so the next line can take it.
        until { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(DuMateChatActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // The row stays on screen, but the backend no longer has the file.
        stub.artifacts.remove(gone)
        addToChat("gone.pdf")
        until { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.file_add_conversation_fail) }
        // The refused file starts no chat.
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test(timeout = 60_000)
    fun tappingAFileOpensItsPreviewPageDownloadSavesItAndAFileWithoutSessionIsRefused() {
        val sid = createSession("Docs")
        stub.addArtifact(sid, "plan.docx", "document")
        val orphan = stub.addArtifact(sid, "orphan.txt", "document")
        // The orphan's session id is nulled in the stub's own map, so the list receives it without
        // a session.
        stub.artifacts[orphan]!!["sessionID"] = null
        val activity = open()
        until { rows(activity).size == 2 }

        // Idles 200 ms, then checks that the tap on the orphan started nothing.
        row(activity, "orphan.txt").performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(null, shadowOf(activity).nextStartedActivity)

        row(activity, "plan.docx").performClick()
        until { shadowOf(activity).peekNextStartedActivity() != null }
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(DuMateWebActivity::class.java.name, intent.component!!.className)
        val url = intent.getStringExtra("url")!!
        // The preview address lives on the backend's origin and carries the session id.
        assertTrue(url, url.startsWith(stub.origin) && url.contains("filePreview?sessionId=$sid"))
        assertTrue(url, url.contains("name=plan.docx") && url.contains("isFileLibrary=1"))
        // Built from the same intent, the web activity does not finish, so it accepted this
        // address.
        val web = Robolectric.buildActivity(DuMateWebActivity::class.java, intent).setup().get()
        assertFalse(web.isFinishing)

        // Download saves the file; one the backend no longer has is reported as failed.
        fun download(name: String) {
            // Long-press menu again, this time its download item.
            row(activity, name).performLongClick()
            shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.menuDownload).performClick()
        }
        // The menu's notices are its toast-like popup.
        fun notice() = (shadowOf(app).latestPopupWindow?.contentView as? TextView)?.text?.toString()
        // The first download succeeds while the file still exists in the stub.
        download("plan.docx")
        until { notice() == activity.getString(R.string.file_download_success) }
        // Deleting the stub's entry makes the same download fail.
        stub.artifacts.values.removeIf { it["filename"] == "plan.docx" }
        download("plan.docx")
        until { notice() == activity.getString(R.string.file_download_fail) }
    }

    @Test(timeout = 60_000)
    fun shareCopiesTheBackendsLinkAndAnHtmlFileIsPublishedWeChatMissingKeepsThePanel() {
        val sid = createSession("Share work")
        stub.addArtifact(sid, "slides.pdf", "document")
        stub.addArtifact(sid, "page.html", "web")
        val activity = open()
        until { rows(activity).size == 2 }

        // Long-presses the row, taps share in its menu, and requires the share dialog to be
        // showing. Returns that dialog's decor view so actions can be found by their labels.
        fun sharePanel(name: String): View {
            row(activity, name).performLongClick()
            val menu = shadowOf(app).latestPopupWindow.contentView
            menu.findViewById<View>(R.id.menuShare).performClick()
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(dialog.isShowing)
            return dialog.window!!.decorView
        }

        // A share link asked of the backend is copied with the file's name; the panel closes.
        var panel = sharePanel("slides.pdf")
        labelled(panel, activity.getString(R.string.share_action_copy_link)).performClick()
        val clipboard = activity.getSystemService(ClipboardManager::class.java)
        // The link is asked of the backend first, so the clipboard fills asynchronously.
        until { clipboard.primaryClip != null }
        val copied = clipboard.primaryClip!!.getItemAt(0).text.toString()
        // The copied text carries the file name and ends with /s/ plus the single share token the
        // stub handed out.
        assertTrue(copied, copied.contains("slides.pdf") && copied.endsWith("/s/${stub.shares.values.single()}"))
        // After copying, the share dialog is closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        // An HTML file is published instead; WeChat is not installed here, so the panel stays open.
        panel = sharePanel("page.html")
        labelled(panel, activity.getString(R.string.share_action_wechat)).performClick()
        // Sharing an HTML file to WeChat first publishes it, which the stub records.
        until { stub.publishes.isNotEmpty() }
        // Gives the main thread 200 ms in which any close of the panel would have happened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // The published address is served under the backend's /p/ path.
        assertTrue(stub.publishes.values.single()["url"].toString().startsWith("${stub.origin}/p/"))
    }
}
