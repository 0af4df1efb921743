/*
 * Exercises CameraImageHelper under Robolectric with native graphics, so JPEG encoding and
 * decoding are real. Each test builds a bitmap or a JPEG in the cache directory and checks the
 * dimensions that come back. savePhoto must turn the saved photo by the review's rotation.
 * decodeUriScaled must cap the longer side. composeResultBitmap must move a selection box into the
 * turned page's coordinates. Undecodable input, and a SINGLE request with no box, must raise
 * IOException.
 */
package com.baidu.dumate.activity.camera

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Saving a photo: the reviewed photo is written to the caller's EXTRA_OUTPUT turned as reviewed. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraImageHelperTest {

    private val context: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun aQuarterTurnedReviewIsSavedTurnedToTheGivenTarget() {
        val photo = File(context.cacheDir, "capture.jpg")
        // The photo is 400 wide and 300 high, so a quarter turn must swap these sides.
        photo.outputStream().use { Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val target = File(context.cacheDir, "out.jpg")

        // A rotation of 270 turns the 400x300 capture into 300x400, which the width and height
        // asserts check.
        val result = CameraImageHelper.savePhoto(context, photo, CaptureState.ReviewState(photo, 270), Uri.fromFile(target))

        assertNull(result.galleryUri)
        val saved = BitmapFactory.decodeFile(target.absolutePath)
        assertEquals(300, saved.width)
        assertEquals(400, saved.height)
    }

    @Test
    fun aLargeCaptureIsReadBackWithItsLongerSideAt2048() {
        val photo = File(context.cacheDir, "wide.jpg")
        photo.outputStream().use { Bitmap.createBitmap(4096, 1024, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, it) }

        // A 4096x1024 image scaled so its longer side is 2048 gives a factor of 0.5, so 2048x512
        // keeps the 4:1 shape.
        val bitmap = CameraImageHelper.decodeUriScaled(context, Uri.fromFile(photo), 2048)!!

        assertEquals(2048, bitmap.width)
        assertEquals(512, bitmap.height)
    }

    /** SINGLE uploads the first box, cut from the page turned as reviewed. */
    @Test
    fun aSingleQuestionIsCutFromTheTurnedPage() {
        val page = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)
        val box = QuestionSelection(qid = 7, x = 10, y = 20, width = 100, height = 50)

        val result = CameraImageHelper.composeResultBitmap(page, 90, listOf(box), 300f, SolveSubMode.SINGLE, 3f)

        // A quarter turn clockwise moves the box to x = 300 - 20 - 50 and swaps its sides.
        assertEquals(QuestionSelection(7, 230, 10, 50, 100), result.options.single())
        // Turning the 400x300 page by 90 gives a 300x400 source. The upload size is the turned
        // box's 50x100, because SINGLE sends only that box.
        assertEquals(300 to 400, result.sourceWidth to result.sourceHeight)
        assertEquals(50 to 100, result.uploadWidth to result.uploadHeight)
    }

    @Test(expected = IOException::class)
    fun aSingleQuestionUploadWithoutABoxFails() {
        val page = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)
        // An empty selection list in SINGLE mode has no box to cut, so the call must throw.
        CameraImageHelper.composeResultBitmap(page, 0, emptyList(), 300f, SolveSubMode.SINGLE, 3f)
    }

    @Test(expected = IOException::class)
    fun aCaptureThatIsNoImageFailsTheSave() {
        // The file holds plain text that is not an image, so decoding it inside savePhoto must end
        // in IOException.
        val broken = File(context.cacheDir, "broken.jpg").apply { writeText("truncated") }
        CameraImageHelper.savePhoto(context, broken, CaptureState.ReviewState(broken, 0), Uri.fromFile(File(context.cacheDir, "x.jpg")))
    }
}
