/*
 * Calls the app's schedule and project request classes directly against the stub backend, inside
 * runBlocking so their suspend functions complete before each assertion. Jobs are created from
 * CreateInput whose cron expression CronConverter derives from a ScheduleCreateForm, as the form
 * screen would. The tests cover listing, triggering, history paging, deletion, the business error
 * for a blank name, and a project detail that merges the project's sessions and jobs.
 */
package com.baidu.dumate.module.schedule

import app.schedule.CronConverter
import app.schedule.ScheduleCreateForm
import app.schedule.SchedulerLogPager
import com.baidu.dumate.bean.SessionCreateBean
import com.baidu.dumate.module.schedule.service.ScheduleRequest
import com.baidu.dumate.module.schedule.view.ScheduleTaskCycleBottomSheet.CycleType
import com.baidu.dumate.request.DuMateApiClient
import com.baidu.dumate.request.ProjectRequests
import com.baidu.dumate.stub.server.addProject
import com.baidu.dumate.testsupport.BackendStandIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Scheduled tasks and projects through the app's request classes against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class ScheduleJobsStandInTest {

    /**
     * Rule supplied by BackendStandIn; its stub holds the jobs, runs and projects.
     */
    @get:Rule val backend = BackendStandIn()
    private val stub get() = backend.stub

    /**
     * Only name, cycle and weekdays vary; the other form values are fixed, and the cron expression
     * is what CronConverter makes of the whole form.
     */
    private fun input(name: String, cycle: CycleType, weekdays: List<Int> = emptyList()) = ScheduleRequest.CreateInput(
        name = name,
        cronExpr = CronConverter.toCronExpression(
            ScheduleCreateForm(name, "Summarise the news", cycle, 8, 0, weekdays, emptyList(), 30, false)
        ),
        message = "Summarise the news",
    )

    /**
     * runBlocking makes the test wait for every suspend call before returning.
     */
    @Test(timeout = 30_000)
    fun createdJobsAreListedTriggerAddsARunDeleteRemovesTheJob() = runBlocking {
        val request = ScheduleRequest()
        val daily = request.createJob(input("Morning news", CycleType.Daily))
        // The weekly job uses weekdays 1 and 5.
        val weekly = request.createJob(input("Weekly report", CycleType.Weekly, listOf(1, 5)))
        // The list keeps creation order.
        assertEquals(listOf("Morning news", "Weekly report"), request.listJobsV3(1, 20).items.map { it.name })

        // Triggering adds one run to the daily job's history.
        request.triggerJob(daily.id)
        val pager = SchedulerLogPager()
        // The first page is fetched with the pager's own page size, and the pager's contents are
        // replaced with that result.
        pager.replaceWithPage(request.getJobHistory(daily.id, pager.pageSize, 0))
        assertEquals(1, pager.size)
        // The one run belongs to the job that was triggered.
        assertEquals(daily.id, pager.items.single().jobId)

        request.deleteJob(weekly.id)
        // Only the daily job remains, compared by id.
        assertEquals(listOf(daily.id), request.listJobsV3(1, 20).items.map { it.id })
    }

    @Test(timeout = 30_000)
    fun aJobWithoutANameIsRefusedAsABusinessError() = runBlocking {
        try {
            // A blank name is refused by the backend, which surfaces as CreateBusinessException
            // carrying the backend's message.
            ScheduleRequest().createJob(input("", CycleType.Hourly))
            // Reached only if no exception was thrown.
            fail("created a job without a name")
        } catch (e: ScheduleRequest.CreateBusinessException) {
            assertEquals("name is required", e.message)
        }
        // The refused create left no job behind.
        assertTrue(ScheduleRequest().listJobs(1, 20).items.isEmpty())
    }

    @Test(timeout = 30_000)
    fun projectDetailMergesTheProjectsSessionsAndJobs() = runBlocking {
        // addProject returns the project id used as projectID and workspaceId below.
        val pid = stub.addProject("prj_1", "Trip", "Plan the trip")
        repeat(2) {
            // Two sessions created under the project through the same session endpoint the app
            // uses.
            DuMateApiClient.postWithRetryDefault("/session", "SessionCreate", mapOf("projectID" to pid), SessionCreateBean::class.java)
        }
        // workspaceId set to the project id is what ties the job to the project.
        ScheduleRequest().createJob(input("Flight prices", CycleType.Daily).copy(workspaceId = pid))

        val project = ProjectRequests().loadProjectDetail(pid)
        assertEquals("Trip", project.title)
        // Both sessions appear in the project detail.
        assertEquals(2, project.sessions.size)
        // The job shows up under the project with its name as the title.
        assertEquals(listOf("Flight prices"), project.jobs.map { it.title })
        // The merged job keeps a non-empty job id.
        assertFalse(project.jobs.single().jobId.isNullOrEmpty())
    }
}
