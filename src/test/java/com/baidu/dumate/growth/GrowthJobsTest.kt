package com.baidu.dumate.growth

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.allViews
import androidx.recyclerview.widget.RecyclerView
import com.baidu.dumate.R
import com.baidu.dumate.activity.DuMateChatActivity
import com.baidu.dumate.activity.DuMateLoginGuideActivity
import com.baidu.dumate.activity.DuMateSettingActivity
import com.baidu.dumate.activity.DuMateWebActivity
import com.baidu.dumate.activity.launch.LaunchStrategyPrefs
import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.module.growth.GrowthPageStatusCache
import com.baidu.dumate.module.schedule.activity.ScheduleListActivity
import com.baidu.dumate.request.RequestUrls
import com.baidu.dumate.store.BoosterTaskStore
import com.baidu.dumate.store.SharedPrefsStore
import com.baidu.dumate.stub.server.addBonusCampaign
import com.baidu.dumate.stub.server.growth
import com.baidu.dumate.testsupport.BackendStandIn
import com.baidu.dumate.testsupport.app
import com.baidu.dumate.testsupport.createJob
import com.baidu.dumate.testsupport.laidOut
import com.baidu.dumate.testsupport.launchChat
import com.baidu.dumate.testsupport.launchIntent
import com.baidu.dumate.testsupport.signIn
import com.baidu.dumate.testsupport.tapCompose
import com.baidu.dumate.testsupport.until
import com.baidu.tzeditor.base.model.BaseApplication
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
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
import org.robolectric.shadows.ShadowToast
import privacy.PrivacyState

