/*
 * Exercises DuMateInputView's draft and attachment rules through its public calls under
 * Robolectric. setUp builds a new view for each test after AppContextHolder is initialised, so no
 * tags or images carry between tests. Drafts are read through buildInputState and written back
 * through restoreDraft. Attachments go through addImageUris, updateAttachmentState and
 * remainingAttachmentSlots, and visibility checks read the view's own child rows by id.
 */
package com.baidu.dumate.widget

import android.app.Application
import android.net.Uri
import android.view.View
import android.view.ContextThemeWrapper
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.baidu.dumate.R
import com.baidu.tzeditor.base.utils.AppContextHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Rules of the input bar: skill tags in the draft, which uploads a draft keeps,
 * the image slot limit, and the tip under the bar.
 */
@RunWith(RobolectricTestRunner::class)
class DuMateInputViewTest {

    private lateinit var input: DuMateInputView

    @Before
    fun setUp() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        AppContextHolder.init(app)
        // Wrapping the application in AppTheme gives the view's inflation a theme to resolve its
        // attributes against.
        input = DuMateInputView(ContextThemeWrapper(app, R.style.AppTheme))
    }

    @Test
    fun skillAndPluginTagsRoundTripThroughTheDraft() {
        // The snapshot is expected to list the skills in the order they were inserted, with
        // isPlugin false for the first and true for the second.
        input.insertSkill("Search", "web_search", 0)
        input.insertSkill("Sheets", "plugin_sheets", 0, isPlugin = true, invokeWay = "auto")
        val snapshot = input.buildInputState()
        assertEquals(listOf("web_search", "plugin_sheets"), snapshot.skills.map { it.skillId })
        assertEquals(listOf(false, true), snapshot.skills.map { it.isPlugin })

        // restoreDraft(null) is expected to clear every tag, and restoring the earlier snapshot
        // must give back an equal skill list.
        input.restoreDraft(null)
        assertTrue(input.buildInputState().skills.isEmpty())
        input.restoreDraft(snapshot)
        assertEquals(snapshot.skills, input.buildInputState().skills)
    }

    @Test
    fun draftKeepsOnlyFinishedUploads() {
        // Two URIs are added. Only the first gets a bos URL and SUCCESS, and the second is marked
        // UPLOAD_FAILED, so the built state must keep just the first id and its URL.
        val added = input.addImageUris(listOf(Uri.parse("content://media/1"), Uri.parse("content://media/2")))
        added[0].upload.bosUrl = "bos:/b/k/1.jpg"
        input.updateAttachmentState(added[0].id, AttachmentState.SUCCESS)
        input.updateAttachmentState(added[1].id, AttachmentState.UPLOAD_FAILED)

        val images = input.buildInputState().images
        assertEquals(listOf(added[0].id), images.map { it.id })
        assertEquals("bos:/b/k/1.jpg", images[0].bosUrl)
    }

    @Test
    fun imagesBeyondTheFreeSlotsAreNotAdded() {
        // Eight images fill part of the slots, and of the next five only two come back. That means
        // ten slots in all (8 + 2), after which remainingAttachmentSlots reads 0.
        input.addImageUris((1..8).map { Uri.parse("content://media/$it") })
        val added = input.addImageUris((9..13).map { Uri.parse("content://media/$it") })
        assertEquals(listOf("content://media/9", "content://media/10"), added.map { it.uri.toString() })
        assertEquals(0, input.remainingAttachmentSlots())
    }

    @Test
    fun withNothingToShowTheAttachmentAndTaskRowsStayHidden() {
        // As on the project page: no attachment, todo or cloud browser preview.
        input.setBrowserSandboxPreviewVisible(false)
        // With the browser preview hidden and nothing attached, both the attachment row and the
        // task progress area must be GONE.
        assertEquals(View.GONE, input.findViewById<View>(R.id.layoutAttachments).visibility)
        assertEquals(View.GONE, input.findViewById<View>(R.id.layoutTaskProgressArea).visibility)
    }

    @Test
    fun withTheKeyboardDownTheTipUnderTheBarHasWords() {
        // With the keyboard reported hidden, the tip under the bar must be VISIBLE and hold
        // non-blank text.
        input.onKeyboardVisibilityChanged(false)
        val tip = input.findViewById<TextView>(R.id.tvAiGenerateTips)
        assertEquals(View.VISIBLE, tip.visibility)
        assertTrue(tip.text.isNotBlank())
    }
}
