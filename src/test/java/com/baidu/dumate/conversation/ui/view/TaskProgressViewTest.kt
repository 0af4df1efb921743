package com.baidu.dumate.conversation.ui.view

import android.app.Activity
import android.graphics.Typeface
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.baidu.dumate.R
import com.baidu.dumate.testsupport.finger
import com.baidu.dumate.testsupport.inWindow
import com.baidu.dumate.bean.TodoItemBean
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The running task's todo checklist above the input view. */
@RunWith(RobolectricTestRunner::class)
class TaskProgressViewTest {

    /**
     * JUnit makes a new test instance per method, so each test gets its own activity and view.
     */
    private val screen = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val view = TaskProgressView(screen).also { screen.setContentView(it) }

    /** A finger's tap on the middle of [target], as the screen delivers it. */
    private fun tap(target: View) {
        // Idling first lets pending layout run, so `inWindow` reports the target's current
        // position.
        shadowOf(Looper.getMainLooper()).idle()
        val at = inWindow(target)
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // `at` holds the target's window x and y; the tap lands at its centre.
            finger(screen.window.decorView, action, at[0] + target.width / 2f, at[1] + target.height / 2f)
        }
        // Idling again runs the click and any posted expand or collapse work.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun todoChecklistShowsProgressAndSteps() {
        // One step in each status, so both the done mark and the running style can be checked.
        view.setTodos(
            listOf(
                TodoItemBean(id = "1", content = "Find flights", status = "completed"),
                TodoItemBean(id = "2", subject = " ", content = "Compare prices", status = "in_progress"),
                TodoItemBean(id = "3", subject = "Book", content = "Book the cheapest", status = "pending"),
            ),
            isRunning = true,
        )
        assertEquals(View.VISIBLE, view.visibility)
        // With one of three steps completed, the counter reads 1/3.
        assertEquals("1/3", view.findViewById<TextView>(R.id.task_progress_counter).text.toString())

        // The steps show once the header is tapped, and go at the next tap.
        val counter = view.findViewById<TextView>(R.id.task_progress_counter)
        tap(counter)
        val rows = view.findViewById<LinearLayout>(R.id.task_progress_list_layout)
        assertEquals(3, rows.childCount)
        assertTrue(rows.isShown)
        val second = rows.getChildAt(1).findViewById<TextView>(R.id.task_progress_content)
        // A blank subject falls back to the content; the running step is bold.
        assertEquals("Compare prices", second.text.toString())
        // The typeface is compared by reference to the shared bold default.
        assertTrue(second.typeface == Typeface.DEFAULT_BOLD)
        // The step that is not done shows its 1-based position, 2, in place of the done mark.
        assertEquals("2", rows.getChildAt(1).findViewById<TextView>(R.id.task_progress_status_index).text.toString())
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById<View>(R.id.task_progress_status_done).visibility)
        // A non-blank subject is shown in place of the content.
        assertEquals("Book", rows.getChildAt(2).findViewById<TextView>(R.id.task_progress_content).text.toString())
        tap(counter)
        assertFalse(rows.isShown)
    }

    @Test
    fun openedStepListShrinksBackWhenTheStepsGetFewer() {
        // Thirty steps are enough to exceed the height cap.
        val steps = (1..30).map { TodoItemBean(id = "$it", content = "Step $it", status = "pending") }
        view.setTodos(steps, isRunning = false)
        tap(view.findViewById(R.id.task_progress_counter))
        val list = view.findViewById<View>(R.id.task_progress_list_container)
        // The cap is 300 dp in pixels; at density 2 that is 600 px.
        val cap = (300 * screen.resources.displayMetrics.density).toInt()
        // 200 ms lets the height change finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(cap, list.height)
        view.setTodos(steps.take(2), isRunning = false)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        // With two steps the list is shorter than half the cap but still open, above 0.
        assertTrue(list.height in 1 until cap / 2)
    }

    @Test
    fun collapsedHeaderKeepsTheSpinnersPadding() {
        view.setTodos(listOf(TodoItemBean(id = "1", content = "a", status = "pending")), isRunning = true)
        val header = view.findViewById<View>(R.id.task_progress_header)
        // Recorded while the header is still collapsed, with the spinner running.
        val padding = header.paddingStart
        val counter = view.findViewById<TextView>(R.id.task_progress_counter)
        tap(counter)
        // The second tap closes the list again.
        tap(counter)
        assertEquals(padding, header.paddingStart)
    }

    @Test
    fun emptyListHidesTheView() {
        // The view is shown first, so the test checks that an empty list hides it and not just
        // that it starts hidden.
        view.setTodos(listOf(TodoItemBean(id = "1", content = "a", status = "pending")), isRunning = false)
        view.setTodos(emptyList(), isRunning = false)
        assertEquals(View.GONE, view.visibility)
    }
}
