/*
 * Turns the remote node's HTTP-style API (sessions, permissions, questions, workspaces, skills)
 * and the device list into suspend calls over the shared WWS connection held by WwsManager. Each
 * node call first runs ensureConnected, which starts a connect if needed and waits in awaitReady.
 * It then goes through request, which bounds sendRemoteRequest with withTimeout. sendRemoteRequest
 * registers a WwsManager listener, sends through wwsClient and resumes when the response with the
 * returned requestId arrives, throwing WwsRemoteRequestException on failure. Callers get the raw
 * body string, the whole response or a Gson-parsed model, all encoded and decoded by one shared
 * Gson.
 */
package com.baidu.dumate.conversation.data.remote

import com.baidu.dumate.bean.SessionCreateBean
import com.baidu.dumate.request.RequestHeaders
import com.baidu.dumate.request.SessionPromptAsyncRequest
import com.baidu.dumate.widget.SkillItem
import com.baidu.tzeditor.base.utils.AppLogger
import com.baidu.tzeditor.base.utils.ToastUtils
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout

/**
 * Business API calls to remote nodes, each sent as a request over the WWS connection.
 *
 * 纯业务层 WWS 操作，本 object 不做任何 connect/disconnect。
 */
object WwsBusinessClient {

    /**
     * Returns the object itself, so callers using instance and callers naming the object reach the
     * same singleton.
     */
    val instance: WwsBusinessClient get() = this

    /**
     * Gson instances are thread-safe, so calls resumed on different threads can share this one.
     */
    private val gson = Gson()

    /**
     * Posts requestBody unchanged to /message/feedback and returns the response body, which may be
     * null.
     */
    suspend fun sendFeedback(
        nodeId: String,
        requestBody: String,
        dir: String? = null,
        timeoutMs: Long = 10_000L
    ): String? {
        // ensureConnected and request each get their own timeoutMs, so with the 10_000 default a
        // call can take about 20 s in the worst case: up to 10 s to connect, then up to 10 s for
        // the reply.
        ensureConnected(timeoutMs)
        // A null dir gives a null query, which request turns into an empty map; a non-null dir is
        // sent both as the directory query parameter and through RequestHeaders.buildHeaders.
        val query = dir?.let { mapOf("directory" to it) }
        val headers = RequestHeaders.buildHeaders(dir)
        return request(nodeId, "POST", "/message/feedback", query, requestBody, headers, timeoutMs).body
    }

    /**
     * Gson fills these by their SerializedName keys; each field is nullable, so an absent key
     * leaves null.
     */
    data class ArtifactPreview(
        @SerializedName("previewUrl") val previewUrl: String?,
        @SerializedName("downloadUrl") val downloadUrl: String?,
        @SerializedName("previewMode") val previewMode: String?,
        @SerializedName("uploadStatus") val uploadStatus: String?,
        @SerializedName("previewStatus") val previewStatus: String?
    )

    /**
     * Every parameter has a default, so Kotlin emits a no-arg constructor that Gson uses, and an
     * absent key keeps the empty string that getGlobalWorkspacePath treats as no path.
     */
    data class GlobalWorkspaceInfo(
        @SerializedName("id") val id: String = "",
        @SerializedName("path") val path: String = "",
    )

    /**
     * Single path for node calls. Non-2xx or error responses surface as WwsRemoteRequestException.
     * When the timeout fires, the suspended wait is cancelled, and that cancellation removes its
     * listener.
     */
    suspend fun request(
        nodeId: String,
        method: String,
        path: String,
        query: Map<String, String>? = null,
        body: String? = null,
        headers: Map<String, String>? = null,
        timeoutMs: Long = 10_000L
    ): WwsClient.WssRemoteResponse {
        return withTimeout(timeoutMs) {
            // Null query, headers and body become empty values here, and sendRemoteRequest turns
            // an empty body back into null, so a null body and an empty one are sent the same way.
            sendRemoteRequest(nodeId, method, path, query.orEmpty(), headers.orEmpty(), body.orEmpty())
        }
    }

    /**
     * Connects through [WwsManager] if not yet connected and waits for the connection within [timeoutMs].
     */
    suspend fun ensureConnected(timeoutMs: Long) {
        // A connect and a wait happen only when the manager reports no connection. awaitReady
        // checks the state again itself, so a connection that opens right after connect() still
        // resumes at once.
        if (!WwsManager.isConnected()) {
            WwsManager.connect()
            // A close before the connection is ready makes awaitReady throw
            // WwsConnectionException; if neither event comes within timeoutMs, withTimeout throws
            // TimeoutCancellationException.
            withTimeout(timeoutMs) { awaitReady() }
        }
    }

