/*
 * Starts UpgradeService with update info and a target directory, and checks the two paths it
 * takes. When the file named after mSname is missing from the directory, the service sets
 * downloading, posts a notification and keeps running until an updater failure broadcast for this
 * package stops it. When the file is already there, the service starts an install activity and
 * leaves downloading false. downloading is a static flag shared by all tests, so tearDown resets
 * it.
 */
package com.baidu.tzeditor.upgrade

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.baidu.clientupdate.appinfo.ClientUpdateInfo
import com.baidu.clientupdate.download.Download
import com.baidu.tzeditor.base.model.BaseApplication
import com.baidu.tzeditor.base.utils.AppContextHolder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** UpgradeService as UpgradeUtils.downloadApk starts it: download an APK that is not there yet, install one that is. */
@RunWith(RobolectricTestRunner::class)
class UpgradeServiceTest {

    private lateinit var app: Application
    private lateinit var dir: File

    @Before
    fun setUp() {
        app = ApplicationProvider.getApplicationContext()
        AppContextHolder.init(app)
        // The app's BaseApplication sets this in onCreate; the test application is a plain one.
        BaseApplication.mContext = app
        // Created up front so that a test can place an APK in it before the service looks.
        dir = File(app.getExternalFilesDir(null), "apk").apply { mkdirs() }
    }

    @After
    fun tearDown() {
        // A true value left by one test would leak into the next one, since the flag is static.
        UpgradeService.downloading = false
    }

    private fun startIntent(): Intent {
        // mSname "dumate_1_2_3" names the file the service looks for: dumate_1_2_3.apk inside
        // target_path.
        val info = ClientUpdateInfo().apply { mSname = "dumate_1_2_3"; mVername = "1.2.3" }
        return Intent(app, UpgradeService::class.java)
            .putExtra("client_info", info)
            .putExtra("target_path", dir.absolutePath)
    }

    @Test
    fun missingApkIsDownloadedUntilTheUpdaterRefusesIt() {
        // create and startCommand run onCreate and onStartCommand; with no file in dir, the
        // service starts a download and stays running.
        val controller = Robolectric.buildService(UpgradeService::class.java, startIntent()).create().startCommand(0, 1)
        assertTrue(UpgradeService.downloading)
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The download notification is looked up by its id here and again after the failure.
        assertNotNull(shadowOf(nm).getNotification(100011))

        // The Download carried by the failure broadcast is keyed "apk:" plus this app's package
        // name.
        val download = Download().apply { mSourceKey = "apk:" + app.packageName }
        // setPackage limits delivery to this app's own receivers.
        app.sendBroadcast(Intent("com.baidu.clientupdate.RSA.STATUS_FAIL").setPackage(app.packageName)
            .putExtra("download", download))
        // Robolectric delivers the broadcast through the main looper, so nothing changes until the
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(UpgradeService.downloading)
        // On the failure the service clears downloading, stops itself and removes its
        // notification.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
        assertNull(shadowOf(nm).getNotification(100011))
    }

    @Test
    fun apkAlreadyThereIsHandedToTheInstaller() {
        // Only the name has to match; the bytes written are not a real APK.
        File(dir, "dumate_1_2_3.apk").writeText("apk")
        Robolectric.buildService(UpgradeService::class.java, startIntent()).create().startCommand(0, 1)
        // The install is a started activity: an ACTION_VIEW intent with the APK MIME type.
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // No download was begun, so the flag stays false.
        assertFalse(UpgradeService.downloading)
    }
}
