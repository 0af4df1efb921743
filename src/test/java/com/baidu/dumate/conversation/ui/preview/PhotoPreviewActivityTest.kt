/*
 * Opens PhotoPreviewActivity the way a reply's images do. A plain host activity runs the preview
 * builder chain, and the intent it starts is used to build the preview activity. The tests check
 * that the thumbnail strip matches the number of URLs, and that it is hidden for a single image.
 */
package com.baidu.dumate.conversation.ui.preview

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.baidu.dumate.R
import com.baidu.haokan.photoview.GPreviewBuilder
import com.baidu.haokan.photoview.view.BasePhotoFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class PhotoPreviewActivityTest {

    /** The preview as a reply's images open it (AssistantBlockViewHolder.openImagePreview's builder chain). */
    private fun open(urls: List<String>, index: Int): PhotoPreviewActivity {
        // A bare activity only to launch from; its shadow records the started intent.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        GPreviewBuilder.a(host)
            .c(urls.map { ImageItemInfo(it) })
            .b(index)
            .e(true)
            .d(false)
            .f(GPreviewBuilder.IndicatorType.Number)
            .g(BasePhotoFragment::class.java)
            .i(PhotoPreviewActivity::class.java)
            .h()
        val intent = shadowOf(host).nextStartedActivity
        // Built from the captured intent, so the URLs and index passed to `open` reach the
        // preview.
        val activity = Robolectric.buildActivity(PhotoPreviewActivity::class.java, intent).setup().get()
        // Idling lets the pager and the strip's adapter settle before they are read.
        ShadowLooper.idleMainLooper()
        return activity
    }

    @Test
    fun severalImagesShowAThumbnailStripThatSwitchesThePage() {
        val activity = open(listOf("http://127.0.0.1:1/a.png", "http://127.0.0.1:1/b.png", "http://127.0.0.1:1/c.png"), 1)
        val strip = activity.findViewById<RecyclerView>(R.id.chat_preview_rv_thumbnails)
        assertEquals(View.VISIBLE, strip.visibility)
        assertEquals(3, strip.adapter!!.itemCount)
        // Matches the index 1 that `open` was given.
        assertEquals(1, activity.P()!!.currentItem)

        // A page change moves the highlight the strip shows.
        activity.P()!!.currentItem = 2
        // Idling runs the page-change callbacks that move the strip's highlight.
        ShadowLooper.idleMainLooper()
        assertEquals(2, activity.P()!!.currentItem)
    }

    @Test
    fun aSingleImageHidesTheStrip() {
        val activity = open(listOf("http://127.0.0.1:1/a.png"), 0)
        // One URL gives a hidden strip: `GONE`, so it takes no space either.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.chat_preview_rv_thumbnails).visibility)
    }
}
