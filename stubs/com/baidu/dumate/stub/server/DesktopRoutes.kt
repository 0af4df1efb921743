// Part of the backend stand-in (BackendStub): the desktop side, which commands other machines and so cannot be had.
// A front door on the stub's port passes plain HTTP to the stub's server and answers a WebSocket upgrade (the app's
// WS endpoint) itself: the stand-in registers the phone, lists the desktops a test adds, pushes their connect and
// disconnect, records every message the app sends and answers a remote.request to a desktop from the stub's own
// routes (the desktop runs the same agent API; it takes prompts only into the sessions it created). Also the phone's
// device register and heartbeat, and the cloud browser's data clearing.
package com.baidu.dumate.stub.server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.security.MessageDigest
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/** Accepts on [port] (0: a free one); a WebSocket upgrade goes to [desktop], anything else to the HTTP server. */
internal class FrontDoor(port: Int, private val backend: () -> Int, private val desktop: DesktopStandIn) {
    private val socket = ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))
    val port: Int get() = socket.localPort

    fun start() {
        thread(isDaemon = true, name = "BackendStub-front") {
            while (!socket.isClosed) {
                val client = runCatching { socket.accept() }.getOrNull() ?: break
                thread(isDaemon = true, name = "BackendStub-conn") { runCatching { serve(client) }; runCatching { client.close() } }
            }
        }
    }

    fun stop() {
        runCatching { socket.close() }
        desktop.closeAll()
    }

    private fun serve(client: Socket) {
        val input = client.getInputStream()
        val head = readHead(input) ?: return
        if (Regex("(?im)^upgrade:\\s*websocket").containsMatchIn(head)) return desktop.serve(client, head)
        // One request per connection, so the next one on a reused connection is looked at here again.
        val lines = head.split("\r\n").filter { it.isNotEmpty() && !it.startsWith("Connection:", ignoreCase = true) }
        Socket("127.0.0.1", backend()).use { up ->
            up.getOutputStream().write((lines.joinToString("\r\n") + "\r\nConnection: close\r\n\r\n").toByteArray(Charsets.ISO_8859_1))
            val upload = thread(isDaemon = true) { runCatching { input.copyTo(up.getOutputStream()) } }
            runCatching { up.getInputStream().copyTo(client.getOutputStream()) }
            upload.interrupt()
        }
    }

    private fun readHead(input: InputStream): String? {
        val out = ByteArrayOutputStream()
        var tail = 0
        while (true) {
            val b = input.read()
            if (b < 0) return null
            out.write(b)
            tail = (tail shl 8) or b
            if (tail == 0x0D0A0D0A) return out.toString(Charsets.ISO_8859_1.name()).removeSuffix("\r\n\r\n")
        }
    }
}

class DesktopStandIn internal constructor(private val backend: BackendStub) {
    private val gson = Gson()
    private val sockets = CopyOnWriteArrayList<Socket>()
    private val delayer = Executors.newSingleThreadScheduledExecutor { r -> Thread(r, "BackendStub-desktop").apply { isDaemon = true } }

    /** Devices by id as device.list reports them (device_id, device_name, online, last_login_at). */
    val devices: MutableMap<String, MutableMap<String, Any?>> = java.util.Collections.synchronizedMap(LinkedHashMap())
    /** Every control message the app sent, in order (the inner "message" object). */
    val received = CopyOnWriteArrayList<JsonObject>()
    /** Request ids of the remote.request messages answered so far, by their target device. */
    val remoteRequests = ConcurrentHashMap<String, MutableList<String>>()

    /** The sessions each desktop created; a prompt for any other session is refused, as the desktop has none such. */
    val sessions = ConcurrentHashMap<String, MutableSet<String>>()

    /** The folders each desktop has worked in, newest first, as its /session/workspaces answers them. */
    val workspaces = ConcurrentHashMap<String, List<String>>()

    /** A desktop of the signed-in user; its id carries the platform ("id|Windows.11") as the app reads it. */
    fun addDevice(id: String, name: String, online: Boolean = true, folders: List<String> = emptyList()) {
        devices[id] = linkedMapOf("device_id" to id, "device_name" to name, "online" to online, "last_login_at" to System.currentTimeMillis() / 1000)
        workspaces[id] = folders
    }

