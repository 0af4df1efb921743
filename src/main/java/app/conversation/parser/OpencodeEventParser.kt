/*
 * Converts one raw JSON event string into a typed OpencodeEvent. parseEvent parses the text, reads
 * "type" and the "properties" object, and looks the type up in handlersByType. Only the properties
 * object is passed to the matching handler. An unparseable string yields null, while a missing
 * properties object, an unmapped type or a null handler result yields OpencodeEvent.Unknown
 * carrying the type. Handlers read keys through org.json opt accessors and the private extensions
 * at the bottom, which turn absent, JSON-null or empty values into Kotlin null, and several return
 * Unknown when a required id is missing.
 */
package app.conversation.parser

import androidx.compose.runtime.internal.StabilityInferred
import com.baidu.dumate.conversation.model.domain.MessageInfo
import com.baidu.dumate.conversation.model.domain.OpencodeEvent
import com.baidu.dumate.conversation.model.domain.Part
import com.baidu.dumate.conversation.model.domain.Role
import com.baidu.dumate.conversation.question.domain.QuestionTiming
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Stateless singleton: parseEvent is the only public entry point, and every handler is a private
 * function reached through handlersByType.
 */
@StabilityInferred(parameters = 0)
object OpencodeEventParser {
    
    /**
     * Returns null only when rawJson is not a JSON object; any well-formed object yields an event.
     * Example: {"type":"foo","properties":{}} gives Unknown("foo") because no handler is mapped,
     * and {"type":"session.idle"} with no properties gives Unknown("session.idle") without calling
     * the handler.
     */
    fun parseEvent(rawJson: String): OpencodeEvent? {
        val eventJson = try {
            JSONObject(rawJson)
        } catch (e: JSONException) {
            // Null marks malformed input, so callers can tell it apart from an unrecognized but
            // valid event, which becomes Unknown.
            return null
        }
        // A missing "type" becomes the empty string, so such an event ends up as Unknown("").
        val type = eventJson.optString("type", "")
        val properties = eventJson.optJSONObject("properties") ?: return OpencodeEvent.Unknown(type)
        
        // 先尝试 handlersByType，再 fallback Unknown
        val handler = handlersByType[type]
        // A null result from a handler falls through to the same Unknown that an unmapped type
        // gets.
        handler?.let { h ->
            h(properties)?.let { return it }
        }
        
        // fallback Unknown
        return OpencodeEvent.Unknown(type)
    }
    
    /**
     * Requires an "info" object. A missing id becomes "" through optString, while title and
     * autoModelLevel become null when absent or empty. The timestamps are null when either "time"
     * or the key itself is missing.
     */
    private fun parseSessionUpdated(json: JSONObject): OpencodeEvent {
        val info = json.optJSONObject("info") ?: return OpencodeEvent.Unknown("session.updated")
        val timeObj = info.optJSONObject("time")
        return OpencodeEvent.SessionUpdated(
            sessionID = info.optString("id"),
            title = info.optStringForRuntimeField("title"),
            createdAt = timeObj?.optLongOrNull("created"),
            updatedAt = timeObj?.optLongOrNull("updated"),
            autoModelLevel = info.optStringForRuntimeField("autoModelLevel")
        )
    }
    
    /**
     * Requires an "info" object; the message id comes from info.id and the trace id from
     * info.requestID, both "" when absent.
     */
    private fun parseMessageUpdated(json: JSONObject): OpencodeEvent {
        val info = json.optJSONObject("info") ?: return OpencodeEvent.Unknown("message.updated")
        
        val timeObj = info.optJSONObject("time")
        // createdAt falls back to 0, but completedAt maps zero, negative or missing values to
        // null. Example: "completed":5 gives 5, while "completed":0 or no time object gives null.
        // cost_token defaults to 0.
        return OpencodeEvent.MessageUpdated(
            sessionID = info.optString("sessionID"),
            messageID = info.optString("id"),
            role = Role.fromRaw(info.optString("role")),
            createdAt = timeObj?.optLong("created", 0) ?: 0,
            completedAt = timeObj?.optLong("completed", 0).takeIf { (it ?: 0) > 0 },
            error = MessageInfo.ErrorFactory.fromJson(info.optJSONObject("error")),
            costToken = info.optLong("cost_token", 0),
            traceId = info.optString("requestID"),
            finish = info.optStringForRuntimeField("finish"),
            mode = info.optStringForRuntimeField("mode"),
            agent = info.optStringForRuntimeField("agent")
        )
    }
    
