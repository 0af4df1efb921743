// Stands in for the app's backend (the CONSOLE / DISPATCH REST and /event SSE services that Hosts names), which
// cannot be had: a small in-memory server on 127.0.0.1 for tests and local runs. Point the app at it with the
// dumate.origin setting (Hosts.origin). Areas add their endpoints with route().
package com.baidu.dumate.stub.server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.IOException
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

class BackendStub(port: Int = 0) {

    /** One request: path parameters from the route ({id}), the query and the JSON body (null when none). */
    class Call(val params: Map<String, String>, val query: Map<String, String>, val body: JsonObject?)

    /** An answer: status and JSON text; null text sends no body. */
    class Reply(val status: Int, val json: String?)

    private class Route(val method: String, val pattern: Regex, val names: List<String>, val handler: (Call) -> Reply)

    private val gson = Gson()
    private val routes = CopyOnWriteArrayList<Route>()
    private val failures = ConcurrentHashMap<String, Reply>()
    private val subscribers = CopyOnWriteArrayList<LinkedBlockingQueue<String>>()
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val worker = Executors.newCachedThreadPool { r -> Thread(r, "BackendStub").apply { isDaemon = true } }

    // ── state ──
    val sessions = ConcurrentHashMap<String, MutableMap<String, Any?>>()
    val messages = ConcurrentHashMap<String, MutableList<MutableMap<String, Any?>>>()
    val status = ConcurrentHashMap<String, String>()
    val todos = ConcurrentHashMap<String, List<Map<String, Any?>>>()
    val questions = ConcurrentHashMap<String, Map<String, Any?>>()
    val permissions = ConcurrentHashMap<String, Map<String, Any?>>()
    val userConfig = ConcurrentHashMap<String, Any?>()
    val artifacts = ConcurrentHashMap<String, MutableMap<String, Any?>>()
    val shares = ConcurrentHashMap<String, String>()
    val publishes = ConcurrentHashMap<String, Map<String, Any?>>()
    private val aborted = ConcurrentHashMap.newKeySet<String>()
    private val seq = AtomicLong()

    /** Pause between streamed events, so a client sees the reply arrive in pieces. */
    @Volatile
    var eventDelayMs = 20L