    /**
     * Posts an empty JSON object to /session/{sessionId}/abort; sessionId is placed into the path
     * as given.
     */
    suspend fun abortSession(nodeId: String, sessionId: String, dir: String? = null, timeoutMs: Long = 10_000L): String? {
        ensureConnected(timeoutMs)
        val query = dir?.let { mapOf("directory" to it) }
        val headers = RequestHeaders.buildHeaders(dir)
        return request(nodeId, "POST", "/session/$sessionId/abort", query, "{}", headers, timeoutMs).body
    }

    /**
     * Posts to /session and parses the reply body into SessionCreateBean.
     */
    suspend fun createSession(
        nodeId: String,
        dir: String? = null,
        projectID: String? = null,
        timeoutMs: Long = 10_000L
    ): SessionCreateBean {
        ensureConnected(timeoutMs)
        val query = dir?.let { mapOf("directory" to it) }
        val bodyMap = mutableMapOf<String, Any>()
        // A null or blank projectID is left out, so for example "  " gives the body {}.
        if (!projectID.isNullOrBlank()) bodyMap["projectID"] = projectID
        val bodyJson = gson.toJson(bodyMap)
        val headers = RequestHeaders.buildHeaders(dir)

        val businessResponse = request(nodeId, "POST", "/session", query, bodyJson, headers, timeoutMs)
        return gson.fromJson(businessResponse.body, SessionCreateBean::class.java)
    }

    /**
     * Creates a session on the device in [dir] and gives it [title] (the task it starts with), as
     * SessionCreator.createSessionForDevice asks. A blank title leaves the server's own.
     */
    suspend fun setSessionTodo(nodeId: String, dir: String, title: String): SessionCreateBean {
        // createSession runs without a projectID. If the rename then fails, its exception reaches
        // the caller after the session already exists on the node.
        val created = createSession(nodeId, dir)
        if (title.isNotBlank()) renameSession(nodeId, created.id, title)
        return created
    }

    /**
     * Sends [command] into the session as a text prompt, through the same prompt_async route as
     * the chat screen's prompts.
     */
    suspend fun sendSession(sessionId: String, nodeId: String, command: String): String? =
        sendPromptAsync(
            nodeId,
            sessionId,
            SessionPromptAsyncRequest.Params(parts = listOf(SessionPromptAsyncRequest.TextPart(command)))
        )

    /**
     * Sends no directory query or headers and returns the whole response rather than only its
     * body; a non-2xx reply still throws inside request.
     */
    suspend fun deleteSession(nodeId: String, sessionId: String, timeoutMs: Long = 10_000L): WwsClient.WssRemoteResponse {
        ensureConnected(timeoutMs)
        return request(nodeId, "DELETE", "/session/$sessionId", null, null, null, timeoutMs)
    }

    /**
     * PATCHes {"title": title} to the same path updateReadStatus uses, with no directory query or
     * headers.
     */
    suspend fun renameSession(
        nodeId: String,
        sessionId: String,
        title: String,
        timeoutMs: Long = 10_000L
    ): WwsClient.WssRemoteResponse {
        ensureConnected(timeoutMs)
        val bodyJson = gson.toJson(mapOf("title" to title))
        return request(
            nodeId = nodeId,
            method = "PATCH",
            path = "/session/$sessionId",
            body = bodyJson,
            timeoutMs = timeoutMs
        )
    }

    /**
     * PATCHes {"readStatus": readStatus} to /session/{sessionId}; the string is sent as given.
     */
    suspend fun updateReadStatus(
        nodeId: String,
        sessionId: String,
        readStatus: String,
        timeoutMs: Long = 10_000L
    ): WwsClient.WssRemoteResponse {
        ensureConnected(timeoutMs)
        val bodyJson = gson.toJson(mapOf("readStatus" to readStatus))
        return request(
            nodeId = nodeId,
            method = "PATCH",
            path = "/session/$sessionId",
            body = bodyJson,
            timeoutMs = timeoutMs
        )
    }

    /**
     * Unlike the node calls, the device list comes from a device.query/device.list exchange that
     * queryDevices handles, not from request.
     */
    suspend fun getDevices(timeoutMs: Long = 10_000L): List<WwsClient.WssDevice> {
        ensureConnected(timeoutMs)
        // queryDevices has no timeout of its own, so this withTimeout is what ends the wait when
        // no device list arrives.
        return withTimeout(timeoutMs) { queryDevices() }
    }