    /**
     * Requires a "part" object. The part's own sessionID wins, and the properties-level sessionID
     * is used only when the part's is missing or empty. partJson keeps the whole part object for
     * consumers that need its other fields.
     */
    private fun parseMessagePartUpdated(json: JSONObject): OpencodeEvent {
        val part = json.optJSONObject("part") ?: return OpencodeEvent.Unknown("message.part.updated")
        
        return OpencodeEvent.MessagePartUpdated(
            sessionID = part.optString("sessionID").ifEmpty { json.optString("sessionID") },
            messageID = part.optString("messageID"),
            partID = part.optString("id"),
            type = part.optString("type"),
            text = part.optStringForRuntimeField("text"),
            partJson = part
        )
    }
    
    /**
     * Extra metadata is read only on boundary tokens. timing, modelType and gdID are read on
     * first-response or first-text tokens; route and aiAssistantRequestID are also read on the
     * last response token. On ordinary mid-stream deltas these stay null even when the keys are
     * present. requestID becomes null when empty.
     */
    private fun parseMessagePartDelta(json: JSONObject): OpencodeEvent {
        val isFirstResponseToken = json.optBoolean("isFirstResponseToken", false)
        val isFirstTextToken = json.optBoolean("isFirstTextToken", false)
        val isLastResponseToken = json.optBoolean("isLastResponseToken", false)
        // parseTimings itself returns null for a missing or empty timing object, so even a first
        // token can carry null timing.
        val timing = if (isFirstResponseToken || isFirstTextToken) {
            parseTimings(json.optJSONObject("timing"))
        } else {
            null
        }
        val route = if (isFirstResponseToken || isFirstTextToken || isLastResponseToken) {
            json.optStringForRuntimeField("route")
        } else {
            null
        }
        val aiAssistantRequestId = if (isFirstResponseToken || isFirstTextToken || isLastResponseToken) {
            json.optStringForRuntimeField("aiAssistantRequestID")
        } else {
            null
        }
        val modelType = if (isFirstResponseToken || isFirstTextToken) {
            json.optStringForRuntimeField("modelType")
        } else {
            null
        }
        val gdId = if (isFirstResponseToken || isFirstTextToken) {
            json.optStringForRuntimeField("gdID")
        } else {
            null
        }
        return OpencodeEvent.MessagePartDelta(
            sessionID = json.optString("sessionID"),
            messageID = json.optString("messageID"),
            partID = json.optString("partID"),
            field = json.optString("field"),
            delta = json.optString("delta"),
            isFirstResponseToken = isFirstResponseToken,
            isFirstTextToken = isFirstTextToken,
            isLastResponseToken = isLastResponseToken,
            requestID = json.optString("requestID").takeIf { it.isNotEmpty() },
            timing = timing,
            route = route,
            aiAssistantRequestID = aiAssistantRequestId,
            modelType = modelType,
            gdId = gdId
        )
    }
    
