/*
 * Drives CoverCropActivity under Robolectric with native graphics on two files. A file named .jpg
 * but holding text must end in a refusal toast and a finished activity. A real 1200x1600 JPEG is
 * decoded into CoverCropView, then the 9:16 option is picked and confirmed. The result intent is
 * then read for its version string and for a crop rectangle given as left, top, width and height
 * in the image's own pixels.
 */
package com.baidu.dumate.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import com.baidu.dumate.R
import com.baidu.dumate.activity.covercrop.CoverCropView
import com.baidu.dumate.testsupport.app
import com.baidu.dumate.testsupport.laidOut
import com.baidu.dumate.testsupport.until
import com.baidu.tzeditor.base.model.BaseApplication
import com.baidu.tzeditor.base.utils.AppContextHolder
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/**
 * The moment cover crop: CoverCropActivity opened on an image file with the extras it reads, the 9:16 window picked
 * and confirmed, its rectangle handed back in source pixels; a file that is no image is refused.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CoverCropJobsTest {

    /**
     * Runs before each test so any static caller reads the test application as its context.
     */
    @Before
    fun setUp() {
        BaseApplication.mContext = app
        AppContextHolder.init(app)
    }

    /**
     * Builds the activity with both extras it reads; setup() takes it through create, start and
     * resume, so the returned activity is already showing.
     */
    private fun open(uri: Uri, version: String) = Robolectric.buildActivity(
        CoverCropActivity::class.java,
        Intent(app, CoverCropActivity::class.java).putExtra("extra_cover_uri", uri).putExtra("extra_cover_version", version)
    ).setup().get()

    @Test(timeout = 60_000)
    fun aCoverIsCroppedToTheChosenWindowWhileAFileThatIsNoImageIsRefused() {
        // Only the contents are wrong, so decoding is what has to reject it, not the file name.
        val notImage = File(app.cacheDir, "notes.jpg").apply { writeText("not an image") }
        val refused = open(Uri.fromFile(notImage), "vertical")
        // The refusal arrives asynchronously, so the test polls until the activity finishes before
        // reading the latest toast.
        until { refused.isFinishing }
        assertEquals("暂不支持该图片", ShadowToast.getTextOfLatestToast())

        val photo = File(app.cacheDir, "cover.jpg").apply {
            // Native graphics mode makes this a real JPEG, so decoding gives back a 1200x1600
            // bitmap.
            outputStream().use { Bitmap.createBitmap(1200, 1600, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        val crop = open(Uri.fromFile(photo), "vertical")
        // Gives the crop view a measured size, 1600 px tall, so it has room to place its crop
        // window.
        val view = laidOut(crop.findViewById<CoverCropView>(R.id.coverCropView), height = 1600)
        // The ratio click is only meaningful once the image has been decoded into the view.
        until { view.bitmap != null }
        crop.findViewById<View>(R.id.cropItemNineSixteen).performClick()
        crop.findViewById<View>(R.id.btnCropConfirm).performClick()

        assertTrue(crop.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(crop).resultCode)
        val result = shadowOf(crop).resultIntent
        assertEquals("long", result.getStringExtra("result_cover_version"))
        // The array is destructured in the order left, top, width, height; a missing extra fails
        // the test at the !!.
        val (left, top, width, height) = result.getIntArrayExtra("result_crop_src_rect")!!.toList()
        // The tall 9:16 window, centred on the 1200x1600 page, in the page's own pixels.
        assertEquals(9f / 16, width.toFloat() / height, 0.01f)
        assertTrue("$left,$top,$width,$height", top >= 0 && top + height <= 1600 && height > 1500)
        // Centring means equal margins within 2 px. For example, a 1600-tall window is 900 wide,
        // so left is 150 and 1200 - (150 + 900) is also 150.
        assertEquals(1200 - (left + width).toFloat(), left.toFloat(), 2f)
    }
}
