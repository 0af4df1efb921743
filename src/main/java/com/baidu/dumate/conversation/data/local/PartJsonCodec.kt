/*
 * Converts conversation `Part` objects to org.json structures and JSON text, and turns stored JSON
 * text back into parts through `PartParser`. `partsToJson` sends each part through `partToJson`,
 * which picks the output shape by part subtype. Tool parts go on to `toolPartToJson`, which nests
 * per-tool `input`, `metadata` and `output` inside a `state` object, and file lists reuse
 * `fileRefsToJson`. Optional values are usually left out instead of written as defaults. The codec
 * holds no mutable state, so its functions can be called in any order.
 */
package com.baidu.dumate.conversation.data.local

import com.baidu.dumate.conversation.model.domain.Part
import org.json.JSONArray
import org.json.JSONObject
import app.conversation.parser.PartParser

/**
 * A singleton with no fields besides the self-reference below, so concurrent callers share nothing
 * but the functions.
 */
object PartJsonCodec {

    /**
     * Returns the object itself, so `PartJsonCodec.instance` and `PartJsonCodec` refer to the same
     * singleton.
     */
    val instance: PartJsonCodec get() = this

    /**
     * Keeps the input order, one array element per part, and an empty list gives the text `[]`.
     */
    fun partsToJson(parts: List<Part>): String {
        val arr = JSONArray()
        parts.forEach { part ->
            arr.put(partToJson(part))
        }
        return arr.toString()
    }

    /**
     * Whitespace-only or empty input returns an empty list before any parsing. A top-level value
     * that is not a JSON array makes the `JSONArray` constructor throw, and that exception is not
     * caught here. Bad entries inside a valid array are dropped one by one, so `[validPart, 5,
     * {}]` yields at most one part, provided `{}` fails or returns null in `PartParser`.
     */
    fun parseParts(json: String): List<Part> {
        if (json.isBlank()) return emptyList()
        val arr = JSONArray(json)
        // Capacity is sized to the entry count, but the result can be shorter because skipped
        // entries leave no gap.
        val parts = ArrayList<Part>(arr.length())
        for (i in 0 until arr.length()) {
            // Entries that are not objects or fail to parse are skipped
            val part = runCatching { PartParser.parsePart(arr.getJSONObject(i)) }.getOrNull()
            // Drops a null result from the parser as well as a caught exception, since `getOrNull`
            // maps both to null.
            if (part != null) {
                parts.add(part)
            }
        }
        return parts
    }