    /**
     * Yields null when the body is missing or unparsable or the path is empty; failed requests
     * still throw from request.
     */
    suspend fun getGlobalWorkspacePath(nodeId: String, timeoutMs: Long = 10_000L): String? =
        fetchGlobalWorkspace(nodeId, timeoutMs)?.path?.takeIf { it.isNotEmpty() }

    suspend fun fetchGlobalWorkspace(nodeId: String, timeoutMs: Long = 10_000L): GlobalWorkspaceInfo? {
        ensureConnected(timeoutMs)
        // A non-2xx reply throws here, before the parsing below.
        val res = request(nodeId, "GET", "/global/workspace", timeoutMs = timeoutMs)
        val body = res.body ?: return null
        // Only Gson parse errors are turned into null; here a malformed body gives null, unlike
        // getWorkspaces and getSkills, where it throws.
        return runCatching {
            gson.fromJson(body, GlobalWorkspaceInfo::class.java)
        }.getOrNull()
    }

    /**
     * One entry of the /session/workspaces list.
     */
    data class WorkspaceItem(
        @SerializedName("directory") val directory: String,
        @SerializedName("sessionCount") val sessionCount: Int = 0,
        @SerializedName("updatedAt") val updatedAt: Long = 0L
    )

    /**
     * The list sits under the "workspace" key; an absent key leaves null, which getWorkspaces maps
     * to an empty list.
     */
    data class WorkspacesResponse(
        @SerializedName("workspace") var workspace: List<WorkspaceItem>? = null
    )

    /**
     * Uses getWorkspaces' defaults: at most 5 entries and a 10 s timeout.
     */
    suspend fun getWorkspaceList(nodeId: String): List<WorkspaceItem> = getWorkspaces(nodeId)

    /**
     * limit goes out as a string query value, so limit = 5 sends {"limit": "5"}. A malformed body
     * throws Gson's JsonSyntaxException to the caller.
     */
    suspend fun getWorkspaces(nodeId: String, limit: Int = 5, timeoutMs: Long = 10_000L): List<WorkspaceItem> {
        ensureConnected(timeoutMs)
        val query = mapOf("limit" to limit.toString())
        val response = request(nodeId, "GET", "/session/workspaces", query = query, timeoutMs = timeoutMs)
        val body = response.body ?: return emptyList()
        val result = gson.fromJson(body, WorkspacesResponse::class.java)
        return result?.workspace ?: emptyList()
    }

    /**
     * Returns the raw JSON body of GET /permission, scoped by dir the same way as the other dir
     * calls.
     */
    suspend fun getPermissions(nodeId: String, dir: String? = null, timeoutMs: Long = 10_000L): String? {
        ensureConnected(timeoutMs)
        val query = dir?.let { mapOf("directory" to it) }
        val headers = RequestHeaders.buildHeaders(dir)
        return request(nodeId, "GET", "/permission", query, headers = headers, timeoutMs = timeoutMs).body
    }

    /** The pending questions of desktop [nodeId] as JSON; null without a desktop. */
    suspend fun fetchQuestionJson(dir: String?, nodeId: String?): String? = nodeId?.let { getQuestions(it, dir) }

    /**
     * Returns the raw JSON body of GET /question; fetchQuestionJson reaches this only when a
     * nodeId is present.
     */
    suspend fun getQuestions(nodeId: String, dir: String? = null, timeoutMs: Long = 10_000L): String? {
        ensureConnected(timeoutMs)
        val query = dir?.let { mapOf("directory" to it) }
        val headers = RequestHeaders.buildHeaders(dir)
        return request(nodeId, "GET", "/question", query, headers = headers, timeoutMs = timeoutMs).body
    }

    /**
     * The query always carries limit, and carries directory only when dir is non-null: limit =
     * null and dir = "/a" give {"limit": "140", "directory": "/a"}.
     */
    suspend fun getSessionMessages(
        nodeId: String,
        sessionId: String,
        limit: Int? = null,
        dir: String? = null,
        timeoutMs: Long = 10_000L
    ): String? {
        ensureConnected(timeoutMs)
        val query = mutableMapOf<String, String>()
        query["limit"] = (limit ?: 140).toString()
        if (dir != null) query["directory"] = dir
        val headers = RequestHeaders.buildHeaders(dir)
        return request(nodeId, "GET", "/session/$sessionId/message", query, headers = headers, timeoutMs = timeoutMs).body
    }

