/*
 * Turns one conversation part, given as a JSON object, into a typed Part value. parsePart reads
 * id, messageID and type, then switches on the type string to a case-specific builder; "tool"
 * parts go to ToolRegistry. Any exception during building, or an unknown type, yields a CommonPart
 * that keeps the raw JSON. Private helpers turn nested arrays and objects into item lists,
 * skipping malformed entries instead of failing. The object holds no state, so calls need no
 * ordering.
 */
package app.conversation.parser

import com.baidu.dumate.conversation.model.domain.Part
import org.json.JSONArray
import org.json.JSONObject
import tool.render.ToolRegistry

object PartParser {

    /**
     * Returns the object itself, so callers using instance and direct calls reach the same
     * stateless parser.
     */
    val instance: PartParser get() = this
    /**
     * Orders follow-up items by ascending rank; sortedWith is stable, so items with equal rank
     * keep their array order.
     */
    private class FollowUpRankComparator : Comparator<Part.FollowUpItem> {
        override fun compare(left: Part.FollowUpItem, right: Part.FollowUpItem): Int {
            return compareValues(left.rank, right.rank)
        }
    }

    /**
     * 读取可空整数字段，显式 0 会被保留。
     * 字段缺失、为 null 或无法解析为整数时返回 null。
     */
    private fun JSONObject.optIntOrNull(key: String): Int? {
        if (!has(key) || isNull(key)) return null
        // Int.MIN_VALUE is the sentinel for an unparsable value. The only callers, in
        // parsePhotoMathPart, drop negatives anyway, so the sentinel never clashes with a value
        // that is kept.
        val value = optInt(key, Int.MIN_VALUE)
        return if (value == Int.MIN_VALUE) null else value
    }