    /** The desktop comes online or goes offline: device.connected / device.disconnected to every open socket. */
    fun setOnline(id: String, online: Boolean) {
        val d = devices[id] ?: return
        d["online"] = online
        push(control(if (online) "device.connected" else "device.disconnected", mapOf("device_id" to id, "device_name" to d["device_name"])))
    }

    /**
     * A desktop asks the phone, through the cloud, as its log export does: a remote.request to [path] with [body] for
     * the phone that registered on the socket (or [target]). Returns the request id; the answer lands in [received].
     */
    fun requestPhone(path: String, body: Map<String, Any?>, target: String? = null): String {
        val phone = target ?: received.last { it.get("type")?.asString == "device.register" }.getAsJsonObject("source").get("id").asString
        val requestId = "req_" + System.nanoTime()
        push(gson.toJson(mapOf(
            "version" to 1, "type" to "control", "id" to "srv_" + System.nanoTime(),
            "message" to mapOf(
                "version" to 1, "type" to "remote.request", "request_id" to requestId, "command_id" to "cmd_$requestId",
                "source" to mapOf("type" to "cloud", "id" to "desktop"), "target" to mapOf("type" to "mobile", "id" to phone),
                "payload" to mapOf("protocol" to "http", "method" to "POST", "path" to path, "body" to body),
            ),
        )))
        return requestId
    }

    internal fun closeAll() {
        sockets.forEach { runCatching { it.close() } }
        delayer.shutdownNow()
    }

    internal fun serve(client: Socket, head: String) {
        val key = Regex("(?im)^sec-websocket-key:\\s*(\\S+)").find(head)?.groupValues?.get(1) ?: return
        val accept = Base64.getEncoder().encodeToString(
            MessageDigest.getInstance("SHA-1").digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").toByteArray())
        )
        val out = client.getOutputStream()
        out.write("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: $accept\r\n\r\n".toByteArray())
        out.flush()
        sockets.add(client)
        try {
            val input = client.getInputStream()
            while (true) {
                val (opcode, payload) = readFrame(input) ?: break
                when (opcode) {
                    1 -> onText(String(payload, Charsets.UTF_8))
                    8 -> { send(client, 8, payload); break }
                    9 -> send(client, 10, payload)
                }
            }
        } finally {
            sockets.remove(client)
        }
    }

    private fun onText(text: String) {
        val json = runCatching { JsonParser.parseString(text).asJsonObject }.getOrNull() ?: return
        if (json.get("op")?.asString == "ping") return push(gson.toJson(mapOf("op" to "pong", "id" to json.get("id")?.asString)))
        val message = json.getAsJsonObject("message") ?: return
        received.add(message)
        when (message.get("type")?.asString) {
            "device.register" -> push(control("device.registered", mapOf("device_id" to message.getAsJsonObject("source")?.get("id")?.asString)))
            "device.query" -> push(control("device.list", mapOf("devices" to synchronized(devices) { devices.values.toList() })))
            "remote.request" -> remote(json.get("id").asString, message)
        }
    }

