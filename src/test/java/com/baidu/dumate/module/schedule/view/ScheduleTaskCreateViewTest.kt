/*
 * Builds the schedule task-create view under Robolectric, fills its required instruction and
 * counts create-button submissions through onCreateClick. Cycle, date and interval picks go in
 * through the fragment's callback objects built on the form, as the bottom sheet would deliver
 * them. The form's snapshot is then turned into cron by CronConverter. A second test binds a
 * snapshot with an over-long name and reads back what the name field shows.
 */
package com.baidu.dumate.module.schedule.view

import android.app.Application
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import app.schedule.CronConverter
import com.baidu.dumate.R
import com.baidu.dumate.module.schedule.fragment.CycleTypeSelectedCallback
import com.baidu.dumate.module.schedule.fragment.DatesSelectedCallback
import com.baidu.dumate.module.schedule.fragment.IntervalUnitSelectedCallback
import com.baidu.dumate.module.schedule.view.ScheduleTaskCycleBottomSheet.CycleType
import com.baidu.dumate.module.schedule.view.ScheduleTaskCycleBottomSheet.IntervalUnit
import com.baidu.tzeditor.base.utils.AppContextHolder
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The task-create form's monthly and interval picks, through the fragment's callbacks, give the cron the request sends. */
@RunWith(RobolectricTestRunner::class)
class ScheduleTaskCreateViewTest {

    private lateinit var form: ScheduleTaskCreateView
    private var submitted = 0

    @Before
    fun setUp() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        AppContextHolder.init(app)
        // The application context is wrapped in the app theme so themed attributes resolve when
        // the view inflates its layout.
        form = ScheduleTaskCreateView(ContextThemeWrapper(app, R.style.AppTheme))
        // Counts each click that reaches onCreateClick, so the test can see whether the create
        // button submitted.
        form.onCreateClick = { submitted++ }
        // The instruction is filled for every test, so a create click is not held back by an empty
        // instruction.
        form.findViewById<EditText>(R.id.dumate_schedule_task_et_instruction).setText("Sum up the week")
    }

    private fun create() = form.findViewById<View>(R.id.dumate_schedule_task_btn_create).performClick()

    @Test
    fun monthlyAndIntervalPicksSubmitTheirCron() {
        form.findViewById<EditText>(R.id.dumate_schedule_task_et_name).setText("Monthly report")
        CycleTypeSelectedCallback(form).invoke(CycleType.Monthly)
        // Days arrive unordered as 15, 1, but the expected cron lists them as 1,15.
        DatesSelectedCallback(form).invoke(listOf(15, 1))
        // Hour 7, minute 5 become the cron's leading "5 7": minute first, then hour.
        form.setTime(7, 5)
        create()
        // Exactly one submission shows the filled form passed the create click.
        assertEquals(1, submitted)
        assertEquals("5 7 1,15 * *", CronConverter.toCronExpression(form.getFormSnapshot()))

        // Switching to a fixed interval must drop the monthly days picked above.
        CycleTypeSelectedCallback(form).invoke(CycleType.FixedInterval)
        IntervalUnitSelectedCallback(form).invoke(2, IntervalUnit.Hour)
        assertEquals("0 */2 * * *", CronConverter.toCronExpression(form.getFormSnapshot()))
    }

    @Test
    fun editingATaskWhoseNameIsOverTheLimitShowsItCut() {
        // A copy of the current snapshot with a 60-character name; the field is expected to keep
        // the first 50.
        form.bindForm(form.getFormSnapshot().copy(name = "n".repeat(60)))
        assertEquals("n".repeat(50), form.findViewById<EditText>(R.id.dumate_schedule_task_et_name).text.toString())
    }
}
