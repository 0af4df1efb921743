/*
 * Drives ImageViewerActivity under Robolectric the way the app opens it:
 * `ImageViewerActivity.start` fires an intent from the app context, the test takes that intent
 * from the shadow and builds the activity from it. The screen is Compose content, so `findRoot`
 * walks the view tree to its Compose root and `texts` reads the merged semantics text from there.
 * Each check uses that text, pixels drawn from the root, or toasts. One test zooms a real PNG with
 * native graphics, one swipes and saves against a started `BackendStub`, and one covers an empty
 * list and missing arguments.
 */
package com.baidu.dumate.conversation.ui.preview

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.SystemClock
import android.view.InputDevice
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import com.baidu.dumate.R
import com.baidu.dumate.stub.server.BackendStub
import com.baidu.dumate.stub.server.addArtifact
import com.baidu.dumate.testsupport.app
import com.baidu.dumate.testsupport.until
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ImageViewerActivityTest {

    /**
     * A fixed three-image list; the tests read only the names shown in the top bar, or replace an
     * entry's URL with a real file.
     */
    private fun items() = listOf(
        ImageViewerItem("1", "first.png", "http://127.0.0.1:1/first.png"),
        ImageViewerItem("2", "second.png", "http://127.0.0.1:1/second.png"),
        ImageViewerItem("3", "third.png", "http://127.0.0.1:1/third.png"),
    )

    /**
     * With no Compose root under `root` this returns an empty list, which is what the
     * missing-arguments test asserts for a viewer that closed itself.
     */
    private fun texts(root: View): List<String> {
        val owner = findRoot(root) ?: return emptyList()
        // With merging on, text of children merged into an ancestor is read from that ancestor; a
        // node may carry several texts, and all of them are flattened into one list.
        return owner.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)
            .flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }
    }

    /**
     * Depth-first in child order; the first `RootForTest` found wins, and null means the tree
     * holds no Compose content.
     */
    private fun findRoot(v: View): RootForTest? {
        if (v is RootForTest) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) findRoot(v.getChildAt(i))?.let { return it }
        return null
    }

    /** Opened on its chosen image, a real PNG; a double tap zooms in on the tapped point, which stays under the finger. */
    @Test(timeout = 30_000)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun startedWithItsOwnIntentShowsTheChosenImageWhoseDoubleTapZoomsOnTheTappedPoint() {
        // A white page with a 40 px red mark at its centre.
        val page = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        // The mark spans 180 to 220 on a 400 px page, so it is 40 px wide and centred at 200.
        Canvas(page).drawRect(180f, 180f, 220f, 220f, Paint().apply { color = Color.RED })
        val png = File(app.cacheDir, "mark.png").apply { outputStream().use { page.compress(Bitmap.CompressFormat.PNG, 100, it) } }
        // Only the second entry, the one `initialIndex = 1` opens, gets the real file; the others
        // keep their URLs.
        val items = items().toMutableList().apply { this[1] = ImageViewerItem("2", "second.png", Uri.fromFile(png).toString()) }
        ImageViewerActivity.start(app, ImageViewerArgs(items, initialIndex = 1))
        // `start` only launches from the app context, so the test takes the launched intent and
        // builds the activity from it, extras included.
        val intent = shadowOf(app).nextStartedActivity
        val activity = Robolectric.buildActivity(ImageViewerActivity::class.java, intent).setup().get()
        // Idling lets the fragment commit and the first Compose frame run before anything is read.
        ShadowLooper.idleMainLooper()

        assertFalse(activity.isFinishing)
        val fragment = activity.supportFragmentManager.fragments.single()
        assertTrue(fragment is ImageViewerFragment)
        // The top bar names the image the viewer opened on.
        assertTrue(texts(activity.window.decorView).contains("second.png"))

        // Fitted, the mark is at the centre and narrower than a probe left of it.
        val root = findRoot(activity.window.decorView) as View
        val (cx, cy) = root.width / 2 to root.height / 2
        // The probe lies 60 image px left of centre, scaled by the fit factor min(width, height) /
        // 400. For a 320 x 470 root: factor 0.8, probe = cx - 48, while the fitted mark reaches
        // only 16 px from centre, so the probe starts on white.
        val probe = cx - (60 * minOf(root.width, root.height) / 400)
        fun red(x: Int, y: Int): Boolean {
            val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) }
            // Each call redraws the whole root into a new bitmap. Red above 200 with green below
            // 80 accepts scaled shades of the red mark and rejects white, whose green is 255.
            return shot.getPixel(x, y).let { Color.red(it) > 200 && Color.green(it) < 80 }
        }
        // Polled because the image loads asynchronously after the first frame.
        until("the image") { red(cx, cy) }
        assertFalse(red(probe, cy))

        val t0 = SystemClock.uptimeMillis()
        fun touch(action: Int, t: Long) = root.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + t, action, cx.toFloat(), cy.toFloat(), 0))
        // Two taps at the centre, the second down 100 ms after the first up. All events share the
        // down time t0 and differ only in their event time.
        listOf(0L to MotionEvent.ACTION_DOWN, 50L to MotionEvent.ACTION_UP, 150L to MotionEvent.ACTION_DOWN, 200L to MotionEvent.ACTION_UP).forEach { (t, a) -> touch(a, t) }
        // One second of main-looper time lets the zoom settle.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // The probe is 60 image px from the tapped centre and the mark's half-width is 20, so the
        // probe turns red only if the zoom about the centre is at least 3x.
        assertTrue(red(cx, cy) && red(probe, cy))

        // Two fingers drawn together about a point in the mark right of its centre: that point stays under them, at the
        // same place within the shrunken mark.
        fun mark(): Pair<Int, Int> {
            val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) }
            val row = (0 until root.width).filter { x -> shot.getPixel(x, cy).let { Color.red(it) > 200 && Color.green(it) < 80 } }
            // Returns the first and last red x on row cy, or -1 for each when the row holds no
            // red.
            return (row.firstOrNull() ?: -1) to (row.lastOrNull() ?: -1)
        }
        val (left, right) = mark()
        // Halfway from the centre to the mark's right edge; with the mark at 304..336 and cx 320,
        // px is 328, at 0.75 of the mark's width.
        val px = cx + (right - cx) / 2
        // Builds multi-pointer touchscreen events: finger pointers with ids 0 to n-1, all on row
        // cy.
        fun pinch(action: Int, t: Long, vararg xs: Float) = root.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + t, action, xs.size,
            Array(xs.size) { i -> MotionEvent.PointerProperties().apply { id = i; toolType = MotionEvent.TOOL_TYPE_FINGER } },
            Array(xs.size) { i -> MotionEvent.PointerCoords().apply { x = xs[i]; y = cy.toFloat(); pressure = 1f; size = 1f } },
            0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0))
        // The fingers start 2d apart, centred on px.
        val d = root.width / 8f
        pinch(MotionEvent.ACTION_DOWN, 2000, px - d)
        // The pointer index 1 is shifted into the action bits, so this puts the second finger
        // down.
        pinch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2010, px - d, px + d)
        // The span closes from 2d to d by i = 5 (factor 1 - 0.5) while the midpoint stays at px.
        for (i in 1..5) pinch(MotionEvent.ACTION_MOVE, 2010L + 10 * i, px - d * (1 - i / 10f), px + d * (1 - i / 10f))
        pinch(MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2070, px - d / 2, px + d / 2)
        // The second finger lifts first, then the last finger ends the gesture.
        pinch(MotionEvent.ACTION_UP, 2080, px - d / 2)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val (left2, right2) = mark()
        // The mark must shrink to below 70% of its zoomed width.
        assertTrue(right2 - left2 < (right - left) * 0.7f)
        // The pinch point keeps its fraction of the mark's width within 0.03; in the example above
        // that is 0.75 before and after.
        assertEquals((px - left).toFloat() / (right - left), (px - left2).toFloat() / (right2 - left2), 0.03f)
    }

    @Test(timeout = 30_000)
    fun aSwipeShowsTheNextImageWhichSaveDownloadsAndAFileGoneFromTheBackendIsReported() {
        // Started before the items are made, because their download URLs come from the stub's
        // artifacts; stopped in the `finally` block even when an assertion fails.
        val stub = BackendStub().start()
        try {
            val names = listOf("first.png", "second.png", "third.png")
            val ids = names.map { stub.addArtifact("ses_photos", it, "image") }
            val items = ids.mapIndexed { i, id -> ImageViewerItem(id, names[i], stub.artifacts[id]!!["downloadUrl"] as String) }
            ImageViewerActivity.start(app, ImageViewerArgs(items, initialIndex = 1))
            val activity = Robolectric.buildActivity(ImageViewerActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
            ShadowLooper.idleMainLooper()
            val root = findRoot(activity.window.decorView) as View
            assertTrue(texts(root).contains("second.png"))

            // A finger drawn from right to left moves the pager on to the next image.
            val y = root.height / 2f
            val t0 = SystemClock.uptimeMillis()
            fun touch(action: Int, x: Float, t: Long) = root.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + t, action, x, y, 0))
            // A drag from 90% to 10% of the width over 110 ms. The tenth move lands at 0.9 - 0.8 =
            // 0.1, where the up event is.
            touch(MotionEvent.ACTION_DOWN, root.width * 0.9f, 0)
            for (i in 1..10) touch(MotionEvent.ACTION_MOVE, root.width * (0.9f - 0.08f * i), 10L * i)
            touch(MotionEvent.ACTION_UP, root.width * 0.1f, 110)
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            // On failure, the texts on screen are printed as the message.
            assertTrue(texts(root).toString(), texts(root).contains("third.png"))

            fun save() {
                val owner = findRoot(activity.window.decorView)!!
                // Finds the single node whose content description holds the save label and calls
                // its click action directly. `single` throws if no node matches, or more than one
                // does.
                owner.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)
                    .single { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(activity.getString(R.string.image_viewer_save)) == true }
                    .config[SemanticsActions.OnClick].action!!.invoke()
            }
            // Saves the image now shown, the third, which the stub still serves.
            save()
            until { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.image_viewer_saved) }
            // Removing the third artifact from the stub makes the next save of the same image end
            // in the failure toast.
            stub.artifacts.remove(ids[2])
            save()
            until { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.image_viewer_save_failed) }
        } finally {
            stub.stop()
        }
    }

    @Test
    fun anEmptyListStartsNothingAndArgumentsMissingCloseTheViewer() {
        // An empty list starts no activity at all.
        ImageViewerActivity.start(app, ImageViewerArgs(emptyList()))
        assertNull(shadowOf(app).nextStartedActivity)

        // Built with no intent, so the viewer gets no arguments and finishes during setup.
        val activity = Robolectric.buildActivity(ImageViewerActivity::class.java).setup().get()
        assertTrue(activity.isFinishing)
        assertEquals(emptyList<String>(), texts(activity.window.decorView))
    }
}