    /**
     * Each branch writes `id`, `messageID` and a `type` string, and `PartParser` presumably
     * switches on that type when reading back. The exception is a `CommonPart` whose raw JSON
     * parses, which is written unchanged.
     */
    fun partToJson(part: Part): JSONObject {
        return when (part) {
            is Part.TextPart -> JSONObject().apply {
                put("id", part.id)
                put("messageID", part.messageId)
                put("type", "text")
                put("text", part.text)
                // Written only when true, so a non-synthetic part and an older record without the
                // key look the same.
                if (part.isSynthetic) {
                    put("synthetic", true)
                }
                // `start` is always written, and `end` only once known, so start 100 with no end
                // gives `{"start":100}`.
                part.time?.let { time ->
                    put("time", JSONObject().apply {
                        put("start", time.start)
                        time.end?.let { put("end", it) }
                    })
                }
                // Like `synthetic`, this flag appears only when true.
                if (part.isCompleted) put("isCompleted", true)
                // Nested two levels as `metadata.photoMath`, and each null member is left out. An
                // empty `statusRaw` is treated the same as a missing one.
                part.photoMath?.let { pm ->
                    put("metadata", JSONObject().apply {
                        put("photoMath", JSONObject().apply {
                            pm.index?.let { put("index", it) }
                            pm.total?.let { put("total", it) }
                            if (pm.statusRaw.isNotEmpty()) put("status", pm.statusRaw)
                            pm.errorCode?.let { put("errorCode", it) }
                            pm.error?.let { put("error", it) }
                        })
                    })
                }
            }
            is Part.ReasoningPart -> JSONObject().apply {
                put("id", part.id)
                put("messageID", part.messageId)
                put("type", "reasoning")
                put("text", part.text)
                part.summary?.let { put("summary", it) }
                part.time?.let { time ->
                    put("time", JSONObject().apply {
                        put("start", time.start)
                        time.end?.let { put("end", it) }
                    })
                }
            }
            is Part.FollowUpPart -> JSONObject().apply {
                put("id", part.id)
                put("messageID", part.messageId)
                put("sessionID", part.sessionID)
                put("type", "follow-up")
                part.visibility?.let { put("visibility", it) }
                // Items are written in list order. An item's `id` is omitted when null, while
                // `query` and `rank` are always present.
                put("items", JSONArray().apply {
                    part.items.forEach { item ->
                        put(JSONObject().apply {
                            item.id?.let { put("id", it) }
                            put("query", item.query)
                            // This `when` is used as a value, so it must cover every
                            // `FollowUpType` constant. Adding a constant will not compile until a
                            // string is chosen for it here.
                            put("followUpType", when (item.followUpType) {
                                Part.FollowUpType.EXTEND_CONVERSATION -> "extend_conversation"
                                Part.FollowUpType.DRIVE_ACTION -> "drive_action"
                            })
                            put("rank", item.rank)
                        })
                    }
                })
            }
            is Part.DeepThinkGuidePart -> JSONObject().apply {
                put("id", part.id)
                put("messageID", part.messageId)
                put("sessionID", part.sessionID)
                put("type", "deep-think-guide")
                part.visibility?.let { put("visibility", it) }
                put("text", part.text)
                part.copyId?.let { put("copyId", it) }
                // `copyId` and `autoSendQuery` are optional and left out when null.
                part.autoSendQuery?.let { put("autoSendQuery", it) }
            }
            is Part.ToolPart -> toolPartToJson(part)
            is Part.AgentPart -> JSONObject().apply {
                put("id", part.id)
                put("messageID", part.messageId)
                put("type", "agent")
                put("name", part.name)
                // The source is optional. When present, it carries its text value and its `start`
                // and `end` positions together.
                part.source?.let { src ->
                    put("source", JSONObject().apply {
                        put("value", src.value)
                        put("start", src.start)
                        put("end", src.end)
                    })
                }
            }
            is Part.FilePart -> JSONObject().apply {
                put("id", part.id)
                put("messageID", part.messageId)
                put("type", "file")
                put("mime", part.mime)
                put("filename", part.filename)
                put("url", part.url)
                put("preview", part.preview)
            }
            is Part.QuotePart -> JSONObject().apply {
                put("id", part.id)
                put("messageID", part.messageId)
                put("type", "quote")
                put("visibility", part.visibility)
                put("quotes", JSONArray().apply {
                    part.quotes.forEach { quote ->
                        put(JSONObject().apply {
                            put("text", quote.text)
                            quote.sourceMessageId?.let { put("sourceMessageID", it) }
                            quote.sourcePartId?.let { put("sourcePartID", it) }
                            quote.sourceRole?.let { put("sourceRole", it) }
                        })
                    }
                })
            }
            is Part.FileExportPart -> JSONObject().apply {
                put("id", part.id)
                put("messageID", part.messageId)
                put("type", "file-export")
                // File-export and file-import parts share the same file-list shape and differ only
                // in `type`.
                put("files", fileRefsToJson(part.files))
            }
            is Part.FileImportPart -> JSONObject().apply {
                put("id", part.id)
                put("messageID", part.messageId)
                put("type", "file-import")
                put("files", fileRefsToJson(part.files))
            }
            is Part.CompactionPart -> JSONObject().apply {
                put("id", part.id)
                put("messageID", part.messageId)
                put("type", "compaction")
                put("auto", part.auto)
                put("overflow", part.overflow)
            }
            is Part.AsyncSubagentTasksPart -> JSONObject().apply {
                put("id", part.id)
                put("messageID", part.messageId)
                put("type", "async-subagent-tasks")
                put("tasks", JSONArray().apply {
                    part.tasks.forEach { task ->
                        put(JSONObject().apply {
                            put("id", task.id)
                            put("title", task.title)
                            put("sessionId", task.sessionId)
                            put("status", task.status)
                            task.errorMessage?.let { put("errorMessage", it) }
                        })
                    }
                })
            }
            is Part.HtmlPart -> JSONObject().apply {
                put("id", part.id)
                put("messageID", part.messageId)
                put("type", "html")
                put("text", part.text)
                put("status", part.status)
                put("filename", part.filename)
            }
            is Part.McpAppPart -> JSONObject().apply {
                put("id", part.id)
                put("messageID", part.messageId)
                put("type", "mcp-app")
                put("source", part.source)
                put("name", part.name)
                put("url", part.url)
                put("editUrl", part.editUrl)
                put("visibility", part.visibility)
                // A `createdAt` of 0 or below is treated as unknown, so no `time` object is
                // written. A value of 1700 gives `{"created":1700}`.
                if (part.createdAt > 0) {
                    put("time", JSONObject().apply {
                        put("created", part.createdAt)
                    })
                }
            }
            is Part.SandboxStatusPart -> JSONObject().apply {
                put("id", part.id)
                put("messageID", part.messageId)
                put("type", "sandbox-status")
                put("status", part.status)
                put("message", part.message)
            }
            is Part.StatusPart -> JSONObject().apply {
                put("id", part.id)
                put("messageID", part.messageId)
                put("type", "status")
                // Phase and description are grouped under a `status` object instead of sitting at
                // the top level like the other status-bearing parts.
                put("status", JSONObject().apply {
                    put("phase", part.phase)
                    put("description", part.description)
                })
                part.visibility?.let { put("visibility", it) }
            }
            is Part.StepStartPart -> JSONObject().apply {
                put("id", part.id)
                put("messageID", part.messageId)
                put("type", "step-start")
            }
            is Part.StepFinishPart -> JSONObject().apply {
                put("id", part.id)
                put("messageID", part.messageId)
                put("type", "step-finish")
                put("reason", part.reason)
            }
            is Part.ImagesPart -> JSONObject().apply {
                put("id", part.id)
                put("messageID", part.messageId)
                put("type", "images")
                put("images", JSONArray().apply {
                    part.images.forEach { img ->
                        put(JSONObject().apply {
                            put("url", img.url)
                            put("alt", img.alt)
                            put("title", img.title)
                            put("thumbnail", img.thumbnail)
                            put("id", img.id)
                            put("status", img.status)
                        })
                    }
                })
            }
            is Part.VideosPart -> JSONObject().apply {
                put("id", part.id)
                put("messageID", part.messageId)
                put("type", "videos")
                put("videos", JSONArray().apply {
                    part.videos.forEach { vid ->
                        put(JSONObject().apply {
                            put("url", vid.url)
                            put("alt", vid.alt)
                            put("title", vid.title)
                            // The key is snake_case `hover_image`, unlike the camelCase property
                            // and the other keys here.
                            put("hover_image", vid.hoverImage)
                        })
                    }
                })
            }
            is Part.CardPart -> JSONObject().apply {
                put("id", part.id)
                put("messageID", part.messageId)
                put("type", "card")
                put("cardType", part.cardType)
                put("status", part.status)
                part.description?.let { put("description", it) }
                part.visibility?.let { put("visibility", it) }
                part.version?.let { put("version", it) }
                // Up to three optional sources can each write `data`, and each `put` replaces the
                // earlier one. With both `guide` and `sandboxId` set, only `{"sandboxId":…}`
                // survives, and `stateData` wins over both.
                part.guide?.let { guide ->
                    put("data", JSONObject().apply {
                        guide.copyId?.let { put("copyId", it) }
                        guide.guideType?.let { put("guideType", it) }
                    })
                }
                part.sandboxId?.let { sandboxId ->
                    put("data", JSONObject().apply {
                        put("sandboxId", sandboxId)
                    })
                }
                part.stateData?.let { rl ->
                    put("data", JSONObject().apply {
                        put("code", rl.code)
                        put("id", rl.id)
                        put("state", rl.state)
                    })
                }
            }
            // Unknown part types keep their raw JSON; if it cannot be parsed, a minimal object is written
            is Part.CommonPart -> runCatching { JSONObject(part.rawJson) }.getOrElse {
                JSONObject().apply {
                    put("id", part.id)
                    put("messageID", part.messageId)
                    put("type", part.type)
                }
            }
        }
    }