    /**
     * Fields may sit at the top level of the properties or under "info", and the top level is
     * checked first. Without an id in either place the event becomes Unknown("question.asked").
     * The title prefers the first parsed question's text and otherwise uses a top-level or info
     * title.
     */
    private fun parseQuestionAsked(json: JSONObject): OpencodeEvent {
        val info = json.optJSONObject("info")
        // question.asked 的 messageID / callID 可能放在 tool 里
        val toolObj = json.optJSONObject("tool") ?: info?.optJSONObject("tool")
        
        // 尝试从 json.id 或 info.id 获取
        val id = json.optString("id")
            .ifEmpty { info?.optString("id") ?: "" }
        if (id.isEmpty()) return OpencodeEvent.Unknown("question.asked")
        
        // 尝试从 json 或 info 获取 questions
        val questionsArray = json.optJSONArray("questions") ?: info?.optJSONArray("questions")
        
        // A missing questions array yields an empty list, which leaves options empty and questions
        // null in the result.
        val questionsList = parseQuestions(questionsArray)
        
        // title 兼容新旧格式：新格式从 questions[0].question 取，旧格式从 top-level title 取
        val title = questionsList.firstOrNull()?.question
            ?: json.optStringForRuntimeField("title")
            ?: info?.optStringForRuntimeField("title")
        
        // 每个问题的选项 label
        val questions: List<List<String>> = questionsList.map { it.options.map { opt -> opt.label } }
        
        // QuestionAsked.questionItems 携带完整 schema
        val questionItems: List<Part.QuestionItem>? = if (questionsList.isNotEmpty()) questionsList else null
        
        // 多候选字段提取
        fun firstNonEmpty(vararg candidates: String?): String? = candidates.firstOrNull { !it.isNullOrEmpty() }
        // Takes the first non-empty of six candidates in this order: top-level message_id,
        // top-level messageID, info message_id, info messageID, tool messageID, tool message_id.
        // The result is "" when none is set.
        val messageId = firstNonEmpty(
            json.optString("message_id").takeIf { it.isNotEmpty() },
            json.optString("messageID").takeIf { it.isNotEmpty() },
            info?.optString("message_id")?.takeIf { it.isNotEmpty() },
            info?.optString("messageID")?.takeIf { it.isNotEmpty() },
            toolObj?.optString("messageID")?.takeIf { it.isNotEmpty() },
            toolObj?.optString("message_id")?.takeIf { it.isNotEmpty() }
        ) ?: ""
        // Same candidate search as messageId, applied to call_id and callID; the result is "" when
        // none is present.
        val callId = firstNonEmpty(
            json.optString("call_id").takeIf { it.isNotEmpty() },
            json.optString("callID").takeIf { it.isNotEmpty() },
            info?.optString("call_id")?.takeIf { it.isNotEmpty() },
            info?.optString("callID")?.takeIf { it.isNotEmpty() },
            toolObj?.optString("callID")?.takeIf { it.isNotEmpty() },
            toolObj?.optString("call_id")?.takeIf { it.isNotEmpty() }
        ) ?: ""
        // Top-level skillName wins; the info value is used only when the top level lacks it, and
        // "" results when both lack it.
        val skillName = json.optString("skillName")
            .ifEmpty { info?.optString("skillName") ?: "" }

        // Null unless a deadlineAt exists at the top level or under info.
        val timing = parseQuestionTiming(id, json, info)
        
        // rawJson keeps the full properties object next to the extracted fields.
        return OpencodeEvent.QuestionAsked(
            sessionID = json.optString("sessionID"),
            requestID = id,
            title = title,
            options = questions,
            questions = questionItems,
            messageID = messageId,
            callID = callId,
            skillName = skillName,
            timing = timing,
            rawJson = json
        )
    }

    /**
     * requestID is preferred over id; when both are empty the event becomes
     * Unknown("question.deadline.updated"). Numeric fields are null when absent rather than
     * defaulted, unlike in parseQuestionTiming.
     */
    private fun parseQuestionDeadlineUpdated(json: JSONObject): OpencodeEvent {
        val id = json.optString("requestID").ifEmpty { json.optString("id") }
        if (id.isEmpty()) return OpencodeEvent.Unknown("question.deadline.updated")
        return OpencodeEvent.QuestionDeadlineUpdated(
            sessionID = json.optString("sessionID"),
            requestID = id,
            currentIndex = json.optIntOrNull("currentIndex"),
            deadlineAt = json.optLongOrNull("deadlineAt"),
            serverNow = json.optLongOrNull("serverNow"),
            rev = json.optIntOrNull("rev"),
            answers = parseAnswers(json.optJSONArray("answers")),
            text = json.optStringForRuntimeField("text"),
            fromDeviceId = json.optStringForRuntimeField("fromDeviceId")
        )
    }

    /**
     * Turns an array of per-question selections into lists of strings. Null input gives null,
     * which stays distinct from an empty list. A non-array entry becomes an empty list, so indices
     * stay aligned with the questions. Empty strings are dropped. Example: [["A",""],"x"] gives
     * [["A"],[]].
     */
    private fun parseAnswers(array: JSONArray?): List<List<String>>? {
        if (array == null) return null
        return (0 until array.length()).map { index ->
            val selected = array.optJSONArray(index)
            (0 until (selected?.length() ?: 0)).mapNotNull { optionIndex ->
                selected?.optString(optionIndex)?.takeIf { it.isNotEmpty() }
            }
        }
    }

