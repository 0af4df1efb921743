/*
 * Drives the schedule list, the task form, the run record sheet and switcher bar in the chat, and
 * the project detail page under Robolectric, with data seeded through the stub backend and the
 * app's request classes. Pages are opened as the app does: a static start method is called on a
 * plain host activity, the intent it recorded is taken from the host's shadow and the target
 * activity is built from it, so the intent's extras are the page's only input. Screens update
 * asynchronously after their requests, so checks poll with until, and RecyclerViews are laid out
 * on demand with laidOut before their rows are read. Popup menus are found through the application
 * shadow's latest popup, and tearDown signs out after tests that signed in.
 */
package com.baidu.dumate.module.schedule

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.allViews
import androidx.core.view.children
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.baidu.dumate.R
import com.baidu.dumate.activity.DuMateChatActivity
import com.baidu.dumate.bean.SessionCreateBean
import com.baidu.dumate.chat.model.DrawerItem
import com.baidu.dumate.module.schedule.activity.ScheduleListActivity
import com.baidu.dumate.module.schedule.service.ScheduleRequest
import com.baidu.dumate.module.schedule.view.ScheduleSessionSwitcherBar
import com.baidu.dumate.project.ProjectDetailActivity
import com.baidu.dumate.request.DuMateApiClient
import com.baidu.dumate.request.SessionUpdateRequest
import com.baidu.dumate.stub.server.addProject
import com.baidu.dumate.testsupport.BackendStandIn
import com.baidu.dumate.testsupport.app
import com.baidu.dumate.testsupport.createJob
import com.baidu.dumate.testsupport.createSession
import com.baidu.dumate.testsupport.hasText
import com.baidu.dumate.testsupport.labelled
import com.baidu.dumate.testsupport.laidOut
import com.baidu.dumate.testsupport.launchChat
import com.baidu.dumate.testsupport.launchIntent
import com.baidu.dumate.testsupport.send
import com.baidu.dumate.testsupport.signIn
import com.baidu.dumate.testsupport.until
import com.baidu.sapi2.SapiAccountManager
import com.baidu.dumate.widget.DuMateInputView
import com.baidu.tzeditor.base.model.BaseApplication
import config.ConfigStore
import java.io.File
import java.io.RandomAccessFile
import java.time.Duration
import java.util.Calendar
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
 * Scheduled tasks and projects on their screens, started from the intents ScheduleListActivity.start and
 * ProjectDetailActivity.startWithId send, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class ScheduleProjectScreensTest {

    /**
     * Rule supplied by BackendStandIn; its stub holds the jobs, runs, sessions and projects.
     */
    @get:Rule val backend = BackendStandIn()
    private val stub get() = backend.stub
    /** The screen the app starts these pages from (an Activity, as the drawer and the project list are). */
    private val host by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    /**
     * Runs before any screen is built, so screens that read BaseApplication.mContext or the
     * first_use flag find them set.
     */
    @Before
    fun setUp() {
        BaseApplication.mContext = app
        ConfigStore.getInstance().put("app_user_logic", "first_use", false)
    }

    /**
     * Undoes signIn() so a later test does not start signed in.
     */
    @After
    fun tearDown() {
        SapiAccountManager.getInstance().logout()
    }

    /**
     * Reads only the rows laid out at this moment, skipping rows without that text view;
     * off-screen items are not included.
     */
    private fun texts(list: RecyclerView, id: Int): List<String> =
        laidOut(list).children.mapNotNull { it.findViewById<TextView>(id)?.text?.toString() }.toList()

    /**
     * first() throws NoSuchElementException if no laid-out row shows that text.
     */
    private fun row(list: RecyclerView, id: Int, text: String): View =
        laidOut(list).children.first { it.findViewById<TextView>(id)?.text?.toString() == text }

    /** Taps the entry titled [title] of the schedule's action menu (a popup filled once its record lookup ends). */
    private fun menu(title: String) {
        // Only the showing popup: an earlier menu stays the latest until this one is shown.
        until {
            // The latest popup may be an earlier, dismissed menu, hence the showing and text
            // checks before tapping.
            val popup = shadowOf(app).latestPopupWindow
            popup != null && popup.isShowing && hasText(popup.contentView, title)
        }
        // Clicks the entry in the popup that matched above.
        labelled(shadowOf(app).latestPopupWindow.contentView, title).performClick()
    }

    @Test(timeout = 60_000)
    fun listStopsAJobAfterConfirmRunsOneShowsItsRecordDeletesOneAndOpensTheForm() {
        // createJob seeds jobs with raw cron strings: daily at 8:00, and 8:00 on days 1 and 5 of
        // the week.
        val daily = createJob("Morning news", "0 8 * * *")
        val weekly = createJob("Weekly report", "0 8 * * 1,5")
        ScheduleListActivity.start(host)
        // Built from the intent ScheduleListActivity.start recorded on the host.
        val activity = Robolectric.buildActivity(ScheduleListActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rvSchedule)
        until { texts(list, R.id.tvScheduleTitle) == listOf("Morning news", "Weekly report") }
        // The more button has an image set.
        assertNotNull(row(list, R.id.tvScheduleTitle, "Morning news").findViewById<ImageView>(R.id.ivScheduleMore).drawable)

        // Stopping asks first; the confirmed stop reaches the backend.
        row(list, R.id.tvScheduleTitle, "Morning news").findViewById<View>(R.id.ivScheduleSwitch).performClick()
        // The stop is sent only after the confirm dialog's OK.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnScheduleConfirmOk).performClick()
        // The stub's job shows enabled set to false once the stop has arrived.
        until { stub.scheduler.jobs[daily.id]!!["enabled"] == false }

        // Run now adds a run; the reloaded card then offers its record, which opens the run's session.
        row(list, R.id.tvScheduleTitle, "Morning news").findViewById<View>(R.id.ivScheduleMore).performClick()
        // The run-now entry.
        menu("立即执行")
        until { stub.scheduler.history[daily.id]?.size == 1 }
        // The success toast follows the run.
        until { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.dumate_schedule_task_trigger_success) }
        // The card is reloaded after the run; until then its menu has no record entry.
        until {
            // Each retry dismisses the popup left from the previous round, so the check below
            // reads the menu just opened.
            shadowOf(app).latestPopupWindow?.dismiss()
            row(list, R.id.tvScheduleTitle, "Morning news").findViewById<View>(R.id.ivScheduleMore).performClick()
            // Eight rounds of advancing the main looper by 25 ms with a real 25 ms sleep, giving
            // work off the main thread wall-clock time while posted main-thread work runs.
            repeat(8) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25)); Thread.sleep(25) }
            hasText(shadowOf(app).latestPopupWindow.contentView, "执行记录")
        }
        // The record entry opens the chat on the run's session.
        menu("执行记录")
        val chat = shadowOf(activity).nextStartedActivity
        assertEquals(DuMateChatActivity::class.java.name, chat.component!!.className)
        // One of the extras is the stub's session id for that run, "ses_job_" plus the job id.
        assertTrue(chat.extras!!.keySet().map { chat.extras!!.get(it) }.contains("ses_job_${daily.id}"))

        // The chat opened on that run steps through the task's runs (it and 54 older ones, each in its own session) with
        // the bar under its title; the bar's centre lists them, 50 a page, the next page asked for at the end of the first.
        val older = (1..54).map { createSession() }
        // History then holds 55 runs: the triggered one plus 54 older, where run i starts i
        // minutes before run 0; for example i = 53 starts 3,180,000 ms earlier, so older[0] is the
        // newest of them and older[53] the oldest.
        stub.scheduler.history[daily.id]!!.addAll(older.mapIndexed { i, s ->
            mapOf("runId" to "run_old_$i", "jobId" to daily.id, "sessionId" to s, "startedAt" to 1_700_000_000_000L - i * 60_000L, "status" to "ok", "readStatus" to "read")
        })
        // The chat is launched with the record's intent, so it opens on the triggered run.
        val chatScreen = launchChat(chat)
        val screen = chatScreen.get()
        // Exactly one switcher bar is in the chat's views.
        val bar = screen.window.decorView.allViews.filterIsInstance<ScheduleSessionSwitcherBar>().single()
        val (previous, next) = listOf(R.id.schedule_session_switcher_previous, R.id.schedule_session_switcher_next).map { bar.findViewById<View>(it) }
        until("the task's runs") { bar.isShown }
        // On the newest run only previous is enabled: there is nothing newer to step to.
        assertTrue(previous.isEnabled && !next.isEnabled)
        previous.performClick()
        // One step back lands on older[0], and next becomes enabled.
        until { screen.activeDelegate.sessionId == older[0] && next.isEnabled }
        bar.findViewById<View>(R.id.schedule_session_switcher_center).performClick()
        // Runs the pending fragment transaction so the sheet can be looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = screen.supportFragmentManager.findFragmentByTag("ScheduleExecutionRecordSheet") as DialogFragment
        assertTrue(hasText(sheet.requireView(), "执行记录"))
        assertNotNull(sheet.requireView().findViewById<ImageView>(R.id.ivScheduleRecordSheetClose).drawable)
        // Lays the list out 1000 px high so rows get bound; the adapter holds the first page of 50
        // runs.
        val records = laidOut(sheet.requireView().findViewById<RecyclerView>(R.id.rvScheduleRecord), height = 1000)
        records.scrollBy(0, 100_000)
        // Scrolling twice reaches the end of the first page, which binds the loading row.
        records.scrollBy(0, 100_000)
        // Position 50 is one past the 50 runs of the first page: the loading row.
        assertNotNull("the loading row", records.findViewHolderForAdapterPosition(50))
        // 55 items once the second page has arrived: all 55 runs, with the loading row gone.
        until("the next page") { records.adapter!!.itemCount == 55 }
        // Laid out again so the newly added rows are bound and the last one can be reached.
        laidOut(records, height = 1000).scrollBy(0, 100_000)
        // Position 0 is the triggered run, so position 54 is older[53], the oldest.
        records.findViewHolderForAdapterPosition(54)!!.itemView.performClick()
        until { screen.activeDelegate.sessionId == older.last() }
        // After the launcher's intent reached the screen, a run opened from the drawer keeps its task's title as the bar steps.
        chatScreen.newIntent(launchIntent())
        screen.openDrawerTask(DrawerItem.Task("Morning news", 0, sessionID = older[0], jobId = daily.id))
        // Opened from the drawer on older[0]; previous is enabled because older runs exist.
        until { screen.activeDelegate.sessionId == older[0] && previous.isEnabled }
        previous.performClick()
        until { screen.activeDelegate.sessionId == older[1] }
        // The task's title is still shown after stepping.
        assertTrue(hasText(screen.window.decorView, "Morning news"))

        // The card opens the task's info page: the task, then its run history; back closes it again.
        row(list, R.id.tvScheduleTitle, "Morning news").performClick()
        // Runs the pending fragment transaction so the info fragment exists.
        shadowOf(Looper.getMainLooper()).idle()
        val info = activity.supportFragmentManager.findFragmentByTag("ScheduleInfoFragment")!!.requireView()
        val history = info.findViewById<RecyclerView>(R.id.rvScheduleInfo)
        // Polls until the task's name and record times, none of them blank, are bound.
        until { "Morning news" in texts(history, R.id.tvScheduleInfoName) && texts(history, R.id.tvRecordTime).let { it.isNotEmpty() && it.none(String::isBlank) } }
        // Its loading row at the end of the first page (50 runs) stands while the rest load.
        history.scrollBy(0, 1_000_000)
        // 56 items: the task's own entry ahead of the 55 runs, once the second page has loaded.
        until("the rest of the runs") { history.adapter!!.itemCount == 56 }
        // onBackPressed is deprecated; it is called directly to pop the info fragment.
        @Suppress("DEPRECATION")
        activity.onBackPressed()
        // Gives the back navigation 300 ms of looper time to remove the fragment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(null, activity.supportFragmentManager.findFragmentByTag("ScheduleInfoFragment"))

        // Delete asks first, then the card and the backend's job are gone.
        row(list, R.id.tvScheduleTitle, "Weekly report").findViewById<View>(R.id.ivScheduleMore).performClick()
        // The delete entry.
        menu("删除")
        // The delete is sent only after the confirm dialog's OK.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnScheduleConfirmOk).performClick()
        // Gone from both the stub's jobs and the list.
        until { !stub.scheduler.jobs.containsKey(weekly.id) && texts(list, R.id.tvScheduleTitle) == listOf("Morning news") }

        activity.findViewById<View>(R.id.ivCreate).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The create button shows the form fragment under this tag.
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("ScheduleTaskCreateFragment"))
    }

    @Test(timeout = 60_000)
    fun formCreatesAWeeklyJobAndEditingARuleItCannotExpressSavesItDailyAtItsStartTime() {
        // Today at 06:45 in the device's time zone, used as the job's run start time.
        val start = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 6); set(Calendar.MINUTE, 45) }.timeInMillis
        // A rule running at 9:00 on the first of January, which the form has no cycle for.
        val yearly = runBlocking {
            ScheduleRequest().createJob(ScheduleRequest.CreateInput(name = "New year", cronExpr = "0 9 1 1 *", message = "Plan the year", runStartTimeMs = start))
        }
        ScheduleListActivity.start(host)
        val activity = Robolectric.buildActivity(ScheduleListActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rvSchedule)
        // The yearly job is the only card.
        until { texts(list, R.id.tvScheduleTitle) == listOf("New year") }

        activity.findViewById<View>(R.id.ivCreate).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // var, because the edit further down opens a new form that is looked up again.
        var form = activity.supportFragmentManager.findFragmentByTag("ScheduleTaskCreateFragment")!!.requireView()
        form.findViewById<EditText>(R.id.dumate_schedule_task_et_instruction).setText("Sum up the week")
        // A blank name is not sent.
        form.findViewById<EditText>(R.id.dumate_schedule_task_et_name).setText("   ")
        // With a blank name, create shows a toast and sends nothing.
        form.findViewById<View>(R.id.dumate_schedule_task_btn_create).performClick()
        assertEquals("请输入任务名称", ShadowToast.getTextOfLatestToast())
        // Still only the yearly job in the stub.
        assertEquals(1, stub.scheduler.jobs.size)
        form.findViewById<EditText>(R.id.dumate_schedule_task_et_name).setText("Weekly report")
        // The repeat row opens a dialog of cycles, from which the weekly option is picked by its
        // text.
        form.findViewById<View>(R.id.dumate_schedule_task_repeat_row).performClick()
        ShadowDialog.getLatestDialog().window!!.decorView.allViews
            .first { it is TextView && it.text.toString() == "每周" }.performClick()
        form.findViewById<View>(R.id.dumate_schedule_task_btn_create).performClick()
        // Compared as sets, since the list order after the create is not pinned down.
        until { texts(list, R.id.tvScheduleTitle).toSet() == setOf("New year", "Weekly report") }
        val weekly = stub.scheduler.jobs.values.single { it["name"] == "Weekly report" }
        // Minute and hour are not pinned, but the rule runs on weekday 1 only; the cron expression
        // is the failure message.
        assertTrue(weekly["cronExpr"].toString(), Regex("\\d+ \\d+ \\* \\* 1").matches(weekly["cronExpr"].toString()))
        // The instruction text is sent as the executor's message.
        assertEquals("Sum up the week", (weekly["executor"] as Map<*, *>)["message"])
        // The form closes after a successful create.
        assertEquals(null, activity.supportFragmentManager.findFragmentByTag("ScheduleTaskCreateFragment"))

        // Once a year is no cycle of the form: it opens as daily at the job's start time and is saved so.
        row(list, R.id.tvScheduleTitle, "New year").findViewById<View>(R.id.ivScheduleMore).performClick()
        // The edit entry.
        menu("编辑任务")
        shadowOf(Looper.getMainLooper()).idle()
        form = activity.supportFragmentManager.findFragmentByTag("ScheduleTaskCreateFragment")!!.requireView()
        // A rule the form cannot express opens as daily.
        assertEquals("每天", form.findViewById<TextView>(R.id.dumate_schedule_task_tv_repeat_value).text.toString())
        form.findViewById<View>(R.id.dumate_schedule_task_btn_create).performClick()
        // Saved as daily at the start time rather than at the rule's 9:00: 06:45 becomes minute
        // 45, hour 6.
        until { stub.scheduler.jobs[yearly.id]!!["cronExpr"] == "45 6 * * *" }
        // The name is kept through the edit.
        assertEquals("New year", stub.scheduler.jobs[yearly.id]!!["name"])
    }

    @Test(timeout = 60_000)
    fun runningAJobTheBackendNoLongerHasShowsItsMessage() {
        val gone = createJob("Old job", "0 9 * * *")
        ScheduleListActivity.start(host)
        val activity = Robolectric.buildActivity(ScheduleListActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rvSchedule)
        // The card is shown before the job is removed below, so the menu still offers it.
        until { texts(list, R.id.tvScheduleTitle) == listOf("Old job") }
        // Removed only from the stub, leaving the card on screen.
        stub.scheduler.jobs.remove(gone.id)
        row(list, R.id.tvScheduleTitle, "Old job").findViewById<View>(R.id.ivScheduleMore).performClick()
        menu("立即执行")
        // The toast shows the backend's own error message.
        until { ShadowToast.getTextOfLatestToast() == "job not found" }
    }

    @Test(timeout = 60_000)
    fun projectShowsItsSessionsAndJobsAndANewTaskOpensTheChatInTheProject() {
        val pid = stub.addProject("prj_1", "Trip", "Plan the trip")
        // Each iteration creates a project session and gives it a title.
        for (title in listOf("Flights", "Hotels")) runBlocking {
            val id = DuMateApiClient.postWithRetryDefault("/session", "SessionCreate", mapOf("projectID" to pid), SessionCreateBean::class.java).body!!.id
            SessionUpdateRequest().updateTitle(id, title)
        }
        runBlocking {
            // The job is tied to the project through workspaceId.
            ScheduleRequest().createJob(ScheduleRequest.CreateInput(name = "Flight prices", cronExpr = "0 7 * * *", message = "Check prices", workspaceId = pid))
        }
        // Signs in before the project page is opened.
        signIn()
        ProjectDetailActivity.startWithId(host, pid, "Trip", null)
        val activity = Robolectric.buildActivity(ProjectDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val tasks = activity.findViewById<RecyclerView>(R.id.projectTaskList)
        // Sessions and the job share one task list, compared as a set.
        until { texts(tasks, R.id.taskTitle).toSet() == setOf("Flights", "Hotels", "Flight prices") }
        assertEquals("Trip", activity.findViewById<TextView>(R.id.projectTitle).text.toString())
        assertEquals("Plan the trip", activity.findViewById<TextView>(R.id.projectDescription).text.toString())
        // The menu button sits in the toolbar; title, description and the task card stack below it instead of under the menu.
        val (menu, title, description, card) = listOf(R.id.projectMenu, R.id.projectTitle, R.id.projectDescription, R.id.projectTaskCard).map { activity.findViewById<View>(it) }
        // Stacked top to bottom: menu, title, description, card, with no overlap.
        assertTrue(menu.bottom <= title.top && title.bottom <= description.top && description.bottom <= card.top)

        val input = activity.findViewById<View>(R.id.projectInputBar)
        input.findViewById<EditText>(R.id.etTaskInput).setText("Book the hotels")
        // Sending starts the chat with the project id and the typed text among its extras.
        input.findViewById<View>(R.id.ivSend).performClick()
        // Runs posted main-thread work so the chat's start is recorded.
        shadowOf(Looper.getMainLooper()).idle()
        val chat = shadowOf(activity).nextStartedActivity
        assertEquals(DuMateChatActivity::class.java.name, chat.component!!.className)
        val extras = chat.extras!!.keySet().map { chat.extras!!.get(it) }
        assertTrue(extras.toString(), extras.contains(pid) && extras.contains("Book the hotels"))
        // The chat screen, open on a global chat, sends the task in a new session of the project, which is answered there.
        val screen = launchChat()
        // Something is sent in a global chat first, so the project's task must not end up in this
        // session.
        send(screen.get(), "Weather tomorrow")
        // Waits until that session exists and the reply has stopped streaming, so the project
        // intent arrives at an idle chat.
        until(timeoutMs = 20_000) { stub.sessions.values.any { it["title"] == "Weather tomorrow" } && !screen.get().activeDelegate.isStreaming }
        // The project's intent is delivered to the chat already open.
        screen.newIntent(chat)
        // The task becomes a new session inside the project, titled with the task text.
        until(timeoutMs = 20_000) { stub.sessions.values.any { it["projectID"] == pid && it["title"] == "Book the hotels" } }
        // A second task from the page is a new session of the project too.
        input.findViewById<EditText>(R.id.etTaskInput).setText("Rent a car")
        input.findViewById<View>(R.id.ivSend).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The second task's intent reaches the same open chat.
        screen.newIntent(shadowOf(activity).nextStartedActivity)
        // It too becomes a new session inside the project.
        until(timeoutMs = 20_000) { stub.sessions.values.any { it["projectID"] == pid && it["title"] == "Rent a car" } }
    }

    @Test(timeout = 60_000)
    fun projectWhoseJobsFailToLoadStillShowsItsSessions() {
        val pid = stub.addProject("prj_1", "Trip", "Plan the trip")
        runBlocking {
            val id = DuMateApiClient.postWithRetryDefault("/session", "SessionCreate", mapOf("projectID" to pid), SessionCreateBean::class.java).body!!.id
            SessionUpdateRequest().updateTitle(id, "Flights")
        }
        // HTTP 200 with code 500 in the body for the project's jobs request.
        stub.failWith("/projects/jobs", 200, """{"code":500,"message":"busy"}""")
        signIn()
        ProjectDetailActivity.startWithId(host, pid, "Trip", null)
        val activity = Robolectric.buildActivity(ProjectDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // The sessions are still listed although the jobs failed to load.
        until { texts(activity.findViewById(R.id.projectTaskList), R.id.taskTitle) == listOf("Flights") }
        // The description is shown as well.
        assertEquals("Plan the trip", activity.findViewById<TextView>(R.id.projectDescription).text.toString())
    }

    @Test(timeout = 60_000)
    fun projectAttachesThePickedFilesToItsInputAndRefusesOneOverTheSizeLimit() {
        // A project added without a description.
        val pid = stub.addProject("prj_1", "Trip")
        signIn()
        ProjectDetailActivity.startWithId(host, pid, "Trip", null)
        val activity = Robolectric.buildActivity(ProjectDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val input = activity.findViewById<DuMateInputView>(R.id.projectInputBar)
        // Free file slots before picking, the baseline for the check below.
        val slots = input.remainingFileSlots()

        // The input's "+" opens the action sheet, whose file entry asks the system picker.
        input.findViewById<View>(R.id.ivAddInInputCollapsed).performClick()
        // Runs the pending fragment transaction so the action sheet can be looked up.
        shadowOf(Looper.getMainLooper()).idle()
        (activity.supportFragmentManager.findFragmentByTag("DumateInputActionDialog") as DialogFragment)
            .requireView().findViewById<View>(R.id.actionFile).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The file entry starts the picker for a result.
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)

        val dir = File(activity.cacheDir, "picked").apply { mkdirs() }
        // setLength gives each file the requested size without writing its content.
        fun file(name: String, size: Long) = Uri.fromFile(File(dir, name).also { RandomAccessFile(it, "rw").use { f -> f.setLength(size) } })
        // Three files: 2,000 bytes, 101 × 1024 × 1024 = 105,906,176 bytes, and 10 bytes; only the
        // middle one is over the 100MB the toast names.
        val picked = ClipData.newRawUri("", file("plan.pdf", 2_000)).apply {
            addItem(ClipData.Item(file("huge.zip", 101L * 1024 * 1024)))
            addItem(ClipData.Item(file("notes.txt", 10)))
        }
        // The pick is delivered with the files in the result's clipData.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().apply { clipData = picked })
        // Two slots taken: the two files under the limit are attached.
        until { input.remainingFileSlots() == slots - 2 }
        // The oversized file is refused with a toast naming it.
        assertTrue(ShadowToast.showedToast("huge.zip 超过 100MB，无法上传"))
    }

    @Test(timeout = 60_000)
    fun anUnknownProjectShowsTheEmptyCardAndAnIntentWithoutIdClosesThePage() {
        // An id the stub has no project for.
        ProjectDetailActivity.startWithId(host, "prj_missing", "Gone", null)
        val activity = Robolectric.buildActivity(ProjectDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // A failed load shows a toast.
        until { ShadowToast.getTextOfLatestToast() == "项目详情加载失败，请重试" }
        assertEquals(emptyList<String>(), texts(activity.findViewById(R.id.projectTaskList), R.id.taskTitle))
        // The page keeps the title passed in the intent.
        assertEquals("Gone", activity.findViewById<TextView>(R.id.projectTitle).text.toString())
        // An unknown project leaves the page open.
        assertFalse(activity.isFinishing)

        // Built without an intent, so without a project id: the page finishes during setup.
        assertTrue(Robolectric.buildActivity(ProjectDetailActivity::class.java).setup().get().isFinishing)
    }
}
