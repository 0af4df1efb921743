package com.baidu.dumate.diagnostics

import android.os.Looper
import com.baidu.dumate.activity.DuMateChatActivity
import com.baidu.dumate.conversation.data.remote.WwsManager
import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.request.Hosts
import com.baidu.dumate.stub.server.BackendStub
import com.baidu.sapi2.SapiAccount
import com.baidu.sapi2.SapiAccountManager
import com.google.gson.JsonObject
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import privacy.PrivacyState
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J46: the desktop's remote log export, sent over the app's WS connection and answered over it. */
@RunWith(RobolectricTestRunner::class)
class DiagnosticsTest {

    private lateinit var stub: BackendStub

    @Before
    fun setUp() {
        stub = BackendStub().start()
        Hosts.origin = stub.origin
    }

    @After
    fun tearDown() {
        WwsManager.disconnect()
        LoginManager.logoutSilently()
        Hosts.origin = null
        stub.stop()
    }

    private fun idleUntil(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }
    }

    /** The phone's answer to the desktop's request [requestId], as the desktop stand-in received it. */
    private fun answer(requestId: String): JsonObject? = stub.desktop.received
        .firstOrNull { it.get("type").asString == "remote.response" && it.get("request_id")?.asString == requestId }

    @Test(timeout = 60_000)
    fun desktopsLogExportRequestIsAnsweredOverTheSocket() {
        // The first screen sets up sign-in and diagnostics.
        PrivacyState.acceptPrivacy()
        val app = RuntimeEnvironment.getApplication()
        Robolectric.buildActivity(DuMateChatActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        LoginManager.init()
        SapiAccountManager.getInstance().validate(SapiAccount().apply {
            uid = "10001"; bduss = "dg-bduss"; displayname = "DG"; username = "dg"
        })
        LoginManager.activateLogin(localBduss = "dg-bduss")
        idleUntil("the login") { LoginManager.isLoggedIn() }
        Diagnostics.log(LogCategory.BEHAVIOR, "app_foreground")
        WwsManager.connect()
        idleUntil("the registered phone") { stub.desktop.received.any { it.get("type").asString == "device.register" } }

        val export = stub.desktop.requestPhone("/remote/exportLog", mapOf("recentHours" to 2))
        idleUntil("the export answer") { answer(export) != null }
        // The archive of the recorded logs was built (an export failure would answer mobile_log_export_failed);
        // the code names no place to upload it to.
        assertEquals("mobile_log_upload_failed", answer(export)!!.getAsJsonObject("payload").getAsJsonObject("error").get("code").asString)

        // A request meant for another device is answered with a target mismatch.
        val other = stub.desktop.requestPhone("/remote/exportLog", mapOf("recentHours" to 2), target = "1|android.other")
        idleUntil("the mismatch answer") { answer(other) != null }
        assertEquals("target_mismatch", answer(other)!!.getAsJsonObject("payload").getAsJsonObject("error").get("code").asString)
    }

    @Test
    fun resetEndsTheIdentity() {
        Diagnostics.start()
        val before = Diagnostics.currentIdentity()!!
        Diagnostics.reset()
        assertFalse(Diagnostics.isCurrentIdentity(before))
        assertEquals(before.deviceId, Diagnostics.currentIdentity()!!.deviceId)
    }
}