    suspend fun getSessionTodo(nodeId: String, sessionId: String, dir: String? = null, timeoutMs: Long = 10_000L): String? {
        ensureConnected(timeoutMs)
        val query = dir?.let { mapOf("directory" to it) }
        val headers = RequestHeaders.buildHeaders(dir)
        return request(nodeId, "GET", "/session/$sessionId/todo", query, headers = headers, timeoutMs = timeoutMs).body
    }

    /**
     * Returns an empty list when the body is missing or parses to null; entries without a name are
     * dropped by toSkill.
     */
    suspend fun getSkills(nodeId: String, timeoutMs: Long = 10_000L): List<SkillItem> {
        ensureConnected(timeoutMs)
        val res = request(nodeId, "GET", "/skills", timeoutMs = timeoutMs)
        val body = res.body ?: return emptyList()
        // Gson can return null here, for example for the JSON literal null, which is why the elvis
        // is needed.
        val response = gson.fromJson(body, RemoteSkillsResponse::class.java) ?: return emptyList()
        return response.items?.mapNotNull { it.toSkill() } ?: emptyList()
    }

    /**
     * Posts the caller's body unchanged to /question/{requestId}/activity.
     */
    suspend fun postQuestionActivity(nodeId: String, requestId: String, body: String, dir: String? = null, timeoutMs: Long = 10_000L): String? {
        ensureConnected(timeoutMs)
        val query = dir?.let { mapOf("directory" to it) }
        val headers = RequestHeaders.buildHeaders(dir)
        return request(nodeId, "POST", "/question/$requestId/activity", query, body, headers, timeoutMs).body
    }

    /**
     * Sends {"reply": reply} to the same endpoint that replyPermissionDetailed uses with extra
     * fields.
     */
    suspend fun replyPermission(
        nodeId: String,
        requestId: String,
        reply: String,
        dir: String? = null,
        timeoutMs: Long = 10_000L
    ): String? {
        ensureConnected(timeoutMs)
        val query = dir?.let { mapOf("directory" to it) }
        val body = gson.toJson(mapOf("reply" to reply))
        val headers = RequestHeaders.buildHeaders(dir)
        return request(nodeId, "POST", "/permission/$requestId/reply", query, body, headers, timeoutMs).body
    }

    /**
     * answers are serialized as nested arrays, e.g. [["a"], ["b", "c"]] gives {"answers": [["a"],
     * ["b", "c"]]}.
     */
    suspend fun replyQuestion(
        nodeId: String,
        requestId: String,
        answers: List<List<String>>,
        dir: String? = null,
        timeoutMs: Long = 10_000L
    ): String? {
        ensureConnected(timeoutMs)
        val query = dir?.let { mapOf("directory" to it) }
        val body = gson.toJson(mapOf("answers" to answers))
        val headers = RequestHeaders.buildHeaders(dir)
        return request(nodeId, "POST", "/question/$requestId/reply", query, body, headers, timeoutMs).body
    }

    /**
     * The parameter names differ from the JSON keys: response is sent under "data" and data under
     * "message". For example reply "r", response null and data "x" give {"reply": "r", "message":
     * "x"}.
     */
    suspend fun replyPermissionDetailed(
        nodeId: String,
        permissionId: String,
        reply: String,
        response: Any?,
        dir: String? = null,
        timeoutMs: Long = 10_000L,
        data: String? = null
    ): String? {
        ensureConnected(timeoutMs)
        val query = dir?.let { mapOf("directory" to it) }
        // linkedMapOf keeps insertion order, so reply is always the first key, and absent optional
        // values are never added.
        val bodyMap = linkedMapOf<String, Any?>("reply" to reply)
        if (response != null) bodyMap["data"] = response
        if (data != null) bodyMap["message"] = data
        val body = gson.toJson(bodyMap)
        val headers = RequestHeaders.buildHeaders(dir)
        return request(nodeId, "POST", "/permission/$permissionId/reply", query, body, headers, timeoutMs).body
    }

