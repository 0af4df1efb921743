package com.baidu.dumate.activity.camera.crop

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The crop of a picked photo stored sideways (EXIF orientation 6): the crop page works in upright
 * pixels and the region read back is the one shown.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CropDecoderTest {

    private val context: Application = ApplicationProvider.getApplicationContext()

    /** 400x300 raw, left half red and right half blue, shown upright as 300x400 (red on top). */
    private fun sidewaysPhoto(): Uri {
        val bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawRect(0f, 0f, 200f, 300f, Paint().apply { color = Color.RED })
        canvas.drawRect(200f, 0f, 400f, 300f, Paint().apply { color = Color.BLUE })
        val file = File(context.cacheDir, "sideways.jpg")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        ExifInterface(file).apply {
            setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_90.toString())
            saveAttributes()
        }
        return Uri.fromFile(file)
    }

    @Test
    fun theUprightTopHalfComesBackAsTheRawLeftHalf() {
        val uri = sidewaysPhoto()
        val meta = CropDecoder.probeImageMeta(context, uri)!!
        assertEquals(300, meta.uprightWidth)
        assertEquals(400, meta.uprightHeight)

        // Turned upright, the raw left (red) half is the top half: 300 wide and 200 tall.
        val cropped = CropDecoder.decodeCropped(context, uri, meta, CropRect(0, 0, 300, 200), 2048)!!
        assertEquals(300, cropped.width)
        assertEquals(200, cropped.height)
        val pixel = cropped.getPixel(150, 100)
        assertTrue(Color.red(pixel) > 200 && Color.blue(pixel) < 60)
    }

    @Test
    fun aFileThatIsNoImageIsRefused() {
        val file = File(context.cacheDir, "notes.txt").apply { writeText("not an image") }
        assertNull(CropDecoder.probeImageMeta(context, Uri.fromFile(file)))
    }
}