    /**
     * 解析单个 Part
     * tool 类型交给 [ToolRegistry] 解析；解析失败或未知类型时返回 [Part.CommonPart]。
     */
    fun parsePart(partJson: JSONObject): Part {
        val id = partJson.optString("id")
        val messageID = partJson.optString("messageID")
        val type = partJson.optString("type")

        // Any exception thrown by a case builder, including ToolRegistry.parse, is caught here and
        // turned into a CommonPart, so one bad part never aborts parsing of a whole message.
        return runCatching {
            when (type) {
                "step-start" -> Part.StepStartPart(
                    id = id,
                    messageID = messageID
                )

                "step-finish" -> {
                    val reason = partJson.optString("reason")
                    Part.StepFinishPart(
                        id = id,
                        messageID = messageID,
                        reason = reason
                    )
                }

                "compaction" -> Part.CompactionPart(
                    id = id,
                    messageID = messageID,
                    auto = partJson.optBoolean("auto", false),
                    overflow = partJson.optBoolean("overflow", false)
                )

                "text" -> {
                    val timeObj = partJson.optJSONObject("time")
                    val timeRange = parseTimeRange(timeObj)
                    Part.TextPart(
                        id = id,
                        messageID = messageID,
                        text = partJson.optString("text"),
                        isSynthetic = partJson.optBoolean("synthetic", false),
                        isCompleted = timeRange?.end != null || partJson.optBoolean("isCompleted", false),
                        time = timeRange,
                        photoMath = parsePhotoMathPart(partJson.optJSONObject("metadata")?.optJSONObject("photoMath"))
                    )
                }

                "reasoning" -> {
                    val timeObj = partJson.optJSONObject("time")
                    // Reasoning time is handled apart from parseTimeRange: no range is built
                    // unless start > 0, and end is kept as sent, even 0 or negative. So {start: 0,
                    // end: 500} gives null here, where a text part would give 500..500.
                    val startTime = timeObj?.optLong("start", 0) ?: 0
                    val endTime = timeObj?.takeIf { it.has("end") && !it.isNull("end") }?.optLong("end")
                    Part.ReasoningPart(
                        id = id,
                        messageID = messageID,
                        text = partJson.optString("text"),
                        summary = JsonHelper.optStringOrNull(partJson, "summary")?.trim()?.takeIf { it.isNotEmpty() },
                        time = if (startTime > 0) {
                            Part.TimeRange(
                                start = startTime,
                                end = endTime
                            )
                        } else {
                            null
                        }
                    )
                }

                "tool" -> ToolRegistry.parse(id, messageID, partJson)

                "file" -> Part.FilePart(
                    id = id,
                    messageID = messageID,
                    mime = partJson.optString("mime"),
                    filename = partJson.optString("filename"),
                    url = partJson.optString("url"),
                    preview = partJson.optString("preview")
                )

                "images" -> Part.ImagesPart(
                    id = id,
                    messageID = messageID,
                    images = parseImageParts(partJson.optJSONArray("images"))
                )

                "videos" -> Part.VideosPart(
                    id = id,
                    messageID = messageID,
                    videos = parseVideoParts(partJson.optJSONArray("videos"))
                )

                "agent" -> {
                    val sourceObj = partJson.optJSONObject("source")
                    Part.AgentPart(
                        id = id,
                        messageID = messageID,
                        name = partJson.optString("name"),
                        source = parseAgentSource(sourceObj)
                    )
                }

                "async-subagent-tasks" -> Part.AsyncSubagentTasksPart(
                    id = id,
                    messageID = messageID,
                    tasks = parseAsyncSubagentTasks(partJson.optJSONArray("tasks"))
                )

                "card" -> parseCardPart(id, messageID, partJson)

                "status" -> {
                    val statusObj = partJson.optJSONObject("status")
                    Part.StatusPart(
                        id = id,
                        messageID = messageID,
                        phase = statusObj?.optString("phase") ?: "",
                        description = statusObj?.optString("description") ?: "",
                        visibility = JsonHelper.optStringOrNull(partJson, "visibility")
                    )
                }

                "sandbox-status" -> Part.SandboxStatusPart(
                    id = id,
                    messageID = messageID,
                    status = partJson.optString("status"),
                    message = partJson.optString("message")
                )

                "follow-up" -> parseFollowUpPart(id, messageID, partJson)

                "deep-think-guide" -> Part.DeepThinkGuidePart(
                    id = id,
                    messageID = messageID,
                    sessionID = partJson.optString("sessionID"),
                    visibility = JsonHelper.optStringOrNull(partJson, "visibility"),
                    text = partJson.optString("text"),
                    copyId = JsonHelper.optStringOrNull(partJson, "copyId")?.trim()?.takeIf { it.isNotEmpty() },
                    autoSendQuery = JsonHelper.optStringOrNull(partJson, "autoSendQuery")?.trim()?.takeIf { it.isNotEmpty() }
                )

                "quote" -> Part.QuotePart(
                    id = id,
                    messageID = messageID,
                    quotes = parseQuoteParts(partJson.optJSONArray("quotes")),
                    visibility = partJson.optString("visibility").ifBlank { "both" }
                )

                "file-export" -> Part.FileExportPart(
                    id = id,
                    messageID = messageID,
                    files = parseFileParts(partJson.optJSONArray("files"))
                )

                "file-import" -> Part.FileImportPart(
                    id = id,
                    messageID = messageID,
                    files = parseFileParts(partJson.optJSONArray("files"))
                )

                "mcp-app" -> Part.McpAppPart(
                    id = id,
                    messageID = messageID,
                    source = partJson.optString("source"),
                    name = partJson.optString("name"),
                    url = partJson.optString("url"),
                    editUrl = partJson.optString("editUrl"),
                    visibility = partJson.optString("visibility"),
                    createdAt = partJson.optJSONObject("time")?.optLong("created", 0) ?: 0
                )

                "html" -> Part.HtmlPart(
                    id = id,
                    messageID = messageID,
                    text = partJson.optString("text"),
                    status = partJson.optString("status"),
                    filename = partJson.optString("filename")
                )

                else -> Part.CommonPart(
                    id = id,
                    messageID = messageID,
                    type = type,
                    rawJson = partJson.toString()
                )
            }
        }.getOrElse {
            Part.CommonPart(
                id = id,
                messageID = messageID,
                type = type,
                rawJson = runCatching { partJson.toString() }.getOrDefault("")
            )
        }
    }

