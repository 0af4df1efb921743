/*
 * Tests the schedule form's cron round trip and the run-history pager. form builds a
 * ScheduleCreateForm with a fixed name and prompt, and with cycle fields set per test;
 * CronConverter writes it as a five-field cron string and parseCron reads it back. A cron the form
 * cannot express parses to null, and the task then shows the raw expression with an empty repeat
 * text. The pager test checks that an empty page stops loading even while the total still claims
 * more.
 */
package app.schedule

import com.baidu.dumate.bean.SchedulerExecutionLogBean
import com.baidu.dumate.bean.SchedulerJobBean
import com.baidu.dumate.bean.SchedulerJobHistoryPage
import com.baidu.dumate.module.schedule.model.ScheduleTask
import com.baidu.dumate.module.schedule.view.ScheduleTaskCycleBottomSheet.CycleType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The task-create form's cycle rules, written as cron and read back, and the run-history pager. */
@RunWith(RobolectricTestRunner::class)
class CronConverterTest {

    private fun form(cycle: CycleType, hour: Int = 9, minute: Int = 30, weekdays: List<Int> = emptyList(),
                     dates: List<Int> = emptyList(), interval: Int = 30) =
        ScheduleCreateForm("Weather", "Tell me the weather", cycle, hour, minute, weekdays, dates, interval, false)

    @Test
    fun weeklyAndIntervalRulesGoToCronAndBack() {
        // Weekdays 7, 1, 1 collapse to Monday and Sunday; Sunday's 7 is written as cron's 0,
        // giving the day field 1,0, and parsing maps 0 back to 7.
        val weekly = CronConverter.toCronExpression(form(CycleType.Weekly, weekdays = listOf(7, 1, 1)))
        assertEquals("30 9 * * 1,0", weekly)
        val parsed = CronConverter.parseCron(weekly)!!
        assertEquals(CycleType.Weekly, parsed.cycleType)
        assertEquals(listOf(1, 7), parsed.weekdays)
        assertEquals(9 to 30, parsed.hour to parsed.minute)
        assertEquals("每周一、周日" to "09:30", ScheduleTask.describeCron(weekly))

        val everyTwoHours = CronConverter.toCronExpression(form(CycleType.FixedInterval, interval = 120))
        assertEquals("0 */2 * * *", everyTwoHours)
        assertEquals(120, CronConverter.parseCron(everyTwoHours)!!.intervalMinutes)
    }

    @Test
    fun aRuleTheFormCannotExpressIsShownAsWritten() {
        // Once a year on 1 January: the form has no such cycle.
        val yearly = "0 9 1 1 *"
        assertNull(CronConverter.parseCron(yearly))
        val task = ScheduleTask.fromJob(SchedulerJobBean(id = "j1", name = "New year", cronExpr = yearly))
        assertEquals("", task.repeatText)
        assertEquals(yearly, task.scheduleTimeText)
        // A named weekday such as mon also parses to null.
        assertNull(CronConverter.parseCron("0 9 * * mon"))
    }

    @Test
    fun anEmptyPageWhileTheServerClaimsMoreStopsPreloading() {
        val pager = SchedulerLogPager(pageSize = 2, preloadThreshold = 1)
        pager.replaceWithPage(SchedulerJobHistoryPage(listOf(SchedulerExecutionLogBean(runId = "r1"), SchedulerExecutionLogBean(runId = "r2")), 5))
        assertTrue(pager.shouldPreload(1))
        // The first page of 2 against a total of 5 left more to load; this empty page ends paging
        // even though its total still reports 5.
        pager.appendPage(SchedulerJobHistoryPage(emptyList(), 5))
        assertFalse(pager.hasMore())
        assertFalse(pager.shouldPreload(1))
    }
}
