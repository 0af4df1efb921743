/*
 * Drives the word-art demo activities under Robolectric. WordArtActivity is only started and
 * checked to have set FileListUtils.context. PaintActivity receives a WordItem under the
 * "word_art" extra, whose id and dirPath point it at a temporary folder. The tests expect the
 * activity to read a document named after the id there, to fill the input with its placeholder, to
 * size the pad from it, and to lay typed text out on the pad.
 */
package com.baidu.filmtool.android.painter.mock

import android.content.Intent
import android.os.Looper
import android.view.View
import app.layoutids.IdRes
import androidx.test.core.app.ApplicationProvider
import app.coroutine.scope.singleThreadScope
import com.baidu.filmtool.android.painter.model.WordItem
import files.FileListUtils
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Word-art demo screens: the style list opens; a style's pad opens and lays out the text typed for it. */
@RunWith(RobolectricTestRunner::class)
class PaintActivityTest {
    /**
     * TemporaryFolder gives each test its own directories and deletes them afterwards, so no
     * document file is seen by another test.
     */
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun wordArtListOpens() {
        Robolectric.buildActivity(WordArtActivity::class.java).setup()
        assertNotNull(FileListUtils.context)
    }

    @Test
    fun withoutItsDocumentTheCoverTapLeavesTheScreenOpen() {
        // The folder is empty and isDownload stays unset, so there is no document for id 7 to
        // load.
        val word = WordItem().apply { id = "7"; dirPath = tmp.newFolder().path }
        val intent = Intent(ApplicationProvider.getApplicationContext(), PaintActivity::class.java)
            .putExtra("word_art", word)
        val activity = Robolectric.buildActivity(PaintActivity::class.java, intent).setup().get()
        activity.findViewById<View>(IdRes.demo_cover).performClick()
        // A cover tap without a document is expected to leave drawMode true and the screen running
        // rather than fail.
        assertTrue(activity.drawMode)
    }

    @Test
    fun typedTextIsLaidOutOnThePad() {
        val dir = tmp.newFolder()
        // The document sets a 400 by 300 pad with one item, and that item's placeholder becomes
        // the input text.
        File(dir, "7.json").writeText("""{"width":400,"height":300,"items":[{"document":{"placeholder":"花字"}}]}""")
        val word = WordItem().apply { id = "7"; dirPath = dir.path; isDownload = true }
        val intent = Intent(ApplicationProvider.getApplicationContext(), PaintActivity::class.java)
            .putExtra("word_art", word)
        val activity = Robolectric.buildActivity(PaintActivity::class.java, intent).setup().get()
        assertEquals("花字", activity.inputView.text.toString())

        // Idling the main looper runs posted work, so the pad is shown and laid out before its
        // size is read.
        shadowOf(Looper.getMainLooper()).idle()
        // The pad is shown in the drag area at its document's size.
        assertTrue(activity.tzPad.isShown)
        assertEquals(400 to 300, activity.tzPad.width to activity.tzPad.height)
        activity.inputView.setText("新字")
        // The layout runs on the single worker thread; a job queued after it ends after it.
        runBlocking { singleThreadScope.launch { }.join() }
        // The first child of the pad drawable must hold exactly one layout line carrying the new
        // text.
        assertEquals(listOf("新字"), activity.tzPad.padDrawable.children[0].layoutLines.map { it.text })
    }
}
