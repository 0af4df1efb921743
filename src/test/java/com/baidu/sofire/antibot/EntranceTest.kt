/*
 * Runs the anti-bot Entrance with no native library loaded. One test starts it through
 * LoginManager.init, then reads the init flag and a token. The other calls a native wrapper twice
 * to check BlockCounter's lock and block state afterwards.
 */
package com.baidu.sofire.antibot

import android.app.Application
import android.util.Base64
import androidx.test.core.app.ApplicationProvider
import com.baidu.dumate.login.LoginManager
import com.baidu.sofire.antibot.nativeutil.NativeUtil
import com.baidu.sofire.antibot.storage.BlockCounter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Sign-in start-up initialises the anti-bot entrance; without its native library it marks the failure and tokens say so. */
@RunWith(RobolectricTestRunner::class)
class EntranceTest {
    @Test
    fun withoutTheNativeLibraryInitFailsAndTheTokenCarriesTheInitError() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        LoginManager.init()
        // An init flag of -1 marks the failed start-up.
        assertEquals(-1, Entrance.checkInitFlag())

        // The token is Base64. Decoded, it must match a fixed prefix, a run of digits, five
        // underscores and 1001.
        val token = String(Base64.decode(Entrance.getToken(app), Base64.DEFAULT))
        assertTrue(token, Regex("Zx1001_\\d+_____1001").matches(token))
    }

    @Test
    fun aNativeCallThatThrowsReleasesTheLockAndItsLaunchCount() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Each call throws without the library, and runCatching swallows it. Two calls check that
        // the lock is released and no launch count builds up to a block.
        repeat(2) { runCatching { NativeUtil.genAbtk(app, "", "", "", "", "") } }
        assertFalse(BlockCounter.lock.isLocked)
        assertFalse(BlockCounter.isBlocked(app))
    }
}