    private fun parseCardPart(
        id: String,
        messageID: String,
        partJson: JSONObject
    ): Part.CardPart {
        val payload = partJson.optJSONObject("payload")
        // Each card field is read from the part first and from the nested payload only if the
        // top-level value is absent, so top-level values win when both exist.
        val cardType = JsonHelper.optStringOrNull(partJson, "cardType")
            ?: payload?.let { JsonHelper.optStringOrNull(it, "cardType") }
        val status = JsonHelper.optStringOrNull(partJson, "status")
            ?: payload?.let { JsonHelper.optStringOrNull(it, "status") }
        val data = partJson.optJSONObject("data") ?: payload?.optJSONObject("data")
        val description = JsonHelper.optStringOrNull(partJson, "description")
            ?: payload?.let { JsonHelper.optStringOrNull(it, "description") }
        // Rate-limit data is built only for cardType "rate-limit" with a data object, and is
        // dropped again when its code is empty.
        val rateLimit = if (cardType == "rate-limit" && data != null) {
            Part.CardPart.RateLimitData(
                code = data.optString("code"),
                id = data.optString("id"),
                state = data.optString("state")
            ).takeIf { it.code.isNotEmpty() }
        } else {
            null
        }
        val visibility = JsonHelper.optStringOrNull(partJson, "visibility")
            ?: payload?.let { JsonHelper.optStringOrNull(it, "visibility") }
        val version = when {
            // Presence is checked explicitly because optInt returns 0 for a missing field; a
            // present but non-numeric version still becomes 0.
            partJson.has("version") && !partJson.isNull("version") -> partJson.optInt("version")
            payload?.has("version") == true && !payload.isNull("version") -> payload.optInt("version")
            else -> null
        }
        val guideToDesktopData = if (cardType == "guide-to-desktop" && data != null) {
            Part.CardPart.GuideToDesktopData(
                copyId = JsonHelper.optStringOrNull(data, "copyId"),
                guideType = JsonHelper.optStringOrNull(data, "guideType")
            )
        } else {
            null
        }
        return Part.CardPart(
            id = id,
            messageID = messageID,
            cardType = cardType.orEmpty(),
            status = status.orEmpty(),
            sandboxId = data?.let { JsonHelper.optStringOrNull(it, "sandboxId") },
            rateLimit = rateLimit,
            description = description,
            guideToDesktopData = guideToDesktopData,
            visibility = visibility,
            version = version,
            rawPayload = partJson.toString()
        )
    }


    private fun parseAsyncSubagentTasks(arr: JSONArray?): List<Part.SubagentTask> {
        // Non-object entries are skipped. sessionId falls back to the "sessionID" spelling, and an
        // empty errorMessage becomes null.
        if (arr == null || arr.length() == 0) return emptyList()
        return (0 until arr.length()).mapNotNull { index ->
            val obj = arr.optJSONObject(index) ?: return@mapNotNull null
            Part.SubagentTask(
                id = obj.optString("id"),
                title = obj.optString("title"),
                sessionId = obj.optString("sessionId").ifEmpty { obj.optString("sessionID") },
                status = obj.optString("status"),
                errorMessage = obj.optString("errorMessage").takeIf { it.isNotEmpty() }
            )
        }
    }

    /**
     * 解析 TimeRange。
     * - end 缺失 / null / 不大于 0：视为 null（未完成）
     * - start > 0：返回 start..end
     * - start 缺失或不大于 0 但 end 有效：start 取 end
     * - 其余情况返回 null
     */
    private fun parseTimeRange(timeObj: org.json.JSONObject?): Part.TimeRange? {
        if (timeObj == null) return null
        // Example: {start: 100, end: -5} gives end null (the end is not positive) and returns
        // TimeRange(100, null). {end: 200} gives TimeRange(200, 200). {} returns null.
        val start = timeObj.optLong("start", 0)
        val end = timeObj.takeIf { it.has("end") && !it.isNull("end") }
            ?.optLong("end")
            ?.takeIf { it > 0 }

        return when {
            start > 0 -> Part.TimeRange(start = start, end = end)
            end != null -> Part.TimeRange(start = end, end = end)
            else -> null
        }
    }

    private fun parseImageParts(arr: JSONArray?): List<Part.ImageItem> {
        if (arr == null || arr.length() == 0) return emptyList()
        return (0 until arr.length()).mapNotNull { index ->
            val obj = arr.optJSONObject(index) ?: return@mapNotNull null
            val url = obj.optString("url")
            val status = obj.optString("status")
            // An entry is kept if it has a url or a status. An item with only a status and no url
            // still appears in the list.
            if (url.isEmpty() && status.isEmpty()) return@mapNotNull null
            Part.ImageItem(
                url = url,
                alt = obj.optString("alt"),
                title = obj.optString("title"),
                thumbnail = obj.optString("thumbnail"),
                id = obj.optString("id"),
                status = status
            )
        }
    }

    /**
     * 解析 PhotoMath 元字段。
     *
     * 约定：
     * - index/total 来自 JSON number；字段缺失、非法、index 小于 0 或 total 不大于 0 时为 null
     * - status 映射到 [Part.PhotoMathStatus]，同时保留原始值
     */
    private fun parsePhotoMathPart(photoMath: org.json.JSONObject?): Part.PhotoMathMeta? {
        photoMath ?: return null
        // index must be >= 0 and total > 0, so index -1 or total 0 becomes null. The raw status
        // string is kept next to its mapped value, so the original text stays available whatever
        // Part.PhotoMathStatus.parse returns for it.
        val index = photoMath.optIntOrNull("index")
            ?.takeIf { it >= 0 }
        val total = photoMath.optIntOrNull("total")
            ?.takeIf { it > 0 }
        val rawStatus = photoMath.optString("status")
        val status = Part.PhotoMathStatus.parse(rawStatus)
        val error = JsonHelper.optStringOrNull(photoMath, "error")
        val errorCode = JsonHelper.optStringOrNull(photoMath, "errorCode")

        return Part.PhotoMathMeta(
            index = index,
            total = total,
            status = status,
            statusRaw = rawStatus,
            errorCode = errorCode,
            error = error
        )
    }

