/*
 * Puts a 40dp Compose box in a Robolectric activity and counts how often its trackExposure
 * callback fires. Fake looper time alone does not finish the countdown, so the test idles, sleeps
 * for real time past the 1000ms duration, then idles again. The count must be 0 halfway through
 * and exactly 1 at the end.
 */
package com.baidu.tzeditor.base.view.exposure

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Modifier.trackExposure: an element on screen for the whole duration is reported once. */
@RunWith(RobolectricTestRunner::class)
class TrackExposureTest {

    @Test
    fun shownElementIsReportedOnceAfterTheDuration() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        var exposures = 0
        activity.setContentView(ComposeView(activity).apply {
            setContent {
                // The fixed size gives the node a non-zero area on screen, and the lambda counts
                // each report.
                Box(Modifier.size(40.dp).trackExposure(durationMillis = 1000L) { exposures++ })
            }
        })
        val looper = shadowOf(Looper.getMainLooper())
        // At 500ms, half of the 1000ms duration, nothing may be reported yet.
        looper.idleFor(Duration.ofMillis(500))
        assertEquals(0, exposures)
        // The node's countdown is a coroutine delay, which runs on real time.
        Thread.sleep(1200)
        // This idle lets the finished countdown deliver its callback; a repeated report would show
        // as 2.
        looper.idleFor(Duration.ofMillis(2000))
        assertEquals(1, exposures)
    }
}
