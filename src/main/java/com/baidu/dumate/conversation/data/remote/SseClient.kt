/*
 * Keeps a server-sent-events stream from the dispatch "/event" endpoint open, reconnecting with
 * backoff, and ties its whole life to one diagnostic identity. streamEvents waits for an identity,
 * then loops: openEvents makes one OkHttp GET on a daemon thread, turns the event/data lines into
 * RawSseEvent values, and pushes them into a callbackFlow. The outer flow re-emits them and resets
 * its backoff on the synthetic connected event. checkIdentity runs at almost every step, so a
 * changed identity throws CancellationException and ends the stream. All work runs on
 * Dispatchers.IO through flowOn.
 */
package com.baidu.dumate.conversation.data.remote

import com.baidu.dumate.DuMateApplication
import com.baidu.dumate.diagnostics.DiagnosticIdentity
import com.baidu.dumate.diagnostics.DiagnosticNetworkRecorder
import com.baidu.dumate.diagnostics.Diagnostics
import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.request.AuthTokenStore
import com.baidu.dumate.request.DeviceIds
import com.baidu.dumate.request.Hosts
import com.baidu.dumate.request.HttpException
import com.baidu.dumate.util.DeviceIdUtil
import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import net.AppComponent
import okhttp3.Request

object SseClient {

    /**
     * Calls identity up to 20 times with a 100 ms pause between calls, then makes one final call.
     * That is at most 21 calls and about 2 seconds of waiting, after which it returns null.
     * Cancellation is checked before each call.
     */
    suspend fun pollForIdentity(
        identity: () -> DiagnosticIdentity? = { Diagnostics.currentIdentity() },
        pause: suspend (Long) -> Unit = { delay(it) },
    ): DiagnosticIdentity? {
        repeat(20) {
            currentCoroutineContext().ensureActive()
            val value = identity()
            if (value != null) return value
            pause(100)
        }
        currentCoroutineContext().ensureActive()
        return identity()
    }

    /**
     * attempt is passed only to DeviceIds.commonHeaders. Those headers are added last, so a key
     * they share with an earlier entry replaces it. A missing device id becomes "", and openEvents
     * then drops it.
     */
    private fun buildHeaders(attempt: Int): Map<String, String> = buildMap {
        put("Authorization", "Bearer ${AuthTokenStore.getToken()}")
        put("X-Dumate-Device-Id", DeviceIdUtil.getPrefixedCuid(DuMateApplication.getApplicationContext()) ?: "")
        put("Accept", "text/event-stream")
        put("Cache-Control", "no-cache")
        if (LoginManager.isEnterprise()) put("X-Dumate-Prd-Source", "enterprise")
        putAll(DeviceIds.commonHeaders(attempt))
    }

    /**
     * A null identity never cancels. Only a non-null identity that isCurrent rejects throws.
     */
    fun checkIdentity(
        identity: DiagnosticIdentity?,
        isCurrent: (DiagnosticIdentity) -> Boolean = { Diagnostics.isCurrentIdentity(it) },
    ) {
        if (identity != null && !isCurrent(identity)) {
            throw CancellationException("SSE diagnostic identity changed")
        }
    }

    private fun openEvents(
        url: String,
        headers: Map<String, String>,
        identity: DiagnosticIdentity?,
    ): Flow<RawSseEvent> = callbackFlow {
        checkIdentity(identity)
        // A read timeout of 0 means no read timeout, so an idle stream stays open indefinitely.
        // Only connecting is limited, to 30 seconds.
        val client = AppComponent.component().okHttpClient().newBuilder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(0, TimeUnit.MILLISECONDS)
            .build()

        val request = Request.Builder().url(url).get().apply {
            // Headers with empty values are skipped rather than sent blank.
            headers.forEach { (k, v) -> if (v.isNotEmpty()) header(k, v) }
        }.build()

        val call = client.newCall(request)

        // The blocking read runs on its own daemon thread; awaitClose cancels the call and interrupts it.
        val thread = Thread({
            val diagnosticSession = DiagnosticNetworkRecorder.createClawguardSession(
                url = url,
                identity = identity,
                source = "native",
            )
            diagnosticSession?.send("connecting")
            try {
                checkIdentity(identity)
                val response = call.execute()
                response.use {
                    checkIdentity(identity)
                    if (!it.isSuccessful) {
                        diagnosticSession?.send(
                            "http_error",
                            metadata = mapOf("http_status" to it.code.toString()),
                        )
                        // The flow closes with HttpException, which the collect in streamEvents
                        // rethrows into its HttpException handler.
                        close(HttpException(it.code, "SSE http ${it.code}"))
                        return@use
                    }
                    val source = it.body?.source() ?: run {
                        diagnosticSession?.send("empty_body")
                        close(IllegalStateException("empty body"))
                        return@use
                    }
                    diagnosticSession?.send("connected")
                    // This marker is sent before any server data so the outer loop can reset
                    // attempt and retryDelay.
                    trySend(RawSseEvent.connectedEvent())
                    val buffer = StringBuilder()
                    var eventName = "message"
                    // Example lines "event: delta", "data: a", "data: b" and then a blank line
                    // give RawSseEvent("delta", "a\nb"). Other lines are ignored. A blank line
                    // with nothing buffered leaves eventName unchanged, so that name carries over
                    // to the next data block.
                    while (!source.exhausted() && !call.isCanceled()) {
                        val line = source.readUtf8Line() ?: break
                        checkIdentity(identity)
                        when {
                            line.startsWith("event:") -> eventName = line.removePrefix("event:").trim()
                            line.startsWith("data:") -> {
                                if (buffer.isNotEmpty()) buffer.append('\n')
                                buffer.append(line.removePrefix("data:").trim())
                            }
                            line.isEmpty() && buffer.isNotEmpty() -> {
                                val payload = buffer.toString()
                                diagnosticSession?.send(
                                    "event",
                                    payload,
                                    mapOf("sse_event" to eventName.take(256)),
                                )
                                // Blocks this reader thread until the collector has room, so
                                // events wait instead of being dropped.
                                trySendBlocking(RawSseEvent(eventName, payload))
                                buffer.clear()
                                eventName = "message"
                            }
                        }
                    }
                    diagnosticSession?.send(if (call.isCanceled()) "cancelled" else "closed")
                    // A cause-free close ends the inner flow normally, and streamEvents counts
                    // this as an attempt and reconnects after its delay.
                    close()
                }
            } catch (e: CancellationException) {
                diagnosticSession?.send("cancelled")
                close(e)
            } catch (e: Throwable) {
                // After awaitClose cancels the call, the blocking read fails. That failure is
                // recorded as a cancellation and closes the flow without an error.
                if (!call.isCanceled()) {
                    diagnosticSession?.sendError("connection_failed", e)
                    close(e)
                } else {
                    diagnosticSession?.send("cancelled")
                    close()
                }
            }
        }, "SseClient-${System.currentTimeMillis()}")
        // As a daemon, the thread does not keep the JVM alive.
        thread.isDaemon = true
        thread.start()
        // Runs when the channel closes or the collector is cancelled. Cancelling the call unblocks
        // the pending read.
        awaitClose {
            call.cancel()
            thread.interrupt()
        }
    }