/**
 * Booster tasks, the daily login bonus and the campaigns (member bonus, student certification, media contest,
 * coffee), each from the place the app starts it, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class GrowthJobsTest {

    @get:Rule val backend = BackendStandIn()
    private val stub get() = backend.stub

    @Before
    fun setUp() {
        BaseApplication.mContext = app
        // Not a first open: the launch strategy is spent and the clipboard is read.
        SharedPrefsStore.getInstance().put("app_user_logic", "first_use", false)
        LaunchStrategyPrefs.isConsumed = true
        PrivacyState.acceptPrivacy()
        BoosterTaskStore.clear()
    }

    @After
    fun tearDown() {
        // Logout resets the app-wide growth caches for the next test.
        LoginManager.logout()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The chat screen as the launcher (or [link], through the manifest's intent filter) starts it. */
    private fun launch(link: String? = null): ActivityController<DuMateChatActivity> {
        val intent = if (link == null) launchIntent() else
            Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE).setPackage(app.packageName).let { view ->
                val target = app.packageManager.resolveActivity(view, 0)!!.activityInfo
                view.setClassName(target.packageName, target.name)
            }
        return launchChat(intent)
    }

    /** The web pages started from [from] (or the application) since the last call. */
    private fun pagesStarted(from: Activity? = null): List<String> =
        generateSequence { if (from != null) shadowOf(from).nextStartedActivity else shadowOf(app).nextStartedActivity }
            .filter { it.component?.className == DuMateWebActivity::class.java.name }.map { it.getStringExtra("url").orEmpty() }.toList()

    /** Opens the job list from the growth plan's task link and turns the stopped job [name] on. */
    private fun enableJobFromTaskLink(link: String, name: String): ScheduleListActivity {
        val chat = launch(link)
        chat.newIntent(shadowOf(chat.get()).nextStartedActivity)
        val list = Robolectric.buildActivity(ScheduleListActivity::class.java, shadowOf(chat.get()).nextStartedActivity).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.rvSchedule)
        fun row() = (0 until laidOut(rows).childCount).map { rows.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.tvScheduleTitle)?.text?.toString() == name }
        until { row() != null }
        row()!!.findViewById<View>(R.id.ivScheduleSwitch).performClick()
        return list
    }

    private fun stoppedJob(name: String): String {
        val job = createJob(name)
        stub.scheduler.jobs.getValue(job.id)["enabled"] = false
        return job.id
    }

    @Test(timeout = 60_000)
    fun boosterTaskFromTheTaskLinkIsReportedDoneWhenAScheduledJobIsTurnedOn() {
        val id = stoppedJob("Morning news")
        val list = enableJobFromTaskLink("dumate://jobList/open?boosterTaskId=7&boosterTaskType=CREATE_SCHEDULED_TASK", "Morning news")
        until { ShadowToast.getTextOfLatestToast() == list.getString(R.string.dumate_schedule_task_enable_success) }
        assertEquals(listOf(7L), stub.growth.completedTasks)
        assertEquals(true, stub.scheduler.jobs.getValue(id)["enabled"])
        // Reported once: the task is gone from the app.
        assertEquals(null, BoosterTaskStore.getTaskId())
    }

    @Test(timeout = 60_000)
    fun aTaskOfAnotherKindWaitsAndARefusedReportStillEndsTheTask() {
        stoppedJob("Morning news")
        // A skill task is not done by turning a job on: it stays for its own action.
        enableJobFromTaskLink("dumate://jobList/open?boosterTaskId=8&boosterTaskType=USE_SKILL", "Morning news")
        until { ShadowToast.getTextOfLatestToast() == app.getString(R.string.dumate_schedule_task_enable_success) }
        assertTrue(stub.growth.completedTasks.isEmpty())
        assertEquals("8" to "USE_SKILL", BoosterTaskStore.getTaskId() to BoosterTaskStore.getTaskType())

        // The backend refuses the report: the job is still on and the task is not kept for another try.
        stoppedJob("Weekly report")
        stub.failWith("/activity/growth-plan/task/complete", 500, "{\"message\":\"boom\"}")
        ShadowToast.reset()
        enableJobFromTaskLink("dumate://jobList/open?boosterTaskId=9&boosterTaskType=CREATE_SCHEDULED_TASK", "Weekly report")
        until { ShadowToast.getTextOfLatestToast() == app.getString(R.string.dumate_schedule_task_enable_success) }
        until { BoosterTaskStore.getTaskId() == null }
        assertTrue(stub.growth.completedTasks.isEmpty())
    }

    @Test(timeout = 60_000)
    fun loginBonusCardOnTheHomePageClaimsTodaysPointsAndARefusedClaimKeepsIt() {
        stub.growth.checkIn = true
        signIn()
        val chat = launch().get()
        val card = chat.findViewById<View>(R.id.tv_go_signin).parent as View
        until { card.visibility == View.VISIBLE }

        // The backend fails the first claim: the card stays for another try.
        stub.failWith("/points/loginBonus", 500, "{\"message\":\"boom\"}")
        chat.findViewById<View>(R.id.tv_go_signin).performClick()
        until { chat.findViewById<View>(R.id.tv_go_signin).isEnabled }
        assertEquals(View.VISIBLE, card.visibility)
        assertTrue(!stub.growth.bonusIssued)

        stub.clearFailures()
        ShadowDialog.getLatestDialog()?.dismiss()
        chat.findViewById<View>(R.id.tv_go_signin).performClick()
        until { card.visibility == View.GONE }
        assertTrue(stub.growth.bonusIssued)
        assertEquals(200 + stub.growth.bonusPoints, stub.home.points.second)
        assertEquals(chat.getString(R.string.signin_success_with_score), ShadowToast.getTextOfLatestToast())
    }

    @Test(timeout = 60_000)
    fun memberBonusCardComesBeforeTheCheckInAndItsDialogJoinsTheCampaign() {
        stub.growth.checkIn = true
        stub.addBonusCampaign("plan_experience", newUser = true)
        signIn()
        val chat = launch().get()
        val desc = chat.findViewById<TextView>(R.id.tv_bonus_entrance_desc)
        val card = desc.parent as View
        until { card.visibility == View.VISIBLE }
        assertEquals("新用户限时免费领会员!", desc.text.toString())
        assertEquals(View.GONE, (chat.findViewById<View>(R.id.tv_go_signin).parent as View).visibility)

        card.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        // A refused join leaves the dialog open.
        stub.failWith("/activity/join", 500, "{\"message\":\"boom\"}")
        tapCompose(ShadowDialog.getLatestDialog().window!!.decorView, "确认领取")
        until { ShadowToast.getTextOfLatestToast() == chat.getString(R.string.bonus_claim_fail) }
        assertTrue(dialog.isShowing)

        stub.clearFailures()
        tapCompose(ShadowDialog.getLatestDialog().window!!.decorView, "确认领取")
        until { !dialog.isShowing }
        assertEquals(true, stub.growth.bonusCampaigns.getValue("plan_experience")["userJoined"])
        assertEquals(chat.getString(R.string.bonus_claim_success), ShadowToast.getTextOfLatestToast())
        // Joined: the bonus card gives way to the check-in card.
        until { card.visibility == View.GONE && (chat.findViewById<View>(R.id.tv_go_signin).parent as View).visibility == View.VISIBLE }
    }

    @Test(timeout = 60_000)
    fun growthPlanCardOpensTheBoosterPageAndIsClosedForTheDay() {
        stub.home.campaigns += "growth_plan_2026"
        signIn()
        val chat = launch().get()
        val card = chat.findViewById<View>(R.id.tv_go_draw).parent as View
        until { card.visibility == View.VISIBLE }
        // The page status the sign-in asked for has come: an answer landing after the tap would overwrite its mark.
        until { GrowthPageStatusCache.openedFlow.value == false }
        chat.findViewById<View>(R.id.tv_go_draw).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The page goes through the app's webview link, which opens only the app's trusted https hosts (the stand-in's
        // origin is not one); the page counts as opened and the card is closed.
        assertEquals(true, GrowthPageStatusCache.openedFlow.value)
        assertEquals(View.GONE, card.visibility)
        // A later home page the same day leaves it closed.
        val again = launch().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(View.GONE, (again.findViewById<View>(R.id.tv_go_draw).parent as View).visibility)
    }

    @Test(timeout = 60_000)
    fun mediaContestCardOnTheHomePageOpensTheContestAndIsClosedForTheDay() {
        stub.home.campaigns += "self_media_competition_2026"
        signIn()
        val chat = launch().get()
        val card = chat.findViewById<View>(R.id.tv_go_contest).parent as View
        until { card.visibility == View.VISIBLE }
        chat.findViewById<View>(R.id.tv_go_contest).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, card.visibility)
    }

    @Test(timeout = 60_000)
    fun studentCertificationFromADistributionLinkWaitsForTheLoginThenOpens() {
        stub.home.campaigns += "stu_2026"
        stub.growth.studentPopups += "stu_2026"
        // The device has been up for a while (the page opens at most once in five seconds of uptime).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        val chat = launch("dumate://open?track=stu_2026").get()
        shadowOf(Looper.getMainLooper()).idle()
        // Signed out: the link asks for the login, and the certification waits for it.
        val ask = generateSequence { shadowOf(chat).nextStartedActivity }.first { it.component?.className == DuMateLoginGuideActivity::class.java.name }
        val guide = Robolectric.buildActivity(DuMateLoginGuideActivity::class.java, ask).setup()
        assertTrue(pagesStarted().none { "studentCertification" in it })

        signIn()
        lateinit var pages: List<String>
        until { pagesStarted().also { pages = it }.isNotEmpty() }
        assertTrue(pages.toString(), pages.single().endsWith("/studentCertification?track=stu_2026"))
        guide.pause().stop().destroy()
    }

    @Test(timeout = 60_000)
    fun minePageShowsTheMediaContestBannerWhileItRunsAndItOpensTheContestPage() {
        stub.home.campaigns += "self_media_competition_2026"
        signIn()
        val chat = launch().get()
        // The page's openMine sends this intent once signed in.
        val mine = Robolectric.buildActivity(DuMateSettingActivity::class.java, Intent(chat, DuMateSettingActivity::class.java)).setup().get()
        val pager = mine.findViewById<ViewGroup>(R.id.pagerGrowthContest)
        until { pager.visibility == View.VISIBLE }
        laidOut(pager, height = 400)
        val banners = pager.allViews.filterIsInstance<TextView>().toList()
        // The growth plan is not running: the contest is the only banner.
        assertEquals(listOf("自媒体大赛"), banners.map { it.text.toString() })
        banners.single().performClick()
        assertEquals(listOf(RequestUrls.mediaContestUrl), pagesStarted(mine))
    }

    @Test(timeout = 60_000)
    fun coffeeLinkInTheClipboardOpensTheCoffeePageOnlyWhileTheCampaignRuns() {
        signIn()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val link = "组队喝咖啡 A1B2 https://h5.example/activity/starbucks?track=cf_1"
        clipboard.setPrimaryClip(ClipData.newPlainText("", link))
        // Not running: the link is taken and nothing opens. The clipboard is read once the screen's window has focus.
        val first = launch().apply { windowFocusChanged(true) }
        until { clipboard.primaryClip?.getItemAt(0)?.text.isNullOrEmpty() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(emptyList<String>(), pagesStarted(first.get()))
        // The first link's campaign check may still be on its way (the looper's clock is not the stand-in's): the first
        // screen goes before the campaign starts, or, still open, it would open the page for that link too.
        first.pause().stop().destroy()

        stub.home.campaigns += "coffee_2026"
        clipboard.setPrimaryClip(ClipData.newPlainText("", link))
        val chat = launch().apply { windowFocusChanged(true) }.get()
        lateinit var pages: List<String>
        until { pagesStarted(chat).also { pages = it }.isNotEmpty() }
        assertEquals(listOf(RequestUrls.coffeeTeamUrl), pages)
    }
}