    /**
     * Every value is looked up in the properties first and then in info. Without deadlineAt there
     * is no timing at all. The clock offset is computed against System.currentTimeMillis() at
     * parse time. Defaults apply when a value is absent: currentIndex 0, timeoutMs 120000,
     * countdownMs 30000, and draft rev 0.
     */
    private fun parseQuestionTiming(id: String, json: JSONObject, info: JSONObject?): QuestionTiming? {
        val deadlineAt = json.optLongOrNull("deadlineAt") ?: info?.optLongOrNull("deadlineAt") ?: return null
        val serverNow = json.optLongOrNull("serverNow") ?: info?.optLongOrNull("serverNow")
        val draft = json.optJSONObject("draft") ?: info?.optJSONObject("draft")
        val currentIndex = json.optIntOrNull("currentIndex") ?: info?.optIntOrNull("currentIndex") ?: 0
        return QuestionTiming(
            requestId = id,
            currentIndex = currentIndex,
            deadlineAt = deadlineAt,
            clockOffset = QuestionTiming.deltaFrom(serverNow, System.currentTimeMillis()),
            timeoutMs = json.optLongOrNull("timeoutMs") ?: info?.optLongOrNull("timeoutMs") ?: 120_000L,
            countdownMs = json.optLongOrNull("countdownMs") ?: info?.optLongOrNull("countdownMs") ?: 30_000L,
            rev = draft?.optIntOrNull("rev") ?: 0,
            draftAnswers = parseAnswers(draft?.optJSONArray("answers")),
            draftText = draft?.optStringForRuntimeField("text")
        )
    }

    /**
     * Builds QuestionItem entries from a questions array, skipping non-object entries. A question
     * without an options array gets an empty options list. "multiple" defaults to false and
     * "custom" defaults to true.
     */
    private fun parseQuestions(array: JSONArray?): List<Part.QuestionItem> {
        if (array == null) return emptyList()
        val result = mutableListOf<Part.QuestionItem>()
        for (i in 0 until array.length()) {
            val qObj = array.optJSONObject(i) ?: continue
            val optionsArray = qObj.optJSONArray("options")
            val options = mutableListOf<Part.QuestionOption>()
            if (optionsArray != null) {
                for (j in 0 until optionsArray.length()) {
                    val optObj = optionsArray.optJSONObject(j) ?: continue
                    // An option without a non-empty label is dropped entirely. Example:
                    // [{"label":""},{"label":"Yes"}] keeps only "Yes".
                    val label = optObj.optString("label").takeIf { it.isNotEmpty() } ?: continue
                    options.add(
                        Part.QuestionOption(
                            label = label,
                            description = optObj.optString("description")
                        )
                    )
                }
            }
            result.add(
                Part.QuestionItem(
                    header = qObj.optString("header"),
                    question = qObj.optString("question"),
                    isMultiple = qObj.optBoolean("multiple", false),
                    options = options,
                    isCustom = qObj.optBoolean("custom", true)
                )
            )
        }
        return result
    }

    private fun parseTodoUpdated(json: JSONObject): OpencodeEvent {
        return OpencodeEvent.TodoUpdated(
            sessionID = json.optString("sessionID"),
            rawJson = json
        )
    }