    /**
     * Defaults to a 30 s timeout instead of 10 s. The path comes from
     * SessionPromptAsyncRequest.sessionPromptPath, and typedParams are serialized by Gson.
     */
    suspend fun sendPromptAsync(
        nodeId: String,
        sessionId: String,
        typedParams: SessionPromptAsyncRequest.Params,
        dir: String? = null,
        headers: Map<String, String>? = null,
        timeoutMs: Long = 30_000L
    ): String? {
        ensureConnected(timeoutMs)
        val query = dir?.let { mapOf("directory" to it) }
        // Headers the caller passes replace the built ones entirely rather than being merged; dir
        // then still sets the directory query.
        val requestHeaders = headers ?: RequestHeaders.buildHeaders(dir)
        return request(
            nodeId = nodeId,
            method = "POST",
            path = SessionPromptAsyncRequest.sessionPromptPath(sessionId),
            query = query,
            body = gson.toJson(typedParams),
            headers = requestHeaders,
            timeoutMs = timeoutMs
        ).body
    }

    /**
     * WWS技能数据模型
     */
    data class RemoteSkillsResponse(
        @SerializedName("items")
        var items: List<RemoteSkillItem>? = null
    )

    /**
     * Every field has a default, so Gson uses the no-arg constructor and an absent
     * isCombinationSkill stays false.
     */
    data class RemoteSkillItem(
        @SerializedName("name")
        val name: String? = null,

        @SerializedName("displayName")
        val displayName: String? = null,

        @SerializedName("skillName")
        val skillName: String? = null,

        @SerializedName("icon")
        val icon: String? = null,

        @SerializedName("remark")
        val remark: String? = null,

        @SerializedName("description")
        val description: String? = null,

        @SerializedName("source")
        val source: String? = null,

        @SerializedName("isCombinationSkill")
        val isCombinationSkill: Boolean = false,

        @SerializedName("embeddedSkills")
        val embeddedSkills: List<RemoteEmbeddedSkillItem>? = null
    )

    /**
     * Nested items carry only names and texts, with no icon, source or further nesting.
     */
    data class RemoteEmbeddedSkillItem(
        @SerializedName("name")
        val name: String? = null,

        @SerializedName("displayName")
        val displayName: String? = null,

        @SerializedName("remark")
        val remark: String? = null,

        @SerializedName("description")
        val description: String? = null
    )

    /**
     * Returns null without a name, so getSkills' mapNotNull drops the item. A blank displayName or
     * skillName falls back to name, so {name: "a", displayName: " "} yields displayName "a".
     * isOfficial is true only when source is exactly "official", and nameless embedded items are
     * dropped.
     */
    fun RemoteSkillItem.toSkill(): SkillItem? {
        val skillName = name ?: return null
        return SkillItem(
            name = skillName,
            displayName = displayName?.takeIf { it.isNotBlank() } ?: skillName,
            remark = remark ?: "",
            description = description ?: "",
            isOfficial = source == "official",
            skillName = this.skillName?.takeIf { it.isNotBlank() } ?: skillName,
            icon = icon,
            isCombinationSkill = isCombinationSkill,
            embeddedSkills = embeddedSkills?.mapNotNull { it.toEmbeddedSkill() } ?: emptyList()
        )
    }

    /**
     * Sets only name, displayName, remark and description; the other SkillItem fields keep the
     * constructor's defaults.
     */
    fun RemoteEmbeddedSkillItem.toEmbeddedSkill(): SkillItem? {
        val skillName = name ?: return null
        return SkillItem(
            name = skillName,
            displayName = displayName?.takeIf { it.isNotBlank() } ?: skillName,
            remark = remark ?: "",
            description = description ?: ""
        )
    }

    /**
     * 等待 WSS 连接就绪（仅等待，不连接、不断开）。
     * 连接关闭时抛出 [WwsConnectionException]。
     */
    suspend fun awaitReady(): Unit = suspendCancellableCoroutine { cont ->
        if (WwsManager.isConnected()) {
            // When the connection is already up, no listener is registered at all.
            cont.resume(Unit)
            return@suspendCancellableCoroutine
        }

        // Each callback removes the listener before resuming, so it fires at most once for this
        // wait.
        val listener = object : WwsClient.Listener {
            override fun onConnected() {
                WwsManager.removeListener(this)
                // The continuation may already be cancelled by the caller's timeout; resuming only
                // while active avoids resuming a finished continuation.
                if (cont.isActive) cont.resume(Unit)
            }

            override fun onClosed(code: Int, reason: String) {
                WwsManager.removeListener(this)
                if (cont.isActive) cont.resumeWithException(WwsConnectionException("WSS connection failed: code=$code reason=$reason"))
            }
        }
        // The cancellation hook is set before the listener is added, so a timeout at any later
        // point still unregisters it.
        cont.invokeOnCancellation { WwsManager.removeListener(listener) }
        WwsManager.addListener(listener)
        // This second check covers a connection that opened between the first check and
        // addListener, whose onConnected this listener would have missed.
        if (WwsManager.isConnected()) {
            WwsManager.removeListener(listener)
            // If onConnected also fired, the isActive guard keeps the continuation from being
            // resumed twice.
            if (cont.isActive) cont.resume(Unit)
        }
    }

