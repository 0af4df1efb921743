/*
 * Shows QuestionBottomSheet in a themed Robolectric activity, drives it by clicks and captures
 * whatever submitListener receives. The first test pages through a single-choice question and then
 * a multiple-choice one, and expects every answer in a single submission. The second test checks
 * that custom text closed without confirming is dropped. After each show or click that posts work,
 * the main looper is idled.
 */
package com.baidu.dumate.conversation.question.presentation

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.baidu.dumate.R
import com.baidu.dumate.testsupport.inWindow
import com.baidu.dumate.conversation.model.domain.Part
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Answering the agent's clarifying questions (single choice, then multiple choice). */
@RunWith(RobolectricTestRunner::class)
class QuestionBottomSheetTest {

    /**
     * The text serves as both the question and its header, options have empty descriptions, and
     * isCustom is true, so every question offers the custom entry.
     */
    private fun question(text: String, multiple: Boolean, vararg labels: String) =
        Part.QuestionItem(text, text, multiple, labels.map { Part.QuestionOption(it, "") }, isCustom = true)

    @Test
    fun answersOfEveryQuestionAreSubmittedTogether() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme is set before setup() runs onCreate, so the sheet's views inflate under the
        // app theme.
        controller.get().setTheme(R.style.AppTheme)
        val activity = controller.setup().get()
        val sheet = QuestionBottomSheet.newInstance(
            "que_1", "Trip",
            listOf(question("Which city?", false, "Paris", "Rome"), question("What to see?", true, "Museums", "Parks", "Food")),
        )
        var submitted: Pair<String, List<List<String>>>? = null
        sheet.submitListener = { id, answers -> submitted = id to answers }
        sheet.show(activity.supportFragmentManager, "question")
        // Commits the show, so requireView has a view.
        shadowOf(Looper.getMainLooper()).idle()

        fun options() = sheet.requireView().findViewById<LinearLayout>(R.id.question_options)
        // The sheet reads from the top: the question above its options, and skip has its word.
        fun top(id: Int) = inWindow(sheet.requireView().findViewById<View>(id))[1]
        assertTrue(top(R.id.question_title) < top(R.id.question_options))
        assertEquals("跳过", sheet.requireView().findViewById<TextView>(R.id.question_skip).text.toString())
        // A single choice moves on by itself.
        options().getChildAt(0).performClick()
        // Advances the clock 400 ms, so a delayed move on to the second question runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))

        // Next with nothing picked stays on the page.
        sheet.requireView().findViewById<View>(R.id.question_next).performClick()
        // Still null: Next with nothing picked submitted nothing.
        assertNull(submitted)

        // Options 0 and 2 are Museums and Food; a multiple-choice pick does not advance.
        options().getChildAt(0).performClick()
        options().getChildAt(2).performClick()
        sheet.requireView().findViewById<View>(R.id.question_next).performClick()
        // The answers come in question order, with the picks of each question in option order.
        assertEquals("que_1" to listOf(listOf("Paris"), listOf("Museums", "Food")), submitted)
    }

    @Test
    fun customTextClosedWithoutConfirmingIsNotSubmitted() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(R.style.AppTheme)
        val activity = controller.setup().get()
        val sheet = QuestionBottomSheet.newInstance("que_2", "Trip", listOf(question("What to see?", true, "Museums", "Parks")))
        var submitted: Pair<String, List<List<String>>>? = null
        sheet.submitListener = { id, answers -> submitted = id to answers }
        sheet.show(activity.supportFragmentManager, "question")
        shadowOf(Looper.getMainLooper()).idle()

        // Text typed into the custom entry and closed without confirming is no answer.
        sheet.requireView().findViewById<View>(R.id.question_custom).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // The custom entry opens a separate dialog, so its field is found on that dialog, not on
        // the sheet.
        dialog.findViewById<EditText>(R.id.question_custom_input).setText("Bikes")
        dialog.findViewById<View>(R.id.question_custom_close).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // Option 1 is Parks; it is the only answer submitted, with no trace of Bikes.
        sheet.requireView().findViewById<LinearLayout>(R.id.question_options).getChildAt(1).performClick()
        sheet.requireView().findViewById<View>(R.id.question_next).performClick()
        assertEquals("que_2" to listOf(listOf("Parks")), submitted)
    }
}
