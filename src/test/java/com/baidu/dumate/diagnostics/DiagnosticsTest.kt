package com.baidu.dumate.diagnostics

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** J46: the desktop's remote log export, answered over the connection that admits it. */
@RunWith(RobolectricTestRunner::class)
class DiagnosticsTest {

    private val responses = LinkedBlockingQueue<String>()

    @Before
    fun attach() {
        DiagnosticsHub.attach(RuntimeEnvironment.getApplication())
        Diagnostics.start()
        Diagnostics.setFilter(object : Diagnostics.Filter {
            override fun accepts(identity: DiagnosticIdentity) = Diagnostics.isCurrentIdentity(identity)
            override fun sendResponse(json: String, identity: DiagnosticIdentity) = responses.add(json)
        })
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
    fun resetEndsTheIdentity() {
        val before = Diagnostics.currentIdentity()!!
        Diagnostics.reset()
        assertFalse(Diagnostics.isCurrentIdentity(before))
        assertEquals(before.deviceId, Diagnostics.currentIdentity()!!.deviceId)
    }
}