    /**
     * 权限事件解析
     * 
     * 事件类型：
     * - permission.asked: 权限请求
     * - permission.updated: 权限更新
     */
    private fun parsePermissionUpdated(json: JSONObject): OpencodeEvent {
        // Permission data may be nested under "info" or sent flat. Falling back to the properties
        // object itself lets the same reads below work for both shapes.
        val info = json.optJSONObject("info") ?: json
        
        // display 字段用于展示
        val displayObj = info.optJSONObject("display")
        // Display is null when no "display" object exists. Its resolvedPaths is separate from the
        // metadata resolvedPaths passed to PermissionUpdated.
        val display = displayObj?.let {
            OpencodeEvent.PermissionDisplay(
                title = it.optStringForRuntimeField("title"),
                description = it.optStringForRuntimeField("description"),
                reason = it.optStringForRuntimeField("reason"),
                riskLevel = it.optStringForRuntimeField("riskLevel"),
                riskLabel = it.optStringForRuntimeField("riskLabel"),
                resolvedPaths = it.optJSONArray("resolvedPaths")?.let { a -> parseStringList(a) }
            )
        }
        
        // metadata 字段提供 cwd / resolvedPaths
        val metadata = info.optJSONObject("metadata")
        
        // 优先从 json.sessionID，其次 info.sessionID
        val sessionId = json.optString("sessionID").ifEmpty { info.optString("sessionID") }
        
        // 拿不到任何 id 返回 Unknown
        val id = info.optString("id").ifEmpty { json.optString("id") }
        // This label reads "permission.asked" even for permission.updated events, because both
        // types share this handler.
        if (id.isEmpty()) return OpencodeEvent.Unknown("permission.asked")
        
        // The title prefers display.title and uses info.title only when the display title is null
        // or absent.
        return OpencodeEvent.PermissionUpdated(
            sessionID = sessionId,
            requestID = id,
            title = display?.title ?: info.optStringForRuntimeField("title"),
            permissions = parsePermissionList(info.optJSONArray("permissions")),
            permissionType = info.optStringForRuntimeField("permission"),
            patterns = info.optJSONArray("patterns")?.let { parseStringList(it) },
            always = info.optJSONArray("always")?.let { parseStringList(it) },
            cwd = metadata?.optStringForRuntimeField("cwd"),
            resolvedPaths = metadata?.optJSONArray("resolvedPaths")?.let { parseStringList(it) },
            display = display,
            rawJson = json
        )
    }
    
    /**
     * Returns null both for a missing array and for one that contains no object entries. name and
     * description are null when empty.
     */
    private fun parsePermissionList(array: JSONArray?): List<OpencodeEvent.PermissionItem>? {
        if (array == null) return null
        val result = mutableListOf<OpencodeEvent.PermissionItem>()
        for (i in 0 until array.length()) {
            val obj = array.optJSONObject(i) ?: continue
            result.add(OpencodeEvent.PermissionItem(
                name = obj.optStringForRuntimeField("name"),
                description = obj.optStringForRuntimeField("description")
            ))
        }
        return result.ifEmpty { null }
    }
    
    /**
     * Empty entries are dropped, and an all-empty array returns null, so callers see null for
     * missing and empty lists alike.
     */
    private fun parseStringList(array: JSONArray): List<String>? {
        val result = mutableListOf<String>()
        for (i in 0 until array.length()) {
            val item = array.optString(i, "")
            if (item.isNotEmpty()) result.add(item)
        }
        return result.ifEmpty { null }
    }

    /**
     * Maps each event type string to its handler, and any type missing from this map becomes
     * Unknown. question.replied and question.rejected share the refresh handler, as do
     * permission.asked and permission.updated.
     */
    private val handlersByType: Map<String, (JSONObject) -> OpencodeEvent?> = mapOf(
        "session.updated" to ::parseSessionUpdated,
        "session.deleted" to ::parseSessionDeleted,
        "session.idle" to ::parseSessionIdle,
        "session.preparing" to ::parseSessionPreparing,
        "session.status" to ::parseSessionStatus,
        "session.error" to ::parseSessionError,
        "message.updated" to ::parseMessageUpdated,
        "message.part.updated" to ::parseMessagePartUpdated,
        "message.part.delta" to ::parseMessagePartDelta,
        "question.asked" to ::parseQuestionAsked,
        "question.deadline.updated" to ::parseQuestionDeadlineUpdated,
        "question.replied" to ::parseQuestionRefresh,
        "question.rejected" to ::parseQuestionRefresh,
        "permission.replied" to ::parsePermissionRefresh,
        "permission.updated" to ::parsePermissionUpdated,
        "permission.asked" to ::parsePermissionUpdated,
        "todo.updated" to ::parseTodoUpdated,
        "browser_sandbox.replied" to ::parseBrowserSandboxReplied
    )

    /**
     * The session id comes from info.id; without it the event is Unknown("session.deleted").
     */
    private fun parseSessionDeleted(json: JSONObject): OpencodeEvent {
        val sessionId = json.optJSONObject("info")?.optString("id").orEmpty()
        return if (sessionId.isEmpty()) OpencodeEvent.Unknown("session.deleted") else OpencodeEvent.SessionDeleted(sessionId)
    }