    val origin: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.executor = worker
        server.createContext("/") { ex -> handle(ex) }
        coreRoutes()
        artifactRoutes()
    }

    fun start(): BackendStub = apply { server.start() }

    fun stop() {
        subscribers.forEach { it.offer(CLOSE) }
        server.stop(0)
        worker.shutdownNow()
    }

    /**
     * Adds an endpoint. [path] is relative to any base the app uses (the CONSOLE, BCE, DISPATCH or
     * GATEWAY path prefix is taken off first); "{name}" segments become [Call.params].
     */
    fun route(method: String, path: String, handler: (Call) -> Reply) {
        val names = Regex("\\{(\\w+)}").findAll(path).map { it.groupValues[1] }.toList()
        val pattern = Regex("^" + path.replace(Regex("\\{\\w+}"), "([^/]+)") + "/?$")
        routes.add(0, Route(method, pattern, names, handler))
    }

    /** The next requests to [path] (relative, as in [route]) get [status] and [body] as is, until [clearFailures]. */
    fun failWith(path: String, status: Int, body: String) {
        failures[path] = Reply(status, body)
    }

    fun clearFailures() = failures.clear()

    fun ok(result: Any?): Reply = json(mapOf("code" to 0, "message" to "success", "result" to result))

    fun json(value: Any?): Reply = Reply(200, gson.toJson(value))

    /** Sends one opencode event to every open /event stream. */
    fun emit(type: String, properties: Map<String, Any?>) {
        val data = gson.toJson(mapOf("type" to type, "properties" to properties))
        subscribers.forEach { it.offer(data) }
    }

    // ── core endpoints ──

    private fun coreRoutes() {
        val user = mapOf(
            "userId" to "stub-user", "bceUserId" to "stub-bce-user", "bceAccountId" to "stub-bce-account",
            "displayName" to "Stub User", "firstLoginBonus" to true,
        )
        val token = mapOf("token" to "stub-token", "expiredAt" to "2099-01-01T00:00:00Z")
        route("GET", "/user/info") { ok(user) }
        route("GET", "/v1/user") { ok(user) }
        route("GET", "/app/token/get") { ok(token) }
        route("GET", "/user_token") { ok(token) }
        route("POST", "/user/config/update") { c ->
            c.body?.entrySet()?.forEach { (k, v) -> userConfig[k] = v.toString() }
            ok(null)
        }
        route("POST", "/common/system/featureControl") {
            ok(
                mapOf(
                    "abExpIds" to emptyList<String>(),
                    "remoteControl" to mapOf("enabled" to true),
                    "newUserGuide" to mapOf("enabled" to false),
                    "userCheckIn" to mapOf("enabled" to false),
                    "queryModeChoice" to mapOf("enabled" to true, "ultraLimitedFree" to false),
                    "guideToDesktop" to mapOf("enabled" to true),
                    "trace" to mapOf("enabled" to false),
                )
            )
        }
        route("GET", "/cloudinit") { ok(null) }
        route("GET", "/cloud_init") { ok(null) }

        route("POST", "/session") { c -> json(createSession(c.body)) }
        route("GET", "/session/list") { c ->
            val pinned = c.query["isPinned"]?.toBoolean()
            ok(sessions.values.filter { pinned == null || it["isPinned"] == pinned }
                .sortedByDescending { (it["time"] as Map<*, *>)["updated"] as Long })
        }
        route("GET", "/session/status") { json(sessions.keys.associateWith { mapOf("type" to (status[it] ?: "idle")) }) }
        route("POST", "/session/update") { c ->
            val s = sessions[c.body?.get("sessionID")?.asString] ?: return@route json(mapOf("code" to 404, "message" to "session not found"))
            c.body?.get("title")?.takeIf { !it.isJsonNull }?.let { s["title"] = it.asString }
            c.body?.get("readStatus")?.takeIf { !it.isJsonNull }?.let { s["readStatus"] = it.asString }
            touch(s)
            ok(null)
        }
        route("POST", "/session/pin") { c ->
            val s = sessions[c.body?.get("sessionID")?.asString] ?: return@route json(mapOf("code" to 404, "message" to "session not found"))
            s["isPinned"] = c.body?.get("isPinned")?.asBoolean == true
            ok(null)
        }
        route("POST", "/session/delete") { c ->
            val id = c.body?.get("sessionID")?.asString
            if (id == null || sessions.remove(id) == null) return@route json(mapOf("code" to 404, "message" to "session not found"))
            messages.remove(id)
            status.remove(id)
            emit("session.deleted", mapOf("info" to mapOf("id" to id)))
            ok(null)
        }
        route("GET", "/session/messages") { c -> ok(messagePage(c.query)) }
        route("POST", "/session/{id}/prompt_async") { c ->
            val id = c.params.getValue("id")
            if (!sessions.containsKey(id)) return@route Reply(404, gson.toJson(mapOf("message" to "session not found")))
            val text = c.body?.getAsJsonArray("parts")?.mapNotNull { p ->
                p.asJsonObject.takeIf { it.get("type")?.asString == "text" }?.get("text")?.asString
            }?.joinToString("\n").orEmpty()
            val requestId = c.body?.get("requestID")?.takeIf { !it.isJsonNull }?.asString ?: UUID.randomUUID().toString()
            aborted.remove(id)
            status[id] = "busy"
            worker.execute { reply(id, text, requestId) }
            Reply(204, null)
        }
        route("POST", "/session/{id}/abort") { c ->
            val id = c.params.getValue("id")
            if (status[id] == "busy") aborted.add(id)
            json(true)
        }
        route("GET", "/session/{id}/todo") { c -> json(todos[c.params.getValue("id")] ?: emptyList<Any>()) }
        route("GET", "/question") { json(questions.values.toList()) }
        route("POST", "/question/{id}/reply") { c ->
            val q = questions.remove(c.params.getValue("id")) ?: return@route Reply(404, gson.toJson(mapOf("message" to "question not found")))
            emit("question.replied", mapOf("sessionID" to q["sessionID"], "requestID" to q["id"]))
            json(true)
        }
        route("GET", "/permission") { json(permissions.values.toList()) }
        route("POST", "/permission/{id}/reply") { c ->
            val p = permissions.remove(c.params.getValue("id")) ?: return@route Reply(404, gson.toJson(mapOf("message" to "permission not found")))
            emit("permission.replied", mapOf("sessionID" to p["sessionID"], "requestID" to p["id"], "reply" to c.body?.get("reply")?.asString))
            json(true)
        }
    }

    /** A pending question the agent asks in [sessionId] (as question.asked), for a test or run to answer. */
    fun askQuestion(sessionId: String, question: String, options: List<String>): String {
        val id = newId("que_")
        val q = mapOf(
            "id" to id, "sessionID" to sessionId,
            "questions" to listOf(mapOf("question" to question, "header" to question, "options" to options.map { mapOf("label" to it) })),
        )
        questions[id] = q
        emit("question.asked", q)
        return id
    }

    /** A pending tool permission in [sessionId] (as permission.asked). */
    fun askPermission(sessionId: String, title: String): String {
        val id = newId("per_")
        val p = mapOf("id" to id, "sessionID" to sessionId, "permission" to "edit", "title" to title, "type" to "edit")
        permissions[id] = p
        emit("permission.asked", p)
        return id
    }

    /** Ids that sort in creation order, as the app orders messages and parts by id. */
    private fun newId(prefix: String) = prefix + String.format("%013d%06d", System.currentTimeMillis(), seq.incrementAndGet())

    private fun createSession(body: JsonObject?): Map<String, Any?> {
        val now = System.currentTimeMillis()
        val id = newId("ses_")
        val s = linkedMapOf<String, Any?>(
            "id" to id, "slug" to id, "projectID" to (body?.get("projectID")?.asString ?: "global"),
            "directory" to "/", "title" to "New session", "version" to "1",
            "time" to mutableMapOf("created" to now, "updated" to now),
            "isPinned" to false, "readStatus" to "read",
            "autoModelLevel" to body?.get("autoModelLevel")?.asString,
        )
        sessions[id] = s
        messages[id] = CopyOnWriteArrayList()
        status[id] = "idle"
        emit("session.updated", mapOf("info" to s))
        return s
    }

    @Suppress("UNCHECKED_CAST")
    private fun touch(s: MutableMap<String, Any?>) {
        (s["time"] as MutableMap<String, Any?>)["updated"] = System.currentTimeMillis()
    }

    /** Newest [limit] messages before the message id in "before"; nextCursor is the oldest id returned. */
    private fun messagePage(query: Map<String, String>): Map<String, Any?> {
        val all = messages[query["sessionID"]].orEmpty()
        val end = query["before"]?.let { b -> all.indexOfFirst { info(it)["id"] == b }.takeIf { it >= 0 } } ?: all.size
        val limit = query["limit"]?.toIntOrNull() ?: all.size
        val start = maxOf(0, end - limit)
        val page = all.subList(start, end)
        return mapOf("messages" to page, "hasMore" to (start > 0), "nextCursor" to if (start > 0) info(page.first())["id"] else null)
    }

    @Suppress("UNCHECKED_CAST")
    private fun info(m: Map<String, Any?>) = m["info"] as MutableMap<String, Any?>

    /**
     * Streams the assistant's answer to [prompt] in opencode events: the user message, then the
     * assistant message whose text part grows a few words per event, then session idle. The answer
     * repeats the prompt; both messages are stored for /session/messages.
     */
    private fun reply(sessionId: String, prompt: String, requestId: String) {
        val now = System.currentTimeMillis()
        emit("session.status", mapOf("sessionID" to sessionId, "status" to mapOf("type" to "busy")))
        val user = message(sessionId, "user", requestId, now)
        val userPart = part(sessionId, info(user)["id"] as String, prompt)
        user["parts"] = listOf(userPart)
        messages[sessionId]?.add(user)
        emit("message.updated", mapOf("info" to info(user)))
        emit("message.part.updated", mapOf("part" to userPart))

        val assistant = message(sessionId, "assistant", requestId, System.currentTimeMillis())
        val assistantId = info(assistant)["id"] as String
        messages[sessionId]?.add(assistant)
        emit("message.updated", mapOf("info" to info(assistant)))
        val words = "You said: $prompt".split(" ")
        val partId = newId("prt_")
        var text = ""
        for ((i, w) in words.withIndex()) {
            if (aborted.contains(sessionId)) break
            text += (if (i == 0) "" else " ") + w
            val p = part(sessionId, assistantId, text, partId)
            assistant["parts"] = listOf(p)
            emit("message.part.updated", mapOf("part" to p))
            Thread.sleep(eventDelayMs)
        }
        val a = info(assistant)
        (a["time"] as MutableMap<String, Any?>)["completed"] = System.currentTimeMillis()
        if (aborted.remove(sessionId)) {
            a["error"] = mapOf("name" to "MessageAbortedError", "message" to "aborted")
        } else {
            a["finish"] = "stop"
        }
        emit("message.updated", mapOf("info" to a))
        sessions[sessionId]?.let { s ->
            if (s["title"] == "New session") s["title"] = prompt.take(30)
            touch(s)
        }
        status[sessionId] = "idle"
        emit("session.status", mapOf("sessionID" to sessionId, "status" to mapOf("type" to "idle")))
        emit("session.idle", mapOf("sessionID" to sessionId))
    }

    private fun message(sessionId: String, role: String, requestId: String, created: Long) = mutableMapOf<String, Any?>(
        "info" to mutableMapOf<String, Any?>(
            "id" to newId("msg_"), "sessionID" to sessionId, "role" to role,
            "requestID" to requestId, "time" to mutableMapOf<String, Any?>("created" to created),
        ),
        "parts" to emptyList<Any>(),
    )

    private fun part(sessionId: String, messageId: String, text: String, id: String = newId("prt_")) =
        mapOf("id" to id, "sessionID" to sessionId, "messageID" to messageId, "type" to "text", "text" to text)

    // ── HTTP ──

    private fun handle(ex: HttpExchange) {
        try {
            val path = relative(ex.requestURI.path)
            if (ex.requestMethod == "GET" && path == "/event") return stream(ex)
            failures[path]?.let { return send(ex, it) }
            val query = ex.requestURI.rawQuery.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
                URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
            }
            val raw = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val body = raw.takeIf { it.isNotBlank() }?.let { JsonParser.parseString(it) }?.takeIf { it.isJsonObject }?.asJsonObject
            for (r in routes) {
                if (r.method != ex.requestMethod) continue
                val m = r.pattern.find(path) ?: continue
                return send(ex, r.handler(Call(r.names.zip(m.groupValues.drop(1)).toMap(), query, body)))
            }
            send(ex, Reply(404, gson.toJson(mapOf("message" to "no route: ${ex.requestMethod} $path"))))
        } catch (e: Exception) {
            runCatching { send(ex, Reply(500, gson.toJson(mapOf("message" to e.toString())))) }
        }
    }

    /** The path without the base the app put in front of it, and without the enterprise "/v1" (kept for /v1/user). */
    private fun relative(path: String): String {
        val p = BASES.firstOrNull { path.startsWith("$it/") }?.let { path.removePrefix(it) } ?: path
        return if (p.startsWith("/v1/") && p != "/v1/user") p.removePrefix("/v1") else p
    }

    private fun send(ex: HttpExchange, reply: Reply) {
        val bytes = reply.json?.toByteArray(Charsets.UTF_8)
        if (bytes != null) ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(reply.status, bytes?.size?.toLong() ?: -1)
        bytes?.let { ex.responseBody.write(it) }
        ex.close()
    }

    /** The /event stream: one "data:" line and a blank line per event, until the client or the stub closes it. */
    private fun stream(ex: HttpExchange) {
        val queue = LinkedBlockingQueue<String>()
        subscribers.add(queue)
        try {
            ex.responseHeaders.add("Content-Type", "text/event-stream")
            ex.sendResponseHeaders(200, 0)
            val out = ex.responseBody
            out.write(": connected\n\n".toByteArray())
            out.flush()
            while (true) {
                val data = queue.poll(15, TimeUnit.SECONDS) ?: ": ping"
                if (data === CLOSE) break
                out.write((if (data.startsWith(":")) "$data\n\n" else "data: $data\n\n").toByteArray(Charsets.UTF_8))
                out.flush()
            }
        } catch (_: IOException) {
        } catch (_: InterruptedException) {
        } finally {
            subscribers.remove(queue)
            ex.close()
        }
    }

    companion object {
        private val CLOSE = String(charArrayOf('\u0000'))
        private val BASES = listOf("/api/dumate-enterprise/app", "/api/dumate", "/dispatch/clawguard", "/sandbox2-gateway", "/gateway")

        /** Runs the stand-in as its own process: port from the first argument (default 8080). */
        @JvmStatic
        fun main(args: Array<String>) {
            val stub = BackendStub(args.firstOrNull()?.toIntOrNull() ?: 8080).start()
            println("backend stand-in on ${stub.origin}; start the app with -Ddumate.origin=${stub.origin}")
            Thread.currentThread().join()
        }
    }
}
