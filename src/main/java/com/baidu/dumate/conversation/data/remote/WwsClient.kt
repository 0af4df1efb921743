/*
 * Keeps one authenticated WebSocket to the relay service and turns its frames into listener
 * callbacks. connect() may refresh the token first and then opens the socket through
 * connectSocket(). On open, the client starts the app-level ping and sends either a register or a
 * resume message. handleMessage() routes each incoming frame by kind: pongs, sequenced data frames
 * (deduplicated, then acknowledged in batches), and control messages. Outgoing remote requests are
 * tracked by message id until an ack.control arrives or their retries run out. A shared attempt
 * counter, the current socket and the identity let late callbacks from superseded attempts
 * recognise themselves and do nothing.
 */
package com.baidu.dumate.conversation.data.remote

import android.os.Build
import android.os.Handler
import android.os.Looper
import com.baidu.dumate.DuMateApplication
import com.baidu.dumate.diagnostics.DiagnosticIdentity
import com.baidu.dumate.diagnostics.DiagnosticNetworkRecorder
import com.baidu.dumate.diagnostics.Diagnostics
import com.baidu.dumate.diagnostics.LogCategory
import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.request.AuthTokenStore
import com.baidu.dumate.request.Hosts
import com.baidu.dumate.util.DeviceIdUtil
import com.baidu.tzeditor.base.utils.AppLogger
import net.AppComponent
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONArray
import org.json.JSONObject
import useragent.UserAgentProvider
import java.net.URLEncoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.pow

/**
 * WWS 客户端。
 * 负责连接管理、register/ack.control、心跳（ping/pong）、
 * 数据 ACK（ack.data）、断线恢复（resume）、远程 HTTP 请求/响应收发。
 */
class WwsClient {

    companion object {
        /**
         * Number of resends after the first send of a remote request, so at most three sends in
         * all.
         */
        private const val MAX_RETRY_COUNT = 2
    }

    /**
     * Every callback has an empty default, so implementers override only what they need.
     */
    interface Listener {
        fun onConnected() {}
        fun onMessage(payload: JSONObject) {}
        /**
         * The client always calls this variant; by default it passes a null reason on as an empty
         * string to onClosed.
         */
        fun onClosed2(code: Int, reason: String?) = onClosed(code, reason.orEmpty())
        fun onClosed(code: Int, reason: String) {}
        fun onAckReceived(messageId: String, requestId: String) {}
        fun onDeviceList(devices: List<WssDevice>) {}
        fun onDeviceConnected(event: WssDeviceEvent) {}
        fun onDeviceDisconnected(event: WssDeviceEvent) {}
        fun onDeviceRegistered(envelope: JSONObject) {}
        fun onRemoteRequest(envelope: String, identity: DiagnosticIdentity) {}
        fun onRemoteResponse(event: WssRemoteResponse) {}
        fun onReplayBegin() {}
        fun onReplayEnd() {}
    }

    /**
     * One device entry from a device.list payload; lastLoginAt is 0 when the server omits it.
     */
    data class WssDevice(
        val deviceId: String,
        val deviceName: String,
        val online: Boolean,
        val lastLoginAt: Long = 0
    ) {
        val isPc: Boolean
            get() {
                // The platform is the text between the first and second "|" of the id, up to its
                // first dot. For example "x|windows.10|y" gives "windows" and so true. An id with
                // no "|" gives null and so false.
                val parts = deviceId.split("|")
                val platform = parts.getOrNull(1)?.split(".")?.firstOrNull()?.lowercase()
                return platform == "darwin" || platform == "windows"
            }
    }

    data class WssDeviceEvent(val deviceId: String, val deviceName: String)

    data class WssRemoteResponse(
        val requestId: String,
        val commandId: String?,
        val status: Int,
        val headers: Map<String, String>,
        val body: String?,
        val error: String?
    )

    /**
     * Everything needed to resend a remote.request with the same ids after an ACK timeout;
     * retryCount counts resends made so far.
     */
    private data class PendingControlMessage(
        val id: String,
        val requestId: String,
        val commandId: String?,
        val targetDeviceId: String,
        val payload: JSONObject,
        val retryCount: Int = 0
    )

    /**
     * Holds the only socket whose callbacks are acted on; callbacks from any other socket compare
     * unequal and are ignored or closed.
     */
    @Volatile
    private var webSocket: WebSocket? = null

    /**
     * Incremented by each connect() and by disconnect(). A token-refresh callback or socket
     * callback that captured an older value knows it is stale.
     */
    private val connectionAttempt = AtomicLong(0)

    /**
     * Identity under which the current socket was opened; cleared on disconnect. remote.request
     * forwarding and isActiveIdentity both depend on it.
     */
    @Volatile
    private var identity: DiagnosticIdentity? = null

    /**
     * Invoked from OkHttp callback threads and from main-looper tasks, depending on the event.
     */
    var listener: Listener? = null

