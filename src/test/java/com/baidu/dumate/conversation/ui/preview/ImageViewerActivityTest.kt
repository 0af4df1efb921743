package com.baidu.dumate.conversation.ui.preview

import android.app.Application
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ImageViewerActivityTest {

    private val app: Application = ApplicationProvider.getApplicationContext()

    private fun items() = listOf(
        ImageViewerItem("1", "first.png", "http://127.0.0.1:1/first.png"),
        ImageViewerItem("2", "second.png", "http://127.0.0.1:1/second.png"),
        ImageViewerItem("3", "third.png", "http://127.0.0.1:1/third.png"),
    )

    private fun texts(root: View): List<String> {
        val owner = findRoot(root) ?: return emptyList()
        return owner.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)
            .flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }
    }

    private fun findRoot(v: View): RootForTest? {
        if (v is RootForTest) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) findRoot(v.getChildAt(i))?.let { return it }
        return null
    }

    @Test
    fun startedWithItsOwnIntentShowsTheChosenImage() {
        ImageViewerActivity.start(app, ImageViewerArgs(items(), initialIndex = 1))
        val intent = shadowOf(app).nextStartedActivity
        val activity = Robolectric.buildActivity(ImageViewerActivity::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper()

        assertFalse(activity.isFinishing)
        val fragment = activity.supportFragmentManager.fragments.single()
        assertTrue(fragment is ImageViewerFragment)
        // The top bar names the image the viewer opened on.
        assertTrue(texts(activity.window.decorView).contains("second.png"))
    }

    @Test
    fun anEmptyListStartsNothingAndArgumentsMissingCloseTheViewer() {
        ImageViewerActivity.start(app, ImageViewerArgs(emptyList()))
        assertNull(shadowOf(app).nextStartedActivity)

        val activity = Robolectric.buildActivity(ImageViewerActivity::class.java).setup().get()
        assertTrue(activity.isFinishing)
        assertEquals(emptyList<String>(), texts(activity.window.decorView))
    }
}