    /**
     * Only tokenProvider.clear() is used, and only on an HTTP 401.
     */
    fun streamEvents(tokenProvider: RemoteCleaner = DefaultRemoteCleaner): Flow<RawSseEvent> {
        return flow {
            // If no identity appears during polling, the flow completes without emitting anything.
            val identity = pollForIdentity() ?: return@flow
            checkIdentity(identity)
            val diagnosticSession = DiagnosticNetworkRecorder.createClawguardSession(
                url = Hosts.dispatchUrl("/event"),
                identity = identity,
                source = "native_retry",
            )
            // The backoff doubles after each wait and is capped at 30 seconds: 1, 2, 4, 8, 16,
            // then 30 seconds. It returns to 1 second whenever a connected event arrives.
            var retryDelay = 1000L
            var attempt = 0
            try {
                while (true) {
                    try {
                        checkIdentity(identity)
                        openEvents(
                            url = Hosts.dispatchUrl("/event"),
                            headers = buildHeaders(attempt),
                            identity = identity,
                        ).collect {
                            checkIdentity(identity)
                            if (it.isConnected) {
                                attempt = 0
                                retryDelay = 1000L
                            }
                            emit(it)
                        }
                        // A stream that ends normally counts as a failed attempt and falls through
                        // to the shared delay. The loop itself never exits; only an exception
                        // stops it.
                        attempt++
                    } catch (e: HttpException) {
                        // An HttpException other than 401 skips the block below and reaches the
                        // shared retry delay without increasing attempt.
                        checkIdentity(identity)
                        diagnosticSession?.send(
                            "retry_http_error",
                            metadata = mapOf("http_status" to e.code.toString()),
                        )
                        // A 401 clears the token and reconnects after the backoff delay. If
                        // clearing fails, the flow ends.
                        if (e.code == 401) {
                            attempt++
                            diagnosticSession?.send("token_refresh")
                            try {
                                // Cancellation is rethrown unchanged. Any other failure is
                                // recorded and rethrown, which ends the flow.
                                tokenProvider.clear()
                            } catch (e: CancellationException) {
                                throw e
                            } catch (e: Throwable) {
                                diagnosticSession?.sendError("token_refresh_failed", e)
                                throw e
                            }
                            checkIdentity(identity)
                            diagnosticSession?.send(
                                "retry",
                                metadata = mapOf("reason" to "token_refreshed", "delay_ms" to retryDelay.toString()),
                            )
                            delay(retryDelay)
                            retryDelay = min(retryDelay * 2, 30_000L)
                            continue
                        }
                    } catch (e: IOException) {
                        diagnosticSession?.sendError("retry_io_error", e)
                        attempt++
                    }
                    checkIdentity(identity)
                    diagnosticSession?.send("retry", metadata = mapOf("delay_ms" to retryDelay.toString()))
                    delay(retryDelay)
                    retryDelay = min(retryDelay * 2, 30_000L)
                }
            } catch (e: CancellationException) {
                diagnosticSession?.send("cancelled")
                throw e
            }
        }.flowOn(Dispatchers.IO)
    }

    /**
     * The connected marker is a shared instance with the reserved name "__connected__" and empty
     * data. isConnected compares only the name, so a server event with that same name would also
     * count as connected.
     */
    data class RawSseEvent(val event: String, val data: String) {
        val isConnected get() = event == "__connected__"
        companion object {
            private val CONNECTED = RawSseEvent("__connected__", "")
            fun connectedEvent() = CONNECTED
        }
    }
}