    // 独立 OkHttpClient，禁用 readTimeout（WebSocket 长连接），配置 ping 保活。
    // 延迟初始化：首次访问时才构造。
    private val httpClient by lazy {
        // newBuilder shares the app client's pool and dispatcher. The read timeout of 0 disables
        // it so an idle socket is not dropped, and the protocol-level ping runs beside the
        // app-level ping sent by sendPing.
        AppComponent.getInstance().httpClient().newBuilder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(0, TimeUnit.MILLISECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .pingInterval(15, TimeUnit.SECONDS)
            .build()
    }

    // === 连接状态 ===
    @Volatile
    var isConnected = false
        private set

    /**
     * Set by device.registered or replay.end and cleared on every connect, close or failure;
     * sendRemoteResponse is refused while false.
     */
    @Volatile
    private var isRegistered = false
    /**
     * Guards connect() against starting a second attempt while a token refresh or socket handshake
     * is in flight.
     */
    private var isConnecting = false
    /**
     * Exponent for the reconnect backoff; reset to 0 on a successful open or by reconnectNow().
     */
    private var reconnectAttempts = 0

    // === 心跳/RTT ===
    private var heartbeatTask: Runnable? = null
    /**
     * Non-null while a ping is unanswered; only a pong, stopHeartbeat or the timeout itself clears
     * it.
     */
    private var pongTimeoutTask: Runnable? = null
    private var lastPingSentAt: Long = 0
    /**
     * Starts at 200 ms, which yields the 3000 ms ACK-timeout floor until a pong has been measured.
     */
    private var roundTripTimeMs: Long = 200

    // === 重连/恢复 ===
    private var reconnectTask: Runnable? = null
    /**
     * Set only by the pong timeout, so the next successful open sends client.resume instead of
     * device.register.
     */
    private var resumePending = false
    /**
     * True between replay.begin and replay.end. In this window, frames whose seq is not above the
     * last seen one are still delivered and do not rebase the counter.
     */
    private var isReplaying = false
    /**
     * Highest data seq seen per source id; frames with no source id are kept under the empty
     * string.
     */
    private val lastSeqBySource = ConcurrentHashMap<String, Long>()
    /**
     * Highest seq already sent in ack.data per source; the flush sends only sources that have
     * moved past it.
     */
    private val lastAckedSeqBySource = ConcurrentHashMap<String, Long>()
    /**
     * Insertion-ordered, so eviction in isDuplicateEvent drops the oldest ids first; all access is
     * synchronized on the set.
     */
    private val seenEventIds = LinkedHashSet<String>()
    private var ackFlushTask: Runnable? = null

    // === ACK 控制消息 ===
    private val pendingControlMessages = ConcurrentHashMap<String, PendingControlMessage>()
    /**
     * Holds the posted timeout Runnable per message id so it can be removed from the handler when
     * the ACK arrives.
     */
    private val ackTimeoutTasks = ConcurrentHashMap<String, Runnable>()

    // === 消息 ID 生成 ===
    private val messageCounter = AtomicInteger(0)
    /**
     * Both id counters count up for the client's lifetime, so "msg_N" and "req_N" stay unique
     * across reconnects.
     */
    private val requestCounter = AtomicInteger(0)
    /**
     * Fallback target for ack.data when a data frame has no source id, and the key sendResume
     * reads the last acked seq from.
     */
    var desktopId: String? = null
    /**
     * All heartbeat, pong-timeout, ACK, flush and reconnect tasks run on the main looper through
     * this one handler.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Does nothing while connected or connecting, or when logged out. Otherwise it uses the stored
     * token, or refreshes it first and re-checks everything in the callback.
     */
    fun connect() {
        if (isConnected || isConnecting) return
        if (!LoginManager.isLoggedIn()) {
            AppLogger.debug("WwsClient", "connect skipped: not login")
            return
        }
        // Captured before any asynchronous work so the refresh callback can tell if disconnect()
        // or another connect() ran meanwhile.
        val thisAttempt = connectionAttempt.incrementAndGet()
        val thisIdentity = Diagnostics.currentIdentity()

        val token = AuthTokenStore.getToken()
        // An empty or expired token never reaches the socket; the refresh path below supplies a
        // fresh one.
        if (token.isEmpty() || AuthTokenStore.isTokenExpired()) {
            AppLogger.debug("WwsClient", "connect deferred: dtoken expired, refreshing")
            // Set before the refresh so further connect() calls return early until the callback
            // clears it.
            isConnecting = true
            LoginManager.refreshToken { refreshed ->
                if (thisAttempt != connectionAttempt.get()) return@refreshToken
                // Cleared first so that the recursive connect() below, and scheduleReconnect's
                // later connect(), are not blocked by the guard at the top.
                isConnecting = false
                if (!LoginManager.isLoggedIn()) return@refreshToken
                // The identity moved on while the token was fetched, and connect calls meanwhile
                // returned early: this attempt connects anew under the current identity.
                if (thisIdentity != null && !Diagnostics.isCurrentIdentity(thisIdentity)) return@refreshToken connect()
                // A concurrent connection may have succeeded while this refresh was in flight.
                if (isConnected) return@refreshToken
                // Read again because the refresh callback is what stores the new token.
                val newToken = AuthTokenStore.getToken()
                if (refreshed && newToken.isNotEmpty()) {
                    connectSocket(newToken, thisAttempt, thisIdentity)
                } else {
                    AppLogger.error("WwsClient", "connect failed: refresh dtoken failed")
                    // A failed refresh enters the same backoff loop as a dropped socket.
                    scheduleReconnect()
                }
            }
            return
        }
        connectSocket(token, thisAttempt, thisIdentity)
    }

    /** 释放所有 WS 连接资源 */
    fun disconnect() {
        // Bumping the attempt makes any pending refresh callback and the current socket's open and
        // message callbacks stale. Nulling webSocket below does the same for its close and failure
        // callbacks, so no reconnect is scheduled.
        connectionAttempt.incrementAndGet()
        isRegistered = false
        Diagnostics.log(
            LogCategory.WSS,
            "disconnect",
            identity = identity
        )
        // With identity null, isActiveIdentity returns false, so sendRemoteResponse refuses until
        // the next connect sets an identity.
        identity = null
        stopHeartbeat()
        cancelReconnect()
        cancelAllAckTimeouts()
        ackFlushTask?.let { mainHandler.removeCallbacks(it) }
        ackFlushTask = null
        pendingControlMessages.clear()
        // Close code 1000 is a normal closure.
        webSocket?.close(1000, null)
        webSocket = null
        isConnecting = false
        isConnected = false
        resumePending = false
        isReplaying = false
    }

    // === 控制消息发送 ===

    fun sendRegister() {
        // Announces this device to the server; the server answers with device.registered, which
        // sets isRegistered.
        val payload = JSONObject().apply {
            put("device_name", Build.MODEL)
            put("client_version", getAppVersion())
            put("capabilities", JSONArray().apply { put("remote_control_v1") })
        }
        // Uses the default cloud target, so the message goes to the server rather than to a
        // desktop.
        sendControl(type = "device.register", payload = payload)
    }

    fun sendDeviceQuery() {
        sendControl(type = "device.query", payload = JSONObject())
    }

    fun sendLogout(reason: String) {
        val payload = JSONObject().apply {
            put("reason", reason)
        }
        sendControl(type = "device.logout", payload = payload)
    }

    /**
     * Wraps a message in the outer control frame and sends it if a socket exists. It returns the
     * message id either way, so a caller gets an id even when nothing was queued.
     */
    fun sendControl(
        type: String,
        payload: JSONObject,
        messageId: String? = null,
        requestId: String? = null,
        commandId: String? = null,
        targetType: String = "cloud",
        targetId: String = "clawguard"
    ): String {
        // Retries pass their original ids in, so the receiver sees the same message, request and
        // command ids on each resend.
        val id = messageId ?: nextMessageId()
        val rid = requestId ?: nextRequestId()
        // An unavailable device id falls back to an empty source id rather than skipping the send.
        val deviceId = DeviceIdUtil.getPrefixedCuid(DuMateApplication.getContext()) ?: ""
        // The outer frame carries the transport id used for ACKs; the inner message carries
        // routing (source, target), the request id and the payload.
        val baseMessage = JSONObject().apply {
            put("version", 1)
            put("type", "control")
            put("id", id)
            put("created_at", System.currentTimeMillis())
        }
        val message = JSONObject().apply {
            put("version", 1)
            put("type", type)
            put("request_id", rid)
            commandId?.let { put("command_id", it) }
            put("source", JSONObject().apply {
                put("type", "mobile")
                put("id", deviceId)
            })
            put("target", JSONObject().apply {
                put("type", targetType)
                put("id", targetId)
            })
            put("payload", payload)
        }
        baseMessage.put("message", message)
        val text = baseMessage.toString()
        // WebSocket.send only enqueues and returns false when the socket is closing or its queue
        // is full; without a socket this is false.
        val queued = webSocket?.send(text) ?: false
        // Every outgoing control frame is recorded with its queued flag, including ones that were
        // never sent.
        DiagnosticNetworkRecorder.record("send", text, mapOf("direction" to "out", "queued" to queued.toString()), identity)
        return id
    }

    // === 心跳 ===

    private fun sendPing() {
        // Called every 15 s by the heartbeat task; it does nothing between a close and the next
        // open.
        if (!isConnected) return
        // Only the latest send time is kept, so the RTT measured on a pong is counted from the
        // newest ping, not from the one answered.
        lastPingSentAt = System.currentTimeMillis()
        val ping = JSONObject().apply {
            put("op", "ping")
            put("id", nextMessageId())
            put("ts", System.currentTimeMillis() / 1000)
        }
        webSocket?.send(ping.toString())

        // An earlier unanswered ping keeps its pending timeout.
        if (pongTimeoutTask != null) return
        // Fires only if no pong arrives for 45 s. It marks the connection for resume, tears the
        // socket down, reports code -1 and starts the backoff.
        val timeoutTask = Runnable {
            AppLogger.warn("WwsClient", "pong timeout, reconnecting...")
            // Set before the reconnect so the next open sends client.resume with the last acked
            // seq instead of a fresh register.
            resumePending = true
            webSocket?.close(1000, "pong timeout")
            webSocket = null
            isConnected = false
            stopHeartbeat()
            // webSocket is already null, so the closed socket's own onClosed callback fails the
            // identity check and cannot report or reschedule a second time.
            listener?.onClosed2(-1, "pong timeout")
            scheduleReconnect()
        }
        pongTimeoutTask = timeoutTask
        // The pong timeout is 45 s after the oldest unanswered ping. Later pings leave it in
        // place until a pong clears it.
        mainHandler.postDelayed(timeoutTask, 45000)
    }

    /**
     * The first ping goes out one interval after open, not at once, and each run reposts itself.
     */
    private fun startHeartbeat() {
        // Clearing first keeps a reconnect from leaving two heartbeat loops posted on the handler.
        stopHeartbeat()
        val interval = 15000L
        val task = object : Runnable {
            override fun run() {
                sendPing()
                mainHandler.postDelayed(this, interval)
            }
        }
        heartbeatTask = task
        // For example, with an open at t=0, pings go at 15, 30 and 45 s. If none is answered, the
        // timeout set at 15 s fires at 60 s.
        mainHandler.postDelayed(task, interval)
    }

    /**
     * Also drops a pending pong timeout, so a close or failure does not later trigger the
     * pong-timeout reconnect.
     */
    private fun stopHeartbeat() {
        heartbeatTask?.let { mainHandler.removeCallbacks(it) }
        heartbeatTask = null
        pongTimeoutTask?.let { mainHandler.removeCallbacks(it) }
        pongTimeoutTask = null
    }

    // === ACK 处理 ===

    private fun scheduleAckFlush() {
        // Debounced: each data frame pushes the flush 500 ms later, so a burst of frames yields
        // one ack.data per source carrying its highest seq.
        ackFlushTask?.let { mainHandler.removeCallbacks(it) }
        val task = Runnable {
            // A source is acknowledged only when its seen seq has moved past its acked seq. For
            // example, seen 12 and acked 9 sends last_acked_seq=12 and records 12.
            for ((desktop, seq) in lastSeqBySource) {
                val lastAcked = lastAckedSeqBySource[desktop] ?: 0L
                if (seq > lastAcked) {
                    lastAckedSeqBySource[desktop] = seq
                    val payload = JSONObject().apply {
                        put("last_acked_seq", seq)
                        // Frames with no source id are keyed by "", so their ack is addressed with
                        // desktopId. If that is null too, the payload is sent without a
                        // desktop_id.
                        val targetDesId = desktop.ifEmpty { this@WwsClient.desktopId } ?: run {
                            return@apply
                        }
                        put("desktop_id", targetDesId)
                    }
                    // ack.data is not tracked for ACK or retried; the per-source acked seq is
                    // recorded before the send result is known.
                    sendControl(
                        type = "ack.data",
                        payload = payload,
                        targetType = "clawguard",
                        targetId = "clawguard"
                    )
                }
            }
        }
        ackFlushTask = task
        // The task stays referenced after running and is removed again on the next schedule or on
        // disconnect.
        mainHandler.postDelayed(task, 500)
    }

    // === 消息处理（在 WebSocketListener 回调中调用） ===

    private fun handleMessage(text: String) {
        // Text that is not a JSON object is logged and dropped without affecting connection state.
        val json = try {
            JSONObject(text)
        } catch (e: Exception) {
            AppLogger.error("WwsClient", "parse message failed: ${e.message}")
            return
        }

        // Pong frames carry "op" rather than "type", so they are checked before any envelope
        // parsing.
        val op = json.optString("op")
        if (op == "pong") {
            pongTimeoutTask?.let { mainHandler.removeCallbacks(it) }
            pongTimeoutTask = null
            // lastPingSentAt is 0 only before the first ping, which leaves the RTT at its default.
            if (lastPingSentAt > 0) {
                roundTripTimeMs = System.currentTimeMillis() - lastPingSentAt
            }
            return
        }

        val type = json.optString("type")
        // Needs an explicit has() check: optLong would return 0 for a missing seq, which would
        // look like a real sequence number.
        val seq = if (json.has("seq")) json.optLong("seq") else null
        // Only frames typed "data" that carry a seq go through deduplication and ACK batching;
        // everything else is treated as a control envelope.
        if (type == "data" && seq != null) {
            handleData(json, seq)
            return
        }

        // Frames with no inner message object are silently ignored.
        val message = json.optJSONObject("message") ?: return
        val msgType = message.optString("type")
        // A missing payload becomes an empty object, so each handler can read it without null
        // checks.
        val payload = message.optJSONObject("payload") ?: JSONObject()

        // Unrecognised message types, like the two listed status types, are passed to onMessage as
        // the whole frame.
        when (msgType) {
            "device.list" -> handleDeviceList(payload)
            "replay.begin" -> handleReplayBegin()
            "replay.end" -> handleReplayEnd()
            "device.registered" -> {
                // Completes the handshake begun by sendRegister; sendRemoteResponse and
                // isActiveIdentity require this flag.
                isRegistered = true
                listener?.onDeviceRegistered(payload)
            }
            "device.connected" -> handleDeviceEvent(payload, true)
            "device.disconnected" -> handleDeviceEvent(payload, false)
            "ack.control" -> handleAck(json)
            "remote.request" -> {
                // 仅在当前身份仍有效时转交远程请求
                val currentIdentity = identity?.withScope(Diagnostics.currentScope())
                // The frame must be an outer control frame and the socket's identity, with the
                // present scope, must still be current; otherwise the request is dropped without
                // reply.
                if (type == "control" && currentIdentity != null && Diagnostics.isCurrentIdentity(currentIdentity)) {
                    listener?.onRemoteRequest(text, currentIdentity)
                }
            }
            "remote.response" -> {
                // Passes the inner message because request_id and command_id sit beside the
                // payload, not inside it.
                handleRemoteResponse(message)
            }
            "scheduler.run_status" -> listener?.onMessage(json)
            "session.status" -> listener?.onMessage(json)
            else -> listener?.onMessage(json)
        }
    }

    /**
     * Deduplicates by event id, or by seq when there is none, then tracks the highest seq per
     * source, delivers the frame and schedules a batched ACK.
     */
    private fun handleData(json: JSONObject, seq: Long) {
        val source = json.optJSONObject("message")
            ?.optJSONObject("source")
        // A frame with no source object is keyed under "", the same key scheduleAckFlush resolves
        // to desktopId.
        val desktopId = source?.optString("id") ?: ""
        val eventId = json.optString("id")

        // 去重
        if (eventId.isNotEmpty()) {
            // An event id is checked only against the recent-id window. A frame with an id but an
            // old seq is still delivered, and it then rebases the counter below.
            if (isDuplicateEvent(eventId)) {
                AppLogger.info("WwsClient", "duplicate event id=$eventId seq=$seq, skipping")
                return
            }
        } else {
            val lastSeq = lastSeqBySource[desktopId] ?: 0L
            // Without an id, a seq at or below the last seen one is a duplicate. For example, last
            // 5 and seq 5 or 3 is skipped unless a replay is in progress.
            if (seq <= lastSeq && !isReplaying) {
                AppLogger.info("WwsClient", "duplicate seq=$seq source=$desktopId (no event id), skipping")
                return
            }
        }

        // 乱序检测
        val lastSeq = lastSeqBySource[desktopId] ?: 0L
        // Read again because the branches above do not update it.
        if (seq > lastSeq) {
            lastSeqBySource[desktopId] = seq
        } else if (seq < lastSeq && !isReplaying) {
            // A lower seq outside replay is taken as a restarted counter on that source. For
            // example, last 40 and seq 2 rebases to 2.
            AppLogger.warn("WwsClient", "seq regressed for source=$desktopId: $lastSeq -> $seq, rebasing")
            lastSeqBySource[desktopId] = seq
            // Forgetting the acked seq lets the next flush acknowledge the new, lower numbering;
            // otherwise seq 2 would never exceed 40.
            lastAckedSeqBySource.remove(desktopId)
        }

        // 透传给上层
        listener?.onMessage(json)

        // 触发 ACK
        scheduleAckFlush()
    }

    /**
     * Flattens a remote.response into WssRemoteResponse; status defaults to 0 when absent.
     */
    private fun handleRemoteResponse(message: JSONObject) {
        val requestId = message.optString("request_id", "")
        // optString yields "" for a missing key, so commandId is never null here in practice.
        val commandId = message.optString("command_id")
        val payload = message.optJSONObject("payload") ?: JSONObject()
        val status = payload.optInt("status", 0)
        val headersJson = payload.optJSONObject("headers")
        val headers = mutableMapOf<String, String>()
        headersJson?.keys()?.forEach { key ->
            headers[key] = headersJson.optString(key, "")
        }
        // A JSON body that is an object or array is turned back into its JSON text, so the
        // listener always gets a string or null.
        val body = if (payload.has("body")) {
            payload.opt("body")?.let { bodyVal ->
                when (bodyVal) {
                    is String -> bodyVal
                    else -> bodyVal.toString()
                }
            }
        } else null
        // null means the payload had no error key; a key that is present but JSON null comes
        // through as a string.
        val error = if (payload.has("error")) {
            payload.optString("error")
        } else null

        // Callers match this to sendRemoteHttpRequest by requestId, which is also what that method
        // returns.
        listener?.onRemoteResponse(
            WssRemoteResponse(requestId, commandId, status, headers, body, error)
        )
    }

    /**
     * A payload with no devices array sends no callback at all, while an empty array sends an
     * empty list.
     */
    private fun handleDeviceList(payload: JSONObject) {
        val devices = payload.optJSONArray("devices") ?: return
        val deviceList = mutableListOf<WssDevice>()
        for (i in 0 until devices.length()) {
            // Entries that are not objects are skipped; missing fields fall back to "", false or
            // 0.
            val dev = devices.optJSONObject(i) ?: continue
            deviceList.add(
                WssDevice(
                    deviceId = dev.optString("device_id", ""),
                    deviceName = dev.optString("device_name", ""),
                    online = dev.optBoolean("online", false),
                    lastLoginAt = dev.optLong("last_login_at", 0)
                )
            )
        }
        listener?.onDeviceList(deviceList)
    }

    /**
     * The isConnected parameter shadows the connection flag and only picks which callback fires.
     */
    private fun handleDeviceEvent(payload: JSONObject, isConnected: Boolean) {
        val event = WssDeviceEvent(
            deviceId = payload.optString("device_id", ""),
            deviceName = payload.optString("device_name", "")
        )
        if (isConnected) listener?.onDeviceConnected(event)
        else listener?.onDeviceDisconnected(event)
    }

    /**
     * Reads the acked id from ack_id, or from acked_message_id when the first is missing. Removing
     * it from tracking stops further retries.
     */
    private fun handleAck(json: JSONObject) {
        val messageId = json.optString("id", "")
        val message = json.optJSONObject("message") ?: return
        val ackPayload = message.optJSONObject("payload") ?: return
        // These ids are message ids, the key that sendRemoteHttpRequest uses for
        // pendingControlMessages.
        var ackId = ackPayload.optString("ack_id", "")
        if (ackId.isEmpty()) {
            ackId = ackPayload.optString("acked_message_id", "")
        }
        if (ackId.isNotEmpty()) {
            // An ACK for an unknown or already-finished id still reaches onAckReceived; the
            // removals just find nothing.
            pendingControlMessages.remove(ackId)
            cancelAckTimeout(ackId)
            val remoteReqId = message.optString("request_id", "")
            listener?.onAckReceived(ackId, remoteReqId)
            AppLogger.info("WwsClient", "ACK received for: $ackId")
        }
    }

    // === 远程请求发送 ===

    fun sendRemoteHttpRequest(
        targetDeviceId: String,
        method: String,
        path: String,
        query: Map<String, String>?,
        headers: Map<String, String>?,
        body: String?
    ): String {
        // Creates fresh message, request and command ids, registers the request for ACK retries
        // and sends it to the target desktop.
        val messageId = nextMessageId()
        val requestId = nextRequestId()
        // The command id is a random UUID, unlike the counter-based ids, and is reused on every
        // resend.
        val commandId = UUID.randomUUID().toString()
        val remotePayload = JSONObject().apply {
            put("protocol", "http")
            put("method", method.uppercase())
            put("path", path)
            if (query != null && query.isNotEmpty()) {
                put("query", JSONObject().also { q ->
                    for ((k, v) in query) q.put(k, v)
                })
            }
            if (headers != null && headers.isNotEmpty()) {
                put("headers", JSONObject().also { h ->
                    for ((k, v) in headers) h.put(k, v)
                })
            }
            if (body != null) {
                // The body must parse as a JSON object; otherwise JSONException is thrown before
                // anything is tracked, scheduled or sent.
                put("body", JSONObject(body))
            }
        }
        // Tracked before sending and keyed by message id, because ACKs name the message id. The
        // caller gets the request id instead.
        pendingControlMessages[messageId] = PendingControlMessage(
            id = messageId,
            requestId = requestId,
            commandId = commandId,
            targetDeviceId = targetDeviceId,
            payload = remotePayload
        )
        // 启动 ACK 超时
        scheduleAckTimeout(messageId)
        // Sent even when no socket is open: sendControl then queues nothing, and the ACK timeout
        // will resend up to MAX_RETRY_COUNT times.
        sendControl(
            type = "remote.request",
            payload = remotePayload,
            messageId = messageId,
            requestId = requestId,
            commandId = commandId,
            targetType = "desktop",
            targetId = targetDeviceId
        )
        AppLogger.info("WwsClient", "sendRemoteHttpRequest: id=$messageId method=$method path=$path")
        // Returns the request id, not the message id, because remote responses are matched by
        // request id.
        return requestId
    }

    /** 发送远程 HTTP 响应 */
    fun sendRemoteResponse(json: String, identity: DiagnosticIdentity): Boolean {
        // Sends the caller's prebuilt JSON unchanged, without the sendControl envelope.
        val socket = webSocket ?: return false
        // 身份不匹配则拒绝发送
        if (!isActiveIdentity(identity)) return false
        // Reached only when connected, registered and the identity matches in accountId,
        // generation and sessionId.
        val sent = socket.send(json)
        DiagnosticNetworkRecorder.record(
            "remote_response_send",
            json,
            mapOf("direction" to "out", "queued" to sent.toString()),
            identity
        )
        return sent
    }

    // === ACK 超时 ===

    private fun scheduleAckTimeout(messageId: String) {
        // Replacing any earlier task keeps at most one timeout per message id.
        cancelAckTimeout(messageId)
        // The delay is fixed at scheduling time from the latest RTT, so a retry after a new pong
        // may use a different delay.
        val timeoutMs = getAckTimeoutMs()
        val task = Runnable { onAckTimeout(messageId) }
        ackTimeoutTasks[messageId] = task
        mainHandler.postDelayed(task, timeoutMs)
    }

    /**
     * A missing entry means the ACK already arrived or the client disconnected, so a stale timeout
     * ends here.
     */
    private fun onAckTimeout(messageId: String) {
        val pending = pendingControlMessages[messageId] ?: return
        // Traced: send with retryCount 0, then timeout → resend with 1, timeout → resend with 2,
        // and the third timeout drops it. That is three sends in all.
        if (pending.retryCount >= MAX_RETRY_COUNT) {
            AppLogger.warn("WwsClient", "ACK timeout exceeded max retries: id=$messageId")
            pendingControlMessages.remove(messageId)
            ackTimeoutTasks.remove(messageId)
            return
        }
        AppLogger.debug("WwsClient", "ACK timeout, retrying: id=$messageId retry=${pending.retryCount + 1}")
        // 更新 retryCount
        pendingControlMessages[messageId] = pending.copy(retryCount = pending.retryCount + 1)
        // The resend reuses every original id, so the receiver can recognise a duplicate if the
        // first copy did arrive.
        sendControl(
            type = "remote.request",
            payload = pending.payload,
            messageId = messageId,
            requestId = pending.requestId,
            commandId = pending.commandId,
            targetType = "desktop",
            targetId = pending.targetDeviceId
        )
        // 重新启动超时
        scheduleAckTimeout(messageId)
    }

    /**
     * Twice the RTT, held between 3 s and 10 s. For example, RTT 200 ms gives 3000, RTT 4000 gives
     * 8000, and RTT 7000 gives 10000.
     */
    private fun getAckTimeoutMs(): Long {
        return minOf(maxOf(2 * roundTripTimeMs, 3000L), 10000L)
    }

    /**
     * Removes the map entry and the posted Runnable together, so a delivered ACK cannot be
     * followed by a retry.
     */
    private fun cancelAckTimeout(messageId: String) {
        ackTimeoutTasks.remove(messageId)?.let { mainHandler.removeCallbacks(it) }
    }

    /**
     * Used only by disconnect, which also clears pendingControlMessages so nothing resends
     * afterwards.
     */
    private fun cancelAllAckTimeouts() {
        for ((_, task) in ackTimeoutTasks) {
            mainHandler.removeCallbacks(task)
        }
        ackTimeoutTasks.clear()
    }

    // === 重连 ===

    private fun scheduleReconnect() {
        // Cancelling first keeps exactly one reconnect posted, even when a close and a failure
        // arrive close together.
        cancelReconnect()
        // Delay is 2^attempts seconds capped at 30: attempts 0,1,2,3,4 give 1,2,4,8,16 s, and 5 or
        // more give 30 s.
        val delay = minOf(2.0.pow(reconnectAttempts.toDouble()), 30.0).toLong() * 1000
        // Keeps growing until a successful onOpen or reconnectNow resets it to 0.
        reconnectAttempts++
        AppLogger.debug("WwsClient", "reconnect in ${delay}ms (attempt $reconnectAttempts)")
        // The posted connect() re-runs every check, so it does nothing if the client has connected
        // or logged out by then.
        val task = Runnable { connect() }
        reconnectTask = task
        mainHandler.postDelayed(task, delay)
    }

    /**
     * Also called on every connectSocket, so a manual connect supersedes a queued backoff.
     */
    private fun cancelReconnect() {
        reconnectTask?.let { mainHandler.removeCallbacks(it) }
        reconnectTask = null
    }

    /** Drops the current connection and connects anew (for example under a switched account). */
    fun reconnect(reason: String) {
        // Unlike reconnectNow, this always tears down even a healthy connection.
        AppLogger.info("WwsClient", "reconnect: $reason")
        // disconnect bumps the attempt counter and clears identity, so connect() then proceeds
        // under the current identity.
        disconnect()
        connect()
    }

    /**
     * For an immediate retry while disconnected; it skips the queued backoff and restarts the
     * delay sequence from 1 s.
     */
    fun reconnectNow() {
        if (isConnected) {
            AppLogger.debug("WwsClient", "reconnectNow skipped: already connected")
            return
        }
        cancelReconnect()
        // Without this reset a later failure would keep the long delay reached before.
        reconnectAttempts = 0
        connect()
    }

    // === 断线恢复 ===

    fun sendResume() {
        // Resumes only the desktopId source; a null desktopId or nothing acked yet sends an empty
        // payload.
        val lastSeq = desktopId?.let { lastAckedSeqBySource[it] } ?: 0L
        // last_acked_seq is left out entirely when it is 0, not sent as 0.
        val payload = JSONObject().apply {
            if (lastSeq > 0) put("last_acked_seq", lastSeq)
        }
        sendControl(type = "client.resume", payload = payload)
        // Cleared as soon as the message is handed to sendControl, whether or not it was queued.
        resumePending = false
    }

    /**
     * The server marks the start of replayed data; until replay.end, handleData accepts seqs at or
     * below those already seen.
     */
    private fun handleReplayBegin() {
        isReplaying = true
        listener?.onReplayBegin()
        AppLogger.info("WwsClient", "replay begin")
    }

    private fun handleReplayEnd() {
        isReplaying = false
        // Finishing a replay also counts as registration, since a resumed session does not send
        // device.register.
        isRegistered = true
        listener?.onReplayEnd()
        // Acknowledges the highest seq reached during the replay in one batch.
        scheduleAckFlush()
        AppLogger.info("WwsClient", "replay end, lastAckedSeq=$lastAckedSeqBySource")
    }

    // === 内部辅助 ===

    private fun connectSocket(token: String, attempt: Long, expectedIdentity: DiagnosticIdentity?) {
        // 连接尝试已过期或身份不再有效时不建立连接。
        if (attempt != connectionAttempt.get() ||
            expectedIdentity != null &&
            !Diagnostics.isCurrentIdentity(expectedIdentity)
        ) return
        // The identity is stored only after the staleness check above, so a superseded attempt
        // never replaces it.
        identity = expectedIdentity
        // Cleared until device.registered or replay.end arrives on the new socket.
        isRegistered = false
        Diagnostics.log(
            LogCategory.WSS,
            "connect",
            identity = expectedIdentity
        )
        // A queued backoff reconnect would otherwise start a second attempt while this one is in
        // flight.
        cancelReconnect()
        // Set again here because this method is also reached straight from connect() without the
        // refresh path.
        isConnecting = true
        val deviceId = DeviceIdUtil.getPrefixedCuid(DuMateApplication.getContext()) ?: ""
        // The device id is URL-encoded for the query string but sent raw in the header.
        val encodedDeviceId = URLEncoder.encode(deviceId, "UTF-8")
        val url = Hosts.wsUrl() + "?client_type=mobile&device_id=$encodedDeviceId"
        // Each handshake gets a fresh random request id header.
        val requestBuilder = Request.Builder()
            .url(url)
            .header("Authorization", "Bearer $token")
            .header("X-Dumate-Device-Id", deviceId)
            .header("X-Dumate-Request-Id", UUID.randomUUID().toString())
            .header("User-Agent", UserAgentProvider.userAgent())
        // Only enterprise users get this header; everyone else connects without it.
        if (LoginManager.isEnterpriseUser()) {
            requestBuilder.header("X-Dumate-Prd-Source", "enterprise")
        }
        // Assigned as soon as newWebSocket returns; each callback compares its socket with this
        // field to tell current from superseded connections.
        webSocket = httpClient.newWebSocket(requestBuilder.build(), object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                // Closes the new socket at once if it is no longer the current one, the attempt
                // was superseded or the identity changed.
                if (webSocket != this@WwsClient.webSocket || attempt != connectionAttempt.get()
                    || expectedIdentity != null && !Diagnostics.isCurrentIdentity(expectedIdentity)
                ) {
                    webSocket.close(1000, "stale socket")
                    return
                }
                // Resetting reconnectAttempts here means the next failure backs off from 1 s
                // again.
                isConnecting = false
                isConnected = true
                reconnectAttempts = 0
                startHeartbeat()
                Diagnostics.log(
                    LogCategory.WSS,
                    "connected",
                    identity = expectedIdentity
                )
                // Called before register or resume is sent, so listeners see the connection before
                // the session is registered.
                listener?.onConnected()
                // 重连恢复
                if (resumePending) sendResume() else sendRegister()
            }

            // Frames from stale sockets or attempts are dropped before recording, so the
            // diagnostics log holds only traffic of the current connection.
            override fun onMessage(webSocket: WebSocket, text: String) {
                if (webSocket != this@WwsClient.webSocket || attempt != connectionAttempt.get()
                    || expectedIdentity != null && !Diagnostics.isCurrentIdentity(expectedIdentity)
                ) return
                DiagnosticNetworkRecorder.record("receive", text, mapOf("direction" to "in"), expectedIdentity)
                handleMessage(text)
            }

            // Answers the peer's close frame with the same code and reason to finish the close
            // handshake.
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                webSocket.close(code, reason)
            }

            // Only the socket identity is checked here; after disconnect() webSocket is null, so a
            // deliberate close neither notifies nor reconnects.
            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                if (webSocket != this@WwsClient.webSocket) return
                isConnecting = false
                isConnected = false
                stopHeartbeat()
                isRegistered = false
                Diagnostics.log(
                    LogCategory.WSS,
                    "closed",
                    attributes = mapOf("code" to code.toString()),
                    identity = expectedIdentity
                )
                listener?.onClosed2(code, reason)
                // Any close of the current socket, including a server-initiated normal close,
                // enters the backoff loop.
                scheduleReconnect()
            }

