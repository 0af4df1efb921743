/*
 * Checks that every activity the package declares can be built by Robolectric, themed and shown.
 * The package manager supplies the declared activities, each class is loaded by name, driven
 * through setup() and left to drain its main looper. Then two checks run: the theme must resolve
 * colorPrimary, and the activity must either have content views or be finishing. Any failure is
 * recorded instead of thrown, so a single run names every broken activity at once.
 */
package com.baidu.dumate

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Looper
import android.util.TypedValue
import android.view.ViewGroup
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Each activity of the manifest can be created by Robolectric with its theme. */
@RunWith(RobolectricTestRunner::class)
class ManifestActivitiesTest {

    @Test
    fun everyManifestActivityIsCreatedWithItsTheme() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        // Without GET_ACTIVITIES the activities array is not filled in, and the !! then fails the
        // test before any activity is tried.
        val activities = context.packageManager
            .getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES).activities!!
        // A floor on the count makes a missing or truncated list fail, rather than pass with
        // nothing checked.
        assertTrue(activities.size > 30)
        val failures = mutableListOf<String>()
        for (info in activities) {
            try {
                @Suppress("UNCHECKED_CAST")
                val cls = Class.forName(info.name) as Class<out Activity>
                val activity = Robolectric.buildActivity(cls).setup().get()
                shadowOf(Looper.getMainLooper()).idle()
                val primary = TypedValue()
                // Passing true resolves references through the theme; false means the theme does
                // not define the attribute at all.
                assertTrue("theme", activity.theme.resolveAttribute(R.attr.colorPrimary, primary, true))
                // An activity that finishes itself for a missing extra is a valid outcome.
                val content = activity.findViewById<ViewGroup>(android.R.id.content)
                assertTrue("no content", activity.isFinishing || content.childCount > 0)
            } catch (t: Throwable) {
                // Catching Throwable also keeps the assertion errors from the two checks above,
                // along with class-loading errors, in the list.
                failures += "${info.name}: $t"
            }
        }
        assertEquals(failures.joinToString("\n"), 0, failures.size)
    }
}