    private fun parseVideoParts(arr: JSONArray?): List<Part.VideoItem> {
        if (arr == null || arr.length() == 0) return emptyList()
        return (0 until arr.length()).mapNotNull { index ->
            val obj = arr.optJSONObject(index) ?: return@mapNotNull null
            val url = obj.optString("url")
            // Videos need a non-empty url. The hover image is read from the snake_case key
            // "hover_image".
            if (url.isEmpty()) return@mapNotNull null
            Part.VideoItem(
                url = url,
                alt = obj.optString("alt"),
                title = obj.optString("title"),
                hoverImage = obj.optString("hover_image")
            )
        }
    }

    /** 解析引用列表 */
    private fun parseQuoteParts(arr: JSONArray?): List<Part.QuoteItem> {
        if (arr == null || arr.length() == 0) return emptyList()
        return (0 until arr.length()).mapNotNull { index ->
            val obj = arr.optJSONObject(index) ?: return@mapNotNull null
            val text = obj.optString("text")
            // Quotes with empty text are dropped; the source references stay null when absent.
            if (text.isEmpty()) return@mapNotNull null
            Part.QuoteItem(
                text = text,
                sourceMessageID = JsonHelper.optStringOrNull(obj, "sourceMessageID"),
                sourcePartID = JsonHelper.optStringOrNull(obj, "sourcePartID"),
                sourceRole = JsonHelper.optStringOrNull(obj, "sourceRole")
            )
        }
    }


    private fun parseFollowUpPart(
        id: String,
        messageID: String,
        partJson: JSONObject
    ): Part.FollowUpPart {
        // Items are taken from the top-level array, or else from payload.items. When neither
        // exists the result is an empty list.
        val items = (partJson.optJSONArray("items")
            ?: partJson.optJSONObject("payload")?.optJSONArray("items"))
            ?.let { arr ->
                buildList {
                    for (index in 0 until arr.length()) {
                        val itemObj = arr.optJSONObject(index) ?: continue
                        // The query is trimmed before the empty check, so whitespace-only queries
                        // are skipped.
                        val query = itemObj.optString("query").trim()
                        if (query.isEmpty()) continue
                        // followUpType falls back to "type" when blank. Any value other than the
                        // two known ones skips the item through continue.
                        val followUpType = when (itemObj.optString("followUpType").ifBlank {
                            itemObj.optString("type")
                        }) {
                            "extend_conversation" -> Part.FollowUpType.EXTEND_CONVERSATION
                            "drive_action" -> Part.FollowUpType.DRIVE_ACTION
                            else -> continue
                        }
                        // A missing, null or non-numeric rank defaults to the entry's position in
                        // the raw array, which counts skipped entries too.
                        val rank = itemObj.takeIf { it.has("rank") && !it.isNull("rank") }
                            ?.optInt("rank", index)
                            ?: index
                        add(
                            Part.FollowUpItem(
                                id = itemObj.optString("id").takeIf { it.isNotBlank() },
                                query = query,
                                followUpType = followUpType,
                                rank = rank
                            )
                        )
                    }
                }
                    .sortedWith(FollowUpRankComparator())
                    .take(3)
            }
            ?: emptyList()

        return Part.FollowUpPart(
            id = id,
            messageID = messageID,
            sessionID = partJson.optString("sessionID"),
            visibility = partJson.optString("visibility").takeIf { it.isNotBlank() },
            items = items
        )
    }

    private fun parseFileParts(arr: JSONArray?): List<Part.FileItem> {
        if (arr == null || arr.length() == 0) return emptyList()
        // Only non-object entries are skipped. File entries with empty fields are kept with empty
        // strings.
        return (0 until arr.length()).mapNotNull { i ->
            val obj = arr.optJSONObject(i) ?: return@mapNotNull null
            Part.FileItem(
                filename = obj.optString("filename"),
                path = obj.optString("path"),
                suffix = obj.optString("suffix")
            )
        }
    }

    private fun parseAgentSource(sourceObj: org.json.JSONObject?): Part.SourceText? {
        sourceObj ?: return null
        return Part.SourceText(
            value = sourceObj.optString("value"),
            start = sourceObj.optInt("start", 0),
            end = sourceObj.optInt("end", 0)
        )
    }
}