            // Covers handshake errors too; an HTTP status is logged only when the server sent a
            // response.
            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                if (webSocket != this@WwsClient.webSocket) return
                AppLogger.error("WwsClient", "WebSocket failure: ${t.message}")
                isConnecting = false
                isConnected = false
                stopHeartbeat()
                isRegistered = false
                Diagnostics.log(
                    LogCategory.WSS,
                    "connection_failed",
                    attributes = mapOf("exception" to t.javaClass.simpleName, "http_status" to (response?.code?.toString() ?: "")),
                    identity = expectedIdentity
                )
                // Failures report code -1, the same code used by the pong timeout.
                listener?.onClosed2(-1, t.message)
                // Retries on the same backoff as a clean close.
                scheduleReconnect()
            }
        })

    }

    /**
     * Records the id and reports whether it was already present, within a sliding window of the
     * 512 most recently added ids.
     */
    private fun isDuplicateEvent(eventId: String): Boolean {
        synchronized(seenEventIds) {
            // A repeated id is left where it is, so it is evicted by first insertion, not by last
            // sight.
            if (!seenEventIds.add(eventId)) {
                return true
            }
            // At most one id is over the limit after an add, so this loop removes only the oldest
            // one.
            while (seenEventIds.size > 512) {
                val iterator = seenEventIds.iterator()
                iterator.next()
                iterator.remove()
            }
            return false
        }
    }

    /**
     * True only when the given identity is the current one, the socket is connected and
     * registered, and it matches the stored identity's account, generation and session.
     */
    fun isActiveIdentity(identity: DiagnosticIdentity): Boolean {
        // A null stored identity, after disconnect or before any connect, always gives false.
        val current = this.identity ?: return false
        return isConnected && isRegistered &&
            Diagnostics.isCurrentIdentity(identity) &&
            current.accountId == identity.accountId &&
            current.generation == identity.generation &&
            current.sessionId == identity.sessionId
    }

    /**
     * Shared by control messages and pings, so both draw from one sequence.
     */
    private fun nextMessageId(): String =
        "msg_${messageCounter.incrementAndGet()}"

    private fun nextRequestId(): String =
        "req_${requestCounter.incrementAndGet()}"

    /**
     * Returns "" if the package info cannot be read or has no version name.
     */
    private fun getAppVersion(): String {
        return try {
            val context = DuMateApplication.getContext()
            val pkgInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            pkgInfo.versionName ?: ""
        } catch (_: Exception) { "" }
    }
}
