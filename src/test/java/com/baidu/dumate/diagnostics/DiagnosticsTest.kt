package com.baidu.dumate.diagnostics

import com.baidu.dumate.conversation.data.remote.WwsManager
import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.stub.server.uploads
import com.baidu.dumate.testsupport.BackendStandIn
import com.baidu.dumate.testsupport.OkHttpPlatformReset
import com.baidu.dumate.testsupport.account
import com.baidu.dumate.testsupport.launchChat
import com.baidu.dumate.testsupport.signIn
import com.baidu.dumate.testsupport.until
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import privacy.PrivacyState
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode
import java.net.URI
import java.util.zip.GZIPInputStream

/** J46: the desktop's remote log export, sent over the app's WS connection and answered over it. */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class DiagnosticsTest {

    @get:Rule(order = 0) val backend = BackendStandIn()
    @get:Rule(order = 1) val okHttpPlatform = OkHttpPlatformReset()
    private val stub get() = backend.stub

    /** No connection or session left by an earlier class: the socket captures the session of this test's sign-in. */
    @Before
    fun setUp() {
        WwsManager.disconnect()
        LoginManager.logoutSilently()
    }

    @After
    fun tearDown() {
        WwsManager.disconnect()
        LoginManager.logoutSilently()
    }

    /** The phone's answer to the desktop's request [requestId], as the desktop stand-in received it. */
    private fun answer(requestId: String): JsonObject? = stub.desktop.received
        .firstOrNull { it.get("type").asString == "remote.response" && it.get("request_id")?.asString == requestId }

    @Test(timeout = 60_000)
    fun desktopsLogExportRequestIsAnsweredOverTheSocket() {
        // The first screen sets up sign-in and diagnostics.
        PrivacyState.acceptPrivacy()
        launchChat()
        signIn()
        // The connection keeps the session as it stands when it connects, and an export is run only for a session
        // whose user id is still the same: the user-info answer after sign-in binds the id, so the test connects
        // after it.
        until("the signed-in user's session") { Diagnostics.currentIdentity()?.userId == account().uid }
        Diagnostics.log(LogCategory.BEHAVIOR, "app_foreground")
        WwsManager.connect()
        until("the registered phone", 15_000) { stub.desktop.received.any { it.get("type").asString == "device.register" } }

        val export = stub.desktop.requestPhone("/remote/exportLog", mapOf("recentHours" to 2))
        until("the export answer", 15_000) { answer(export) != null }
        // The archive of the recorded logs went to the object store of the app's upload credentials; the answer
        // carries its presigned address.
        val logUrl = URI(answer(export)!!.getAsJsonObject("payload").getAsJsonObject("body").get("logfid").asString)
        val archive = stub.uploads.objects.getValue(logUrl.path.removePrefix("/").removePrefix("v1/"))
        assertTrue(logUrl.query.contains("authorization="))
        assertTrue(GZIPInputStream(archive.inputStream()).readBytes().decodeToString().contains("app_foreground"))

        // A request meant for another device is answered with a target mismatch.
        val other = stub.desktop.requestPhone("/remote/exportLog", mapOf("recentHours" to 2), target = "1|android.other")
        until("the mismatch answer", 15_000) { answer(other) != null }
        assertEquals("target_mismatch", answer(other)!!.getAsJsonObject("payload").getAsJsonObject("error").get("code").asString)
    }

    @Test(timeout = 60_000)
    fun resetEndsTheIdentity() {
        Diagnostics.start()
        // Signed in, the stand-in holding its token answer back: the socket's first attempt waits on its token refresh.
        stub.holdToken = true
        signIn()
        WwsManager.connect()
        val before = Diagnostics.currentIdentity()!!
        Diagnostics.reset()
        assertFalse(Diagnostics.isCurrentIdentity(before))
        assertEquals(before.deviceId, Diagnostics.currentIdentity()!!.deviceId)
        // The token comes after the session moved on: the phone still registers with the desktop relay.
        stub.holdToken = false
        until("the registered phone", 15_000) { stub.desktop.received.any { it.get("type").asString == "device.register" } }
    }
}
