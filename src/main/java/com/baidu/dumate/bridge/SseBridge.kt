/*
 * Streams Server-Sent Events from a URL to the web side, sending one callback per event on a
 * background thread. connect cancels any earlier stream. Its thread then opens an
 * HttpURLConnection, parses event and data lines, and ends with a done callback or an error
 * callback. Per-connection atomic flags link the cancel closure kept in cancelAction with that
 * thread. A diagnostic session records the connecting, connected, event, closed, cancelled or
 * failed stages. updateStatus only forwards running or finished to the status listener.
 */
package com.baidu.dumate.bridge

import androidx.compose.runtime.internal.StabilityInferred
import com.baidu.dumate.diagnostics.DiagnosticNetworkRecorder
import com.baidu.dumate.diagnostics.Diagnostics
import com.baidu.tzeditor.base.utils.AppLogger
import org.json.JSONObject
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread

@StabilityInferred(parameters = 0)
class SseBridge(
    private val onStatusChanged: ((String) -> Unit)?
) : BridgePlugin {

    /**
     * Reader thread of the latest connect; disconnect and reconnect interrupt it.
     */
    private var sseThread: Thread? = null
    private val running = AtomicBoolean(false)
    /**
     * Cancel closure of the current connection; it stops the read loop, disconnects the connection
     * and records a cancellation if the stream has not ended yet.
     */
    private var cancelAction: (() -> Unit)? = null

    override val name: String = "sse"

    override fun handle(method: String, params: JSONObject, callbackId: String, bridge: WebBridge) {
        AppLogger.i("jdoe", "handle: method=${method}, params=$params")
        when (method) {
            "connect" -> connect(params, callbackId, bridge)
            "disconnect" -> {
                // The closure clears the connection's active flag and disconnects it, which ends
                // the read loop; the callback resolves at once, without waiting for the thread.
                cancelAction?.invoke()
                cancelAction = null
                running.set(false)
                sseThread?.interrupt()
                sseThread = null
                bridge.resolveSuccess(callbackId)
            }
            "updateStatus" -> {
                val status = params.optString("status", "")
                // Only these two values reach onStatusChanged; any other value, including a
                // missing status, fails the callback.
                if (status == "running" || status == "finished") {
                    onStatusChanged?.invoke(status)
                    bridge.resolveSuccess(callbackId)
                } else {
                    val resp = JSONObject().put("success", false).put("error", "invalid status: $status, expect running/finished")
                    bridge.sendCallback(callbackId, resp)
                }
            }
            else -> {
                val resp = JSONObject().put("success", false).put("error", "unknown method: $method")
                bridge.sendCallback(callbackId, resp)
            }
        }
    }

    fun connect(params: JSONObject, callbackId: String, bridge: WebBridge) {
        val url = params.optString("url", "")
        // A missing url fails at once and starts no thread.
        if (url.isEmpty()) {
            val resp = JSONObject().put("success", false).put("error", "invalid or missing url")
            bridge.sendCallback(callbackId, resp)
            return
        }

        // The method is uppercased, so "post" still matches the POST check below.
        val method = params.optString("method", "GET").uppercase()
        val bodyParams = params.optString("params", "")
        val headers = params.optJSONObject("headers")
        val diagnosticIdentity = Diagnostics.currentIdentity()

        // Stops the previous stream first; each connection has its own flags, so the old thread
        // winds down without touching the new one's state.
        cancelAction?.invoke()
        running.set(false)
        sseThread?.interrupt()

        // terminal marks that the stream has ended or failed, and after that a cancel records
        // nothing. cancelled makes the thread skip "closed" and treat its exception as a
        // cancellation. cancelRecorded keeps the "cancelled" record to one.
        val terminal = AtomicBoolean(false)
        val cancelled = AtomicBoolean(false)
        val cancelRecorded = AtomicBoolean(false)
        // The thread fills eventSession, so a cancel that comes before the session exists is
        // recorded later by the thread. activeConnection lets the closure disconnect a blocked
        // read.
        val eventSession = java.util.concurrent.atomic.AtomicReference<DiagnosticNetworkRecorder.EventSession?>()
        val activeConnection = java.util.concurrent.atomic.AtomicReference<HttpURLConnection?>()
        val active = AtomicBoolean(true)
        cancelAction = {
            active.set(false)
            activeConnection.get()?.disconnect()
            if (!terminal.get()) {
                cancelled.set(true)
                recordCancelled(eventSession, cancelled, cancelRecorded)
            }
        }

        running.set(true)
        sseThread = thread(start = true) {
            val session = DiagnosticNetworkRecorder.createClawguardSession(
                url = url,
                identity = diagnosticIdentity,
                source = "bridge"
            )
            eventSession.set(session)
            session?.send("connecting")
            // Records a cancel that arrived before the session was set, when the closure found no
            // session to write to.
            recordCancelled(eventSession, cancelled, cancelRecorded)
            // Stage reported as "<phase>_failed" when an exception occurs
            var phase = "connect"
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                activeConnection.set(connection)
                connection.requestMethod = method
                connection.connectTimeout = 30_000
                // A read timeout of 0 lets reads block with no limit, since an event stream may
                // stay idle; only the server or cancel's disconnect ends it.
                connection.readTimeout = 0
                connection.setRequestProperty("Accept", "text/event-stream")
                connection.setRequestProperty("Cache-Control", "no-cache")
                // Caller headers are set after the defaults, so they can replace Accept or
                // Cache-Control.
                headers?.let {
                    for (key in it.keys()) {
                        connection.setRequestProperty(key, it.optString(key))
                    }
                }
                if (method == "POST" && bodyParams.isNotEmpty()) {
                    connection.doOutput = true
                    OutputStreamWriter(connection.outputStream).use { writer ->
                        writer.write(bodyParams)
                        writer.flush()
                    }
                }
                // Reading responseCode sends the request early, only for the diagnostic record; a
                // 4xx or 5xx status then makes getInputStream throw, which is recorded as
                // read_failed.
                if (session != null) {
                    val responseCode = connection.responseCode
                    session.send(
                        event = if (responseCode in 200..299) "connected" else "http_error",
                        metadata = mapOf("http_status" to responseCode.toString())
                    )
                }

                phase = "read"
                val reader = BufferedReader(InputStreamReader(connection.inputStream))
                var currentEvent = "message"
                var currentData = StringBuilder()

                // "event:" sets the name, "data:" lines are joined with newlines, and a blank line
                // dispatches them; other lines are ignored. Example: "event: tick", "data: a",
                // "data: b", "" send event tick with data "a\nb".
                while (active.get()) {
                    val l = reader.readLine() ?: break
                    if (l.startsWith("event:")) {
                        currentEvent = l.removePrefix("event:").trim()
                    } else if (l.startsWith("data:")) {
                        if (currentData.isNotEmpty()) currentData.append('\n')
                        // Only one space after "data:" is dropped, while event names are trimmed
                        // on both sides.
                        currentData.append(l.removePrefix("data:").removePrefix(" "))
                    } else if (l.isEmpty() && currentData.isNotEmpty()) {
                        val data = currentData.toString()
                        session?.send(
                            event = "event",
                            payload = data,
                            metadata = mapOf("sse_event" to currentEvent.take(256))
                        )
                        val resp = JSONObject()
                            .put("success", true)
                            .put("event", currentEvent)
                            .put("data", data)
                            .put("done", false)
                        // Failures inside sendCallback are then skipped by the diagnostic failure
                        // record.
                        phase = "callback"
                        bridge.sendCallback(callbackId, resp)
                        phase = "read"
                        currentEvent = "message"
                        currentData = StringBuilder()
                    }
                }

                // Reached when the server closes the stream or a cancel clears active; terminal is
                // set before the done callback, so a later cancel records nothing.
                reader.close()
                connection.disconnect()
                terminal.set(true)
                if (!cancelled.get()) {
                    session?.send("closed")
                }

                val endResp = JSONObject()
                    .put("success", true)
                    .put("event", "done")
                    .put("data", "")
                    .put("done", true)
                phase = "callback"
                // Sent even when a cancel ended the loop without an exception.
                bridge.sendCallback(callbackId, endResp)
            } catch (e: Exception) {
                // After a cancel, the exception, usually caused by the disconnect, is recorded as
                // a cancellation; a failure during a callback is not recorded.
                if (cancelled.get()) {
                    recordCancelled(eventSession, cancelled, cancelRecorded)
                } else if (phase != "callback") {
                    session?.sendError("${phase}_failed", e)
                }
                // Once cancelled, active is false and no error callback follows.
                if (active.get()) {
                    val errorResp = JSONObject().put("success", false).put("error", e.message ?: "SSE failed")
                    bridge.sendCallback(callbackId, errorResp)
                }
            } finally {
                terminal.set(true)
                active.set(false)
                // Disconnecting here covers the paths that threw before the normal close.
                activeConnection.get()?.disconnect()
            }
        }
    }

    companion object {}

    /**
     * Sends "cancelled" at most once per connection, only if the cancel flag is set and a session
     * exists; compareAndSet settles the race between the closure and the thread.
     */
    private fun recordCancelled(
        eventSession: java.util.concurrent.atomic.AtomicReference<DiagnosticNetworkRecorder.EventSession?>,
        cancelled: AtomicBoolean,
        cancelRecorded: AtomicBoolean
    ) {
        val session = eventSession.get() ?: return
        if (cancelled.get() && cancelRecorded.compareAndSet(false, true)) {
            session.send("cancelled")
        }
    }
}