    /**
     * 查询设备列表：发送 device.query 并等待 device.list。
     */
    suspend fun queryDevices(): List<WwsClient.WssDevice> = suspendCancellableCoroutine { cont ->
        val listener = object : WwsClient.Listener {
            // Resumes with the first device list the listener receives after registration.
            override fun onDeviceList(devices: List<WwsClient.WssDevice>) {
                WwsManager.removeListener(this)
                if (cont.isActive) cont.resume(devices)
            }
        }
        // The listener is registered before the query is sent, so a fast device.list is not
        // missed. A closing connection does not end this wait; only the caller's timeout does.
        cont.invokeOnCancellation { WwsManager.removeListener(listener) }
        WwsManager.addListener(listener)
        WwsManager.wwsClient.sendDeviceQuery()
        AppLogger.i("WwsBusinessClient", "device.query sent, waiting for device.list...")
    }

    /**
     * 发送远程 HTTP 请求并等待对应 requestId 的响应。
     * 响应非 2xx 或带 error 时抛出 [WwsRemoteRequestException]。
     */
    suspend fun sendRemoteRequest(
        targetDeviceId: String,
        method: String,
        path: String,
        query: Map<String, String> = emptyMap(),
        headers: Map<String, String> = emptyMap(),
        body: String = "",
    ): WwsClient.WssRemoteResponse = suspendCancellableCoroutine { cont ->
        val lock = Any()
        // An empty requestId marks that the request has not been sent yet.
        var requestId = ""
        // Holds responses that arrive before the id is known; it is only touched under lock.
        val early = mutableListOf<WwsClient.WssRemoteResponse>()
        val listener = object : WwsClient.Listener {
            override fun onRemoteResponse(event: WwsClient.WssRemoteResponse) {
                // requestId stays empty until sendRemoteHttpRequest returns, so a response
                // delivered before then is held and replayed once it is set.
                val id = synchronized(lock) {
                    // The return exits onRemoteResponse from inside synchronized, which is allowed
                    // because synchronized is inline.
                    if (requestId.isEmpty()) {
                        early.add(event)
                        return
                    }
                    requestId
                }
                // Responses to other requests are ignored, and the listener stays registered for
                // its own.
                if (event.requestId == id) {
                    WwsManager.removeListener(this)
                    if (cont.isActive) {
                        // Success needs no error and a status from 200 to 299: 204 succeeds, while
                        // 304 or any status with an error set throws.
                        if (event.error == null && event.status in 200..299) {
                            cont.resume(event)
                        } else {
                            // Status 423 shows a toast in addition to the exception.
                            if (event.status == 423) {
                                ToastUtils.showText("正在同步多端历史会话记录，请稍后重试")
                            }
                            cont.resumeWithException(
                                WwsRemoteRequestException(
                                    "remote.response error: status=${event.status} error=${event.error}",
                                    status = event.status,
                                )
                            )
                        }
                    }
                }
            }
        }
        // The hook and the listener are in place before sending, so neither a timeout nor an
        // immediate reply can leave the listener behind or go unseen.
        cont.invokeOnCancellation { WwsManager.removeListener(listener) }
        WwsManager.addListener(listener)
        // The client returns the id it assigned to the request, and an empty body is sent as null.
        val sentId = WwsManager.wwsClient.sendRemoteHttpRequest(
            targetDeviceId = targetDeviceId,
            method = method,
            path = path,
            query = query,
            headers = headers,
            body = body.ifEmpty { null },
        )
        // Setting the id and draining the buffer under the same lock means each response is either
        // buffered before the drain or compared against the id directly, never lost in between.
        val pending = synchronized(lock) {
            requestId = sentId
            early.toList().also { early.clear() }
        }
        // Buffered responses are replayed outside the lock through the normal path, so a reply
        // that arrived before the id was known still resumes the call.
        pending.forEach { listener.onRemoteResponse(it) }
        AppLogger.i("WwsBusinessClient", "sendRemoteRequest: method=$method path=$path requestId=$sentId")
    }
}