    /**
     * Produces `{id, messageID, type:"tool", tool, callID, state}`, where `state` holds `status`,
     * an optional `error`, `title`, `output`, `input`, `metadata` and an optional `time`. The
     * steps run in a fixed order: fill per-tool fields, add the description fallback, then wrap
     * everything in `state`.
     */
    fun toolPartToJson(part: Part.ToolPart): JSONObject {
        val input = JSONObject()
        val metadata = JSONObject()

        // Subclasses not listed fall to `else` and get empty `input` and `metadata`, apart from
        // the description fallback below.
        when (part) {
            is Part.ToolPart.WebSearchTool -> {
                input.put("query", part.query)
                part.count?.let { input.put("count", it) }
                // Upstream data is kept only when non-empty, so it is absent rather than an empty
                // value.
                if (part.upstream.isNotEmpty()) metadata.put("upstream", part.upstream)
            }
            is Part.ToolPart.WebFetchTool -> {
                input.put("url", part.url)
                input.put("format", part.format)
                metadata.put("truncated", part.isTruncated)
            }
            is Part.ToolPart.BashTool -> {
                input.put("command", part.command)
                input.put("description", part.description)
                // A missing exit code is written as 0, which cannot be told apart from a real exit
                // of 0 after a round trip.
                metadata.put("exit", part.exitCode ?: 0)
                metadata.put("truncated", part.isTruncated)
            }
            is Part.ToolPart.ReadTool -> {
                input.put("file_path", part.filePath)
                part.offset?.let { input.put("offset", it) }
                part.limit?.let { input.put("limit", it) }
                metadata.put("truncated", part.isTruncated)
            }
            is Part.ToolPart.WriteTool -> {
                input.put("file_path", part.filePath)
                input.put("content", part.contentPreview)
                metadata.put("truncated", part.isTruncated)
            }
            is Part.ToolPart.EditTool -> {
                input.put("file_path", part.filePath)
                input.put("old_string", part.oldString)
                input.put("new_string", part.newString)
                metadata.put("truncated", part.isTruncated)
            }
            is Part.ToolPart.GrepTool -> {
                input.put("pattern", part.pattern)
                input.put("path", part.path)
                input.put("include", part.include)
                metadata.put("matches", part.matches)
                metadata.put("truncated", part.isTruncated)
            }
            is Part.ToolPart.GlobTool -> {
                input.put("pattern", part.pattern)
                input.put("path", part.path)
                metadata.put("count", part.count)
                metadata.put("truncated", part.isTruncated)
            }
            is Part.ToolPart.TodoWriteTool -> {
                val parsedInput = runCatching { JSONObject(part.inputJson) }.getOrNull()
                if (parsedInput != null) {
                    parsedInput.keys().forEach { key -> input.put(key, parsedInput.opt(key)) }
                }
                if (!input.has("todos")) {
                    input.put("todos", JSONArray().apply {
                        part.todos.forEach { todo ->
                            put(JSONObject().apply {
                                put("content", todo.content)
                                put("status", todo.status)
                                put("priority", todo.priority)
                            })
                        }
                    })
                }
                if (!input.has("progress")) {
                    val progress = JSONObject()
                    if (part.progressNextAction.isNotEmpty()) progress.put("nextAction", part.progressNextAction)
                    if (part.progressResult.isNotEmpty()) progress.put("result", part.progressResult)
                    // An empty `progress` object is never written, so both fields empty means no
                    // `progress` key.
                    if (progress.length() > 0) input.put("progress", progress)
                }
            }
            is Part.ToolPart.TaskTool -> {
                input.put("description", part.description)
                input.put("prompt", part.prompt)
                input.put("subagent_type", part.subagentType)
            }
            is Part.ToolPart.SkillTool -> {
                input.put("name", part.name)
                input.put("dir", part.dir)
                metadata.put("truncated", part.isTruncated)
            }
            is Part.ToolPart.QuestionTool -> {
                input.put("questions", JSONArray().apply {
                    part.questions.forEach { q ->
                        put(JSONObject().apply {
                            put("header", q.header)
                            put("question", q.question)
                            put("multiple", q.isMultiple)
                            put("custom", q.isCustom)
                            put("options", JSONArray().apply {
                                q.options.forEach { opt ->
                                    put(JSONObject().apply {
                                        put("label", opt.label)
                                        put("description", opt.description)
                                    })
                                }
                            })
                        })
                    }
                })
                // Each answer is a list of strings and becomes a nested array, so answers
                // `[["A"],["B","C"]]` are written in that same shape.
                metadata.put("answers", JSONArray().apply {
                    part.answers.forEach { ans ->
                        put(JSONArray().apply { ans.forEach { put(it) } })
                    }
                })
            }
            is Part.ToolPart.GenericTool -> {
                // Files and name are added only when non-empty, so a generic tool with neither
                // gets an empty `input`.
                if (part.files.isNotEmpty()) {
                    input.put("files", fileRefsToJson(part.files))
                }
                if (part.inputName.isNotEmpty()) input.put("name", part.inputName)
            }
            else -> {}
        }

        // Runs after the per-tool branch, so tools that already wrote `description` keep it, such
        // as Bash and Task. Others get `inputDescription` only when it is non-empty.
        if (!input.has("description") && part.inputDescription.isNotEmpty()) {
            input.put("description", part.inputDescription)
        }

        val state = JSONObject().apply {
            // The enum constant's name is lowercased, so a constant `FOO` is written as `foo`.
            // Renaming a constant changes the stored value.
            put("status", part.status.name.lowercase())
            part.errorMessage?.let { put("error", it) }
            put("title", part.title)
            val outputText = when (part) {
                is Part.ToolPart.WebSearchTool -> part.rawOutput
                is Part.ToolPart.WebFetchTool -> part.outputText
                is Part.ToolPart.BashTool -> part.outputText
                is Part.ToolPart.ReadTool -> part.preview
                is Part.ToolPart.WriteTool -> part.contentPreview
                is Part.ToolPart.GrepTool -> part.outputText
                is Part.ToolPart.GlobTool -> part.outputText
                is Part.ToolPart.TaskTool -> part.outputText
                is Part.ToolPart.SkillTool -> part.outputText
                is Part.ToolPart.GenericTool -> part.outputText
                else -> ""
            }
            put("output", outputText)
            put("input", input)
            put("metadata", metadata)
            // Same timing shape as text and reasoning parts, with `end` left out while the call is
            // unfinished.
            part.time?.let { time ->
                put("time", JSONObject().apply {
                    put("start", time.start)
                    time.end?.let { put("end", it) }
                })
            }
        }

        return JSONObject().apply {
            put("id", part.id)
            put("messageID", part.messageId)
            put("type", "tool")
            put("tool", part.toolName)
            put("callID", part.callId)
            put("state", state)
        }
    }

    /**
     * Shared by file-export, file-import and generic tool parts. It keeps list order, and an empty
     * list gives an empty array.
     */
    fun fileRefsToJson(files: List<Part.FileItem>) = JSONArray().apply {
        files.forEach { f ->
            put(JSONObject().apply {
                put("filename", f.filename)
                put("path", f.path)
                put("suffix", f.suffix)
            })
        }
    }
}
