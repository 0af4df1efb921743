package com.baidu.dumate.diagnostics

import com.baidu.dumate.request.Hosts
import com.baidu.dumate.store.SharedPrefsStore
import java.io.IOException
import java.nio.file.Files
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** J46: the desktop's remote log export and the network failures recorded in the diagnostic log. */
@RunWith(RobolectricTestRunner::class)
class DiagnosticsTest {

    private val responses = LinkedBlockingQueue<String>()

    @Before
    fun attach() {
        SharedPrefsStore.getInstance().putBoolean("app_user_logic", "first_use", false)
        DiagnosticsHub.attach(RuntimeEnvironment.getApplication())
        Diagnostics.start()
        Diagnostics.setFilter(object : Diagnostics.Filter {
            override fun accepts(identity: DiagnosticIdentity) = Diagnostics.isCurrentIdentity(identity)
            override fun sendResponse(json: String, identity: DiagnosticIdentity) = responses.add(json)
        })
    }

    private fun recorded(identity: DiagnosticIdentity): String = runBlocking {
        val dir = Files.createTempDirectory("snap").toFile()
        DiagnosticsHub.store!!.snapshotFiles(identity.scope, dir).joinToString("\n") { it.readText() }
    }

    private fun exportEnvelope(targetId: String, requestId: String) = """
        {"version":1,"type":"control","id":"e-$requestId","message":{"version":1,"type":"remote.request",
         "request_id":"$requestId","command_id":"c-$requestId","source":{"type":"cloud","id":"desk-1"},
         "target":{"type":"mobile","id":"$targetId"},
         "payload":{"protocol":"http","method":"POST","path":"/remote/exportLog","body":{"recentHours":2}}}}
    """.trimIndent()

    @Test
    fun remoteExportRequestIsAnswered() {
        val identity = Diagnostics.currentIdentity()!!
        Diagnostics.log(LogCategory.BEHAVIOR, "app_foreground")
        Diagnostics.log(LogCategory.WSS, "connect", identity = identity)

        Diagnostics.handleRemoteRequest(exportEnvelope(identity.deviceId, "r1"), identity)
        val answer = responses.poll(10, TimeUnit.SECONDS)
        assertNotNull(answer)
        // The archive of the recorded logs was built (an export failure would answer
        // mobile_log_export_failed); the code names no place to upload it to.
        assertTrue(answer, answer!!.contains("\"request_id\":\"r1\"") && answer.contains("mobile_log_upload_failed"))

        // A request for another device is answered with a target mismatch.
        Diagnostics.handleRemoteRequest(exportEnvelope("1|android.other", "r2"), identity)
        val mismatch = responses.poll(10, TimeUnit.SECONDS)
        assertTrue(mismatch.toString(), mismatch!!.contains("target_mismatch"))
    }

    @Test
    fun networkFailureIsRecorded() {
        val identity = Diagnostics.currentIdentity()!!
        val builder = Request.Builder().url(Hosts.resolveBaseUrl(Hosts.ApiType.CONSOLE) + "/user/info")
        DiagnosticNetworkRecorder.attachTag(builder, DiagnosticNetworkRecorder.createRequestTag())
        val call = OkHttpClient().newCall(builder.build())

        DiagnosticNetworkRecorder.recordFailure(call, IOException("unreachable"), null)

        val log = recorded(identity)
        assertTrue(log, log.contains("request_error") && log.contains("IOException"))
        assertFalse(log, log.contains("unreachable"))
    }

    @Test
    fun resetEndsTheIdentity() {
        val before = Diagnostics.currentIdentity()!!
        Diagnostics.reset()
        assertFalse(Diagnostics.isCurrentIdentity(before))
        assertEquals(before.deviceId, Diagnostics.currentIdentity()!!.deviceId)
    }
}