    /** Acks the message, then answers from the stub's routes as the desktop's agent would, a moment later. */
    private fun remote(messageId: String, message: JsonObject) {
        push(control("ack.control", mapOf("ack_id" to messageId)))
        val target = message.getAsJsonObject("target")?.get("id")?.asString.orEmpty()
        val p = message.getAsJsonObject("payload") ?: JsonObject()
        val query = p.getAsJsonObject("query")?.entrySet()?.associate { it.key to it.value.asString }.orEmpty()
        val requestId = message.get("request_id")?.asString
        val path = p.get("path")?.asString ?: "/"
        val method = p.get("method")?.asString ?: "GET"
        val payload = if (devices[target]?.get("online") != true) {
            mapOf("status" to 503, "error" to "device offline")
        } else if (path.endsWith("/prompt_async") && path.split("/")[2] !in sessions[target].orEmpty()) {
            mapOf("status" to 404, "body" to gson.toJson(mapOf("message" to "session not found")))
        } else if (path == "/session/workspaces") {
            val limit = query["limit"]?.toIntOrNull() ?: 5
            val list = workspaces[target].orEmpty().take(limit).map { mapOf("directory" to it, "sessionCount" to 1) }
            mapOf("status" to 200, "body" to gson.toJson(mapOf("workspace" to list)))
        } else {
            val reply = backend.answer(method, path, query, p.getAsJsonObject("body"))
            if (method == "POST" && path == "/session" && reply.status == 200) {
                val id = JsonParser.parseString(reply.json).asJsonObject.get("id").asString
                sessions.getOrPut(target) { ConcurrentHashMap.newKeySet() }.add(id)
            }
            mapOf("status" to reply.status, "body" to reply.json.orEmpty())
        }
        remoteRequests.getOrPut(target) { CopyOnWriteArrayList() }.add(requestId.orEmpty())
        val answer = control("remote.response", payload, requestId, message.get("command_id")?.asString)
        delayer.schedule({ push(answer) }, 50, TimeUnit.MILLISECONDS)
    }

    private fun control(type: String, payload: Map<String, Any?>, requestId: String? = null, commandId: String? = null): String =
        gson.toJson(mapOf(
            "version" to 1, "type" to "control", "id" to "srv_" + System.nanoTime(),
            "message" to mapOf("version" to 1, "type" to type, "request_id" to requestId, "command_id" to commandId, "payload" to payload),
        ))

    private fun push(text: String) = sockets.forEach { runCatching { send(it, 1, text.toByteArray(Charsets.UTF_8)) } }

    private fun send(socket: Socket, opcode: Int, payload: ByteArray) = synchronized(socket) {
        val out: OutputStream = socket.getOutputStream()
        out.write(0x80 or opcode)
        when {
            payload.size < 126 -> out.write(payload.size)
            payload.size < 65536 -> { out.write(126); out.write(payload.size shr 8); out.write(payload.size and 0xFF) }
            else -> { out.write(127); for (i in 7 downTo 0) out.write(((payload.size.toLong() shr (8 * i)) and 0xFF).toInt()) }
        }
        out.write(payload)
        out.flush()
    }

    /** One client frame (always masked), unmasked; null at the end of the stream. Fragments are not joined. */
    private fun readFrame(input: InputStream): Pair<Int, ByteArray>? {
        val b0 = input.read().takeIf { it >= 0 } ?: return null
        val b1 = input.read().takeIf { it >= 0 } ?: return null
        var len = (b1 and 0x7F).toLong()
        if (len == 126L) len = ((input.read() shl 8) or input.read()).toLong()
        else if (len == 127L) { len = 0; repeat(8) { len = (len shl 8) or input.read().toLong() } }
        val mask = if (b1 and 0x80 != 0) ByteArray(4) { input.read().toByte() } else null
        val data = input.readNBytes(len.toInt())
        if (data.size < len) return null
        mask?.let { m -> for (i in data.indices) data[i] = (data[i].toInt() xor m[i % 4].toInt()).toByte() }
        return (b0 and 0x0F) to data
    }
}

internal fun BackendStub.desktopRoutes() {
    // The data setting itself is in StartRoutes.kt.
    route("POST", "/browser/data/clear") { browserDataClears.incrementAndGet(); ok(null) }
    route("POST", "/device/register") { c ->
        val id = c.body?.get("deviceId")?.asString ?: return@route json(mapOf("code" to 400, "message" to "deviceId is required"))
        deviceRegistrations.add(id)
        ok(null)
    }
    // An expired console session answers with a redirect to the login page, as the BCE console does.
    route("POST", "/device/heartbeat") { c ->
        if (expireBceSession) {
            expireBceSession = false
            return@route BackendStub.Reply(302, null, listOf("Location" to "$origin/login"))
        }
        heartbeats.add(c.body?.get("deviceId")?.asString.orEmpty())
        ok(null)
    }
}
