// Stands in for the app's backend (the CONSOLE / DISPATCH REST and /event SSE services that Hosts names), which
// cannot be had: a small in-memory server on 127.0.0.1 for tests and local runs. Point the app at it with the
// dumate.origin setting (Hosts.origin). Areas add their endpoints with route().
package com.baidu.dumate.stub.server

import com.baidu.sapi2.SapiAccount
import com.baidu.sapi2.SapiAccountManager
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

    /** One request: path parameters from the route ({id}), the query, the JSON body (null when none) and the headers. */
    class Call(
        val params: Map<String, String>,
        val query: Map<String, String>,
        val body: JsonObject?,
        val headers: Map<String, String> = emptyMap(),
        /** The request body as sent (for bodies that are not JSON, such as the OTLP trace export). */
        val raw: ByteArray = ByteArray(0),
    )

    /** An answer: status and JSON text; null text sends no body. [headers] are added as given (Set-Cookie may repeat). */
    class Reply(val status: Int, val json: String?, val headers: List<Pair<String, String>> = emptyList())

    /** An enterprise account of the identity service: a wrong password is refused; mustReset answers force_reset_password. */
    class EnterpriseUser(var password: String, var mustReset: Boolean, val displayName: String)

    private class Route(val method: String, val pattern: Regex, val names: List<String>, val handler: (Call) -> Reply)

    private val gson = Gson()
    private val routes = CopyOnWriteArrayList<Route>()
    private val failures = ConcurrentHashMap<String, Reply>()
    private val subscribers = CopyOnWriteArrayList<LinkedBlockingQueue<String>>()
    // The HTTP server listens on a port of its own; the front door on [port] hands it every request but a
    // WebSocket upgrade, which the desktop stand-in answers (DesktopRoutes.kt).
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val worker = Executors.newCachedThreadPool { r -> Thread(r, "BackendStub").apply { isDaemon = true } }

    // ── state ──
    val sessions = ConcurrentHashMap<String, MutableMap<String, Any?>>()
    val messages = ConcurrentHashMap<String, MutableList<MutableMap<String, Any?>>>()
    val status = ConcurrentHashMap<String, String>()
    val todos = ConcurrentHashMap<String, List<Map<String, Any?>>>()
    val questions = ConcurrentHashMap<String, Map<String, Any?>>()
    val permissions = ConcurrentHashMap<String, Map<String, Any?>>()
    /** The answers (one list per question) each answered question request got. */
    val questionReplies = ConcurrentHashMap<String, List<*>>()
    /** The reply ("once", "always", "reject") each answered permission got. */
    val permissionReplies = ConcurrentHashMap<String, String>()
    /** The data an answered permission's reply carried (the device location for get_location). */
    val permissionData = ConcurrentHashMap<String, JsonObject>()
    val userConfig = ConcurrentHashMap<String, Any?>()
    val scheduler = SchedulerProjectState()
    val artifacts = ConcurrentHashMap<String, MutableMap<String, Any?>>()
    val shares = ConcurrentHashMap<String, String>()
    val publishes = ConcurrentHashMap<String, Map<String, Any?>>()
    val home = HomeState()
    val input = InputState()
    /** The cloud browser's "keep login state" setting and how often its data was cleared. */
    @Volatile
    var browserPersist = false
    val browserDataClears = java.util.concurrent.atomic.AtomicInteger()
    /** The cloud browser the agent opens in each reply (vncUrl, accessToken, sandboxId of browser_sandbox.replied); null: none. */
    @Volatile
    var browserSandbox: Map<String, String?>? = null
    /** Device ids the phone registered and sent heartbeats for; [expireBceSession] answers the next heartbeat 302. */
    val deviceRegistrations = CopyOnWriteArrayList<String>()
    val heartbeats = CopyOnWriteArrayList<String>()
    @Volatile
    var expireBceSession = false
    private val aborted = ConcurrentHashMap.newKeySet<String>()

    /** The enterprise the login_url endpoint knows (the app's domain is part of the host the origin setting replaces); null: none. */
    @Volatile
    var enterpriseTenant: String? = "Stub Tenant"
    val enterpriseUsers = ConcurrentHashMap<String, EnterpriseUser>()
    /** Identity login sessions: session id to the username that signed in (empty until then). */
    private val identitySessions = ConcurrentHashMap<String, String>()
    @Volatile
    private var enterpriseSignedIn: String? = null
    /** The passport account of the latest BCE activation's BDUSS (null: none, or a BDUSS the passport never signed in). */
    @Volatile
    private var personalSignedIn: SapiAccount? = null
    /** Personal BCE sessions handed out for a BDUSS. */
    val bceSessions = ConcurrentHashMap<String, String>()
    private val seq = AtomicLong()

    /** The feature control's new-user guide switch (newUserGuide.enabled): off unless a test turns it on. */
    @Volatile
    var newUserGuide = false

    /** The headers of the latest /event stream it opened (names as the HTTP server spells them: "X-debug-flag"). */
    @Volatile
    var eventHeaders: Map<String, String> = emptyMap()
    /** How many /event streams it refused: their request did not carry the d_token it hands out. */
    val refusedEvents = java.util.concurrent.atomic.AtomicInteger()
    /** The headers of the latest prompt (/session/{id}/prompt_async), spelled as in [eventHeaders]. */
    @Volatile
    var promptHeaders: Map<String, String> = emptyMap()

    /** While set, the token endpoints hold their answer back until a test clears it. */
    @Volatile
    var holdToken = false
    /** How many token requests reached the token endpoints. */
    val tokenRequests = java.util.concurrent.atomic.AtomicInteger()

    /** Pause between streamed events, so a client sees the reply arrive in pieces. */
    @Volatile
    var eventDelayMs = 20L

    /** The desktop computers and their agent, reached over the WS endpoint (DesktopRoutes.kt). */
    val desktop = DesktopStandIn(this)
    private val front = FrontDoor(port, { server.address.port }, desktop)

    val origin: String get() = "http://127.0.0.1:${front.port}"

    init {
        server.executor = worker
        server.createContext("/") { ex -> handle(ex) }
        coreRoutes()
        schedulerRoutes()
        artifactRoutes()
        startRoutes()
        homeRoutes()
        inputRoutes()
        messageRoutes()
        runSameRoutes()
        desktopRoutes()
        uploadRoutes()
        telemetryRoutes()
        capsuleRoutes()
        photoSolveRoutes()
        growthRoutes()
    }

    fun start(): BackendStub = apply { server.start(); front.start() }

    fun stop() {
        subscribers.forEach { it.offer(CLOSE) }
        front.stop()
        uploads.stop()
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
        val token = mapOf("token" to D_TOKEN, "expired_at" to "2099-01-01T00:00:00Z")
        // The enterprise user signed in on the identity stand-in (with its tenant), else the personal account of the
        // latest BCE activation (its passport id and name), else the default user.
        val userInfo = {
            ok(enterpriseSignedIn?.let { name -> enterpriseUsers[name]?.let { user + mapOf("userId" to "idu-$name", "bceUserId" to "idu-$name", "displayName" to it.displayName, "tenantName" to enterpriseTenant) } }
                ?: personalSignedIn?.let { user + mapOf("userId" to it.uid, "bceUserId" to it.uid, "displayName" to it.displayname) } ?: user)
        }
        route("GET", "/user/info") { userInfo() }
        // The in-app web pages (agreements, privacy policy, upgrade, tickets, moments): a plain HTML page per path.
        for (base in listOf("/dumate_mobile", "/ent_mobile")) {
            route("GET", "$base/{page}") { call ->
                Reply(200, "<!DOCTYPE html><html><head><title>${call.params["page"]}</title></head><body></body></html>",
                    listOf("Content-Type" to "text/html; charset=utf-8"))
            }
        }
        route("GET", "/v1/user") { userInfo() }
        val tokenAnswer = { tokenRequests.incrementAndGet(); while (holdToken) Thread.sleep(10); ok(token) }
        route("GET", "/app/token/get") { tokenAnswer() }
        route("GET", "/user_token") { tokenAnswer() }
        route("POST", "/user/config/update") { c ->
            c.body?.entrySet()?.forEach { (k, v) -> userConfig[k] = v.toString() }
            ok(null)
        }
        val improvement = { ok(mapOf("active" to (userConfig["improvement"] ?: 0))) }
        route("GET", "/user/config/improvement/get") { improvement() }
        route("GET", "/user/config/improvement") { improvement() }
        route("GET", "/user/config/improvement/update") { c ->
            userConfig["improvement"] = c.query["active"]?.toIntOrNull() ?: 0
            improvement()
        }
        route("POST", "/user/config/improvement") { c ->
            userConfig["improvement"] = c.body?.get("active")?.asInt ?: 0
            improvement()
        }
        route("POST", "/common/system/featureControl") {
            ok(
                mapOf(
                    "abExpIds" to emptyList<String>(),
                    "remoteControl" to mapOf("enabled" to true),
                    "newUserGuide" to mapOf("enabled" to newUserGuide),
                    "userCheckIn" to mapOf("enabled" to growth.checkIn),
                    "queryModeChoice" to mapOf("enabled" to true, "ultraLimitedFree" to false),
                    "guideToDesktop" to mapOf("enabled" to true),
                    "trace" to mapOf("enabled" to traceSwitch),
                )
            )
        }
        route("GET", "/cloudinit") { ok(null) }
        route("POST", "/user/resetPassword") { c ->
            val user = enterpriseUsers[enterpriseSignedIn.orEmpty()]
                ?: return@route Reply(401, gson.toJson(mapOf("code" to 401, "message" to "not signed in")))
            if (user.password != c.body?.get("password")?.asString) {
                return@route json(mapOf("code" to 400, "message" to "当前密码错误"))
            }
            user.password = c.body?.get("newPassword")?.asString.orEmpty()
            ok(null)
        }
        enterpriseRoutes()
        route("GET", "/cloud_init") { ok(null) }

        route("POST", "/session") { c -> json(createSession(c.body, c.query["directory"])) }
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
        // Paged for the chat list (paginated=true); the plain list of raw messages otherwise (sharing, moments).
        route("GET", "/session/messages") { c -> ok(if (c.query["paginated"] == "true") messagePage(c.query) else messages[c.query["sessionID"]].orEmpty()) }
        route("POST", "/session/{id}/prompt_async") { c ->
            val id = c.params.getValue("id")
            if (!sessions.containsKey(id)) return@route Reply(404, gson.toJson(mapOf("message" to "session not found")))
            promptHeaders = c.headers
            val text = c.body?.getAsJsonArray("parts")?.mapNotNull { p ->
                p.asJsonObject.takeIf { it.get("type")?.asString == "text" }?.get("text")?.asString
            }?.joinToString("\n").orEmpty()
            val requestId = c.body?.get("requestID")?.takeIf { !it.isJsonNull }?.asString ?: UUID.randomUUID().toString()
            // The question boxes a photo-solve ask sends with its page.
            val questions = c.body?.getAsJsonArray("parts")?.sumOf { p -> p.asJsonObject.getAsJsonArray("questions")?.size() ?: 0 } ?: 0
            aborted.remove(id)
            status[id] = "busy"
            worker.execute { reply(id, text, requestId, questions) }
            Reply(204, null)
        }
        route("POST", "/session/{id}/abort") { c ->
            val id = c.params.getValue("id")
            if (status[id] == "busy") aborted.add(id)
            json(true)
        }
        route("GET", "/session/{id}/todo") { c -> json(todos[c.params.getValue("id")] ?: emptyList<Any>()) }
        route("GET", "/question") { ok(questions.values.toList()) }
        route("POST", "/question/{id}/reply") { c ->
            val q = questions.remove(c.params.getValue("id")) ?: return@route Reply(404, gson.toJson(mapOf("message" to "question not found")))
            c.body?.get("answers")?.let { questionReplies[c.params.getValue("id")] = gson.fromJson(it, List::class.java) }
            emit("question.replied", mapOf("sessionID" to q["sessionID"], "requestID" to q["id"]))
            json(true)
        }
        route("GET", "/permission") { json(permissions.values.toList()) }
        route("POST", "/permission/{id}/reply") { c ->
            val p = permissions.remove(c.params.getValue("id")) ?: return@route Reply(404, gson.toJson(mapOf("message" to "permission not found")))
            permissionReplies[c.params.getValue("id")] = c.body?.get("reply")?.asString.orEmpty()
            c.body?.get("data")?.takeIf { it.isJsonObject }?.let { permissionData[c.params.getValue("id")] = it.asJsonObject }
            emit("permission.replied", mapOf("sessionID" to p["sessionID"], "requestID" to p["id"], "reply" to c.body?.get("reply")?.asString))
            json(true)
        }
    }

    /** A pending question the agent asks in [sessionId] (as question.asked), for a test or run to answer. */
    // ── login: BCE activation for a BDUSS, enterprise identity (login_url → authorize → passwordLogin → activate) ──

    private fun enterpriseRoutes() {
        route("GET", "/postlogin/passport/wap") { c ->
            val bduss = c.headers["Bduss"].orEmpty()
            if (bduss.isEmpty()) return@route Reply(302, null, listOf("Location" to "$origin/login"))
            val sid = bceSessions.getOrPut(bduss) { newId("bce_") }
            enterpriseSignedIn = null
            personalSignedIn = SapiAccountManager.accountFor(bduss)
            Reply(
                302, null, listOf(
                    "Location" to "/",
                    "Set-Cookie" to "bce-sessionid=$sid; Path=/",
                    "Set-Cookie" to "bce-login-accountid=stub-bce-account; Path=/",
                )
            )
        }
        route("GET", "/login_url") {
            if (enterpriseTenant == null) json(mapOf("error" to mapOf("type" to "NotFound", "message" to "domain not found")))
            else json(mapOf("loginUrl" to "$origin/identity/authorize"))
        }
        route("POST", "/identity/authorize") {
            val id = newId("ses_")
            identitySessions[id] = ""
            json(mapOf("sessionId" to id, "userPoolName" to enterpriseTenant))
        }
        route("POST", "/agent-identity/inbound/login/session/{id}/passwordLogin") { c ->
            val id = c.params.getValue("id")
            if (!identitySessions.containsKey(id)) return@route Reply(404, gson.toJson(mapOf("message" to "session not found")))
            val name = c.body?.get("username")?.asString.orEmpty()
            val user = enterpriseUsers[name]
            when {
                user == null || user.password != c.body?.get("password")?.asString -> json(mapOf("status" to "password_error"))
                user.mustReset -> {
                    identitySessions[id] = name
                    json(mapOf("status" to "force_reset_password"))
                }
                else -> {
                    identitySessions[id] = name
                    json(mapOf("status" to "success", "redirectUrl" to "$origin/identity/activate/$id"))
                }
            }
        }
        route("POST", "/agent-identity/inbound/login/session/{id}/force-reset-password") { c ->
            val id = c.params.getValue("id")
            val user = enterpriseUsers[identitySessions[id].orEmpty()]
                ?: return@route Reply(404, gson.toJson(mapOf("message" to "http 404: session not found")))
            val newPassword = c.body?.get("newPassword")?.asString.orEmpty()
            if (newPassword == user.password) return@route Reply(400, gson.toJson(mapOf("message" to "http 400: same as current")))
            user.password = newPassword
            user.mustReset = false
            json(mapOf("redirectUrl" to "$origin/identity/activate/$id"))
        }
        route("GET", "/identity/activate/{id}") { c ->
            val name = identitySessions[c.params.getValue("id")].orEmpty()
            val user = enterpriseUsers[name]
            if (user == null || user.mustReset) return@route Reply(401, gson.toJson(mapOf("message" to "not signed in")))
            enterpriseSignedIn = name
            json(
                mapOf(
                    "userName" to name, "displayName" to user.displayName, "identityUserId" to "idu-$name",
                    "dumateSessionId" to c.params.getValue("id"), "tenantName" to enterpriseTenant,
                )
            )
        }
    }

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
    fun askPermission(sessionId: String, title: String, permission: String = "edit"): String {
        val id = newId("per_")
        val p = mapOf("id" to id, "sessionID" to sessionId, "permission" to permission, "title" to title, "type" to permission)
        permissions[id] = p
        emit("permission.asked", p)
        return id
    }

    /** The agent's todo list for [sessionId] (served on /session/{id}/todo), announced as todo.updated. */
    fun setTodos(sessionId: String, list: List<Map<String, Any?>>) {
        todos[sessionId] = list
        emit("todo.updated", mapOf("sessionID" to sessionId, "todos" to list))
    }

    /** Ids that sort in creation order, as the app orders messages and parts by id. */
    private fun newId(prefix: String) = prefix + String.format("%013d%06d", System.currentTimeMillis(), seq.incrementAndGet())

    /** A session of the project the body names (else "global"), in the [directory] it is asked for (else "/"). */
    private fun createSession(body: JsonObject?, directory: String?): Map<String, Any?> {
        val now = System.currentTimeMillis()
        val id = newId("ses_")
        val s = linkedMapOf<String, Any?>(
            "id" to id, "slug" to id, "projectID" to (body?.get("projectID")?.asString ?: "global"),
            "directory" to (directory ?: "/"), "title" to "New session", "version" to "1",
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
     * repeats the prompt; both messages are stored for /session/messages. A photo-solve ask of [questions] boxes is
     * answered a part per question instead, each marked with its photoMath index of the total and its status.
     */
    private fun reply(sessionId: String, prompt: String, requestId: String, questions: Int = 0) {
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
        browserSandbox?.let { emit("browser_sandbox.replied", it + mapOf("sessionID" to sessionId, "requestID" to requestId)) }
        val words = if (questions > 0) emptyList() else "You said: $prompt".split(" ")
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
        // A photo-solve answer grows the same way, in its own part per question, solving until its last word.
        for (q in 0 until questions) {
            val answer = "Answer to question ${q + 1} of $questions".split(" ")
            val id = newId("prt_")
            for (n in 1..answer.size) {
                val meta = mapOf("index" to q, "total" to questions, "status" to if (n == answer.size) "completed" else "solving")
                val p = part(sessionId, assistantId, answer.take(n).joinToString(" "), id) + mapOf("metadata" to mapOf("photoMath" to meta))
                assistant["parts"] = (assistant["parts"] as List<*>).filter { (it as Map<*, *>)["id"] != id } + p
                emit("message.part.updated", mapOf("part" to p))
                Thread.sleep(eventDelayMs)
            }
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
            emit("session.updated", mapOf("info" to s))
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
            if (ex.requestMethod == "GET" && path == "/event") {
                // The stream is the signed-in user's: a request without the d_token is refused, as the backend does.
                if (ex.requestHeaders.getFirst("Authorization") != "Bearer $D_TOKEN") {
                    refusedEvents.incrementAndGet()
                    return send(ex, Reply(401, gson.toJson(mapOf("message" to "unauthorized"))))
                }
                eventHeaders = ex.requestHeaders.mapValues { it.value.firstOrNull().orEmpty() }
                return stream(ex)
            }
            failures[path]?.let { return send(ex, it) }
            val query = ex.requestURI.rawQuery.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
                URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
            }
            val bytes = ex.requestBody.readBytes()
            val raw = bytes.toString(Charsets.UTF_8)
            val body = if (ex.requestHeaders.getFirst("Content-Type").orEmpty().let { it.contains("protobuf") || it.contains("multipart") }) null
                else raw.takeIf { it.isNotBlank() }?.let { JsonParser.parseString(it) }?.takeIf { it.isJsonObject }?.asJsonObject
            send(ex, answer(ex.requestMethod, path, query, body, ex.requestHeaders.mapValues { it.value.firstOrNull().orEmpty() }, bytes))
        } catch (e: Exception) {
            runCatching { send(ex, Reply(500, gson.toJson(mapOf("message" to e.toString())))) }
        }
    }

    /** The routes' answer to one request ([path] relative); the desktop stand-in asks it for the agent's HTTP API too. */
    internal fun answer(method: String, path: String, query: Map<String, String>, body: JsonObject?, headers: Map<String, String> = emptyMap(), raw: ByteArray = ByteArray(0)): Reply {
        try {
            for (r in routes) {
                if (r.method != method) continue
                val m = r.pattern.find(path) ?: continue
                return r.handler(Call(r.names.zip(m.groupValues.drop(1)).toMap(), query, body, headers, raw))
            }
            return Reply(404, gson.toJson(mapOf("message" to "no route: $method $path")))
        } catch (e: Exception) {
            return Reply(500, gson.toJson(mapOf("message" to e.toString())))
        }
    }

    /** The path without the base the app put in front of it, and without the enterprise "/v1" (kept for /v1/user). */
    private fun relative(path: String): String {
        val p = BASES.firstOrNull { path.startsWith("$it/") }?.let { path.removePrefix(it) } ?: path
        return if (p.startsWith("/v1/") && p != "/v1/user") p.removePrefix("/v1") else p
    }

    private fun send(ex: HttpExchange, reply: Reply) {
        val bytes = reply.json?.toByteArray(Charsets.UTF_8)
        if (bytes != null && reply.headers.none { it.first == "Content-Type" }) {
            ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        }
        reply.headers.forEach { (name, value) -> ex.responseHeaders.add(name, value) }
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
        /** The d_token the token endpoints hand out, which the /event stream asks for. */
        private const val D_TOKEN = "stub-token"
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
