package com.baidu.dumate.diagnostics

import com.baidu.dumate.conversation.data.remote.WwsManager
import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.request.AuthTokenStore
import com.baidu.dumate.store.SharedPrefsStore
import com.baidu.dumate.stub.server.uploads
import com.baidu.dumate.testsupport.BackendStandIn
import com.baidu.dumate.testsupport.OkHttpPlatformReset
import com.baidu.dumate.testsupport.account
import com.baidu.dumate.testsupport.app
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

/** The desktop's remote log export, sent over the app's WS connection and answered over it. */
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
        until("the registered phone", 15_000) { registrations() > 0 }

        // The app's store closes, as the app's end closes it, while a refresh's token answer is on its way, and while one
        // waits for its answer past the read timeout: saving the token, and reporting the failure, throw. Each refresh
        // still ends, and the socket's next attempt registers the phone again.
        refreshWhileTheStoreCloses(answered = true)
        refreshWhileTheStoreCloses(answered = false)
    }

    private fun registrations() = stub.desktop.received.count { it.get("type").asString == "device.register" }

    /**
     * Connects anew with the token answer held and closes the app's store, the main looper still, until the refresh
     * has ended; the store open again, the phone registers again.
     */
    private fun refreshWhileTheStoreCloses(answered: Boolean) {
        WwsManager.disconnect()
        val registered = registrations()
        AuthTokenStore.clearToken()
        stub.holdToken = true
        val asked = stub.tokenRequests.get()
        WwsManager.connect()
        until("the held token request") { stub.tokenRequests.get() > asked }
        SharedPrefsStore.getInstance().release()
        stub.holdToken = !answered
        val refreshing = LoginManager::class.java.getDeclaredField("tokenRefreshing").apply { isAccessible = true }
        val end = System.currentTimeMillis() + 20_000
        while (refreshing.getBoolean(LoginManager) && System.currentTimeMillis() < end) Thread.sleep(25)
        stub.holdToken = false
        SharedPrefsStore.getInstance().init(app)
        until("the phone registered again", 15_000) { registrations() > registered }
    }
}
