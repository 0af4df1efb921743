package app.startup

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.baidu.dumate.store.SharedPrefsStore
import com.baidu.tzeditor.base.utils.AppContextHolder
import com.baidu.tzeditor.base.utils.ProcessUtils
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import privacy.PrivacyState

/** The first-use flags start-up reads: privacy agreement, main-process check, new-user mark. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StartupFlagsTest {

    private val context: Application = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        AppContextHolder.init(context)
        SharedPrefsStore.getInstance().release()
        SharedPrefsStore.getInstance().init(context)
    }

    @Test
    fun untilPrivacyIsAgreedEveryProcessCountsAsMainWithoutALookup() {
        assertFalse(PrivacyState.hasUsedBefore())
        assertTrue(ProcessUtils.isMainProcess())

        PrivacyState.acceptPrivacy()
        assertTrue(PrivacyState.hasUsedBefore())
        // Now the process name is looked up; the app's own process is named after its package.
        assertTrue(ProcessUtils.isMainProcess())
    }

    @Test
    fun onlyTheFirstLaunchIsANewUser() {
        NewUserFlags.init(context)
        assertTrue(NewUserFlags.isNewUser())
        assertFalse(NewUserFlags.isReturningUser())
        assertTrue(context.getSharedPreferences("dk_newuser", Context.MODE_PRIVATE).all.isNotEmpty())

        // The saved mark turns the new-user switch off on later launches.
        NewUserFlags.init(context)
        assertFalse(NewUserFlags.isNewUser())
    }
}