    private fun parseSessionPreparing(json: JSONObject) = OpencodeEvent.SessionPreparing(json.optString("sessionID"))

    /**
     * Collapses several status.type values into three events. Example: {"status":{"type":"busy"}}
     * gives SessionRunning, "failed" gives SessionIdle, and any unlisted value such as "retry"
     * gives Unknown("session.status").
     */
    private fun parseSessionStatus(json: JSONObject): OpencodeEvent {
        val sessionId = json.optString("sessionID")
        return when (json.optJSONObject("status")?.optString("type").orEmpty()) {
            "preparing" -> OpencodeEvent.SessionPreparing(sessionId)
            "busy", "running" -> OpencodeEvent.SessionRunning(sessionId)
            "idle", "completed", "failed", "cancelled" -> OpencodeEvent.SessionIdle(sessionId)
            else -> OpencodeEvent.Unknown("session.status")
        }
    }

    /**
     * The message prefers whatever ErrorFactory builds from the "error" object and uses the plain
     * "message" string only when that result is null. errorName is read from error.name.
     */
    private fun parseSessionError(json: JSONObject): OpencodeEvent {
        return OpencodeEvent.SessionError(
            sessionID = json.optString("sessionID"),
            message = MessageInfo.ErrorFactory.fromJson(json.optJSONObject("error"))
                ?: json.optStringForRuntimeField("message"),
            errorName = json.optJSONObject("error")?.optStringForRuntimeField("name")
        )
    }

    /**
     * Carries only the session id.
     */
    private fun parseQuestionRefresh(json: JSONObject) = OpencodeEvent.QuestionRefresh(json.optString("sessionID"))

    private fun parsePermissionRefresh(json: JSONObject) = OpencodeEvent.PermissionRefresh(json.optString("sessionID"))

    /**
     * sandboxId prefers the top-level value and otherwise uses part.data.sandboxId.
     */
    private fun parseBrowserSandboxReplied(json: JSONObject): OpencodeEvent {
        val partData = json.optJSONObject("part")?.optJSONObject("data")
        return OpencodeEvent.BrowserSandboxReplied(
            sessionID = json.optString("sessionID"),
            vncUrl = json.optStringForRuntimeField("vncUrl"),
            accessToken = json.optStringForRuntimeField("accessToken"),
            sandboxId = json.optStringForRuntimeField("sandboxId")
                ?: partData?.optStringForRuntimeField("sandboxId"),
            requestID = json.optStringForRuntimeField("requestID")
        )
    }

    /**
     * Carries only the session id; parseSessionStatus can also produce this event.
     */
    private fun parseSessionIdle(json: JSONObject) = OpencodeEvent.SessionIdle(json.optString("sessionID"))

    /**
     * Keeps numeric values and numeric strings, keyed by name in the order keys() yields them.
     * Fractional numbers are truncated. Example: {"a":12.7,"b":"30","c":"x"} gives {a=12, b=30}.
     * The result is null when nothing survives.
     */
    private fun parseTimings(json: JSONObject?): Map<String, Long>? {
        if (json == null || json.length() == 0) return null
        return LinkedHashMap<String, Long>(json.length()).apply {
            json.keys().forEach { key ->
                val value = json.opt(key)
                val longValue = when (value) {
                    is Number -> value.toLong()
                    is String -> value.toLongOrNull()
                    else -> null
                }
                if (longValue != null) put(key, longValue)
            }
        }.takeIf { it.isNotEmpty() }
    }

    /**
     * Returns null for a missing key, a JSON null or an empty string, so callers can chain
     * fallbacks with the elvis operator.
     */
    private fun JSONObject.optStringForRuntimeField(key: String): String? =
        if (!has(key) || isNull(key)) null else optString(key).takeIf { it.isNotEmpty() }

    /**
     * Numbers are truncated to Long, and other values are parsed from their string form. Example:
     * "42" gives 42, while "4.2" or true gives null.
     */
    private fun JSONObject.optLongOrNull(key: String): Long? =
        if (!has(key) || isNull(key)) null else opt(key).let { (it as? Number)?.toLong() ?: it.toString().toLongOrNull() }

    /**
     * Converts via Long.toInt, so values outside the Int range wrap instead of failing.
     */
    private fun JSONObject.optIntOrNull(key: String): Int? = optLongOrNull(key)?.toInt()
}
