/*
 * Turns chat messages, held as Gson JsonObjects with an optional "info" object and a "parts"
 * array, into request data: a prefill Content for a session, export file and preview lists, one
 * app URL, skill names and the first user text. Every scanner walks messages, then parts, in order
 * and branches on the part's "type". The getters read a field on the part itself and fall back to
 * its "payload" object. Deduplication uses insertion-ordered maps and sets, so the first
 * occurrence wins and results keep message order.
 */
package com.baidu.dumate.request

import com.baidu.dumate.conversation.data.remote.share.ShareUrlUtils
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser

object DiagnosticLogger {

    /**
     * Checked against the lowercased extension by isPreviewable; this set differs from the groups
     * in classifyFileType, e.g. "heic" and "html" are previewable but classify as "file".
     */
    val PREVIEW_EXTENSIONS = setOf(
        "ppt", "pptx", "key",
        "jpg", "jpeg", "png", "webp", "gif", "bmp", "heic",
        "html", "htm"
    )

    // ── Content builder ──

    fun buildContent(sessionId: String, rawMessages: List<JsonObject>): DaziMomentPrefillRequest.Content {
        // Each raw message yields exactly one PrefillMessage, even with no parts, in which case
        // content is "" and files is null.
        val messages = rawMessages.map { messageJson ->
            val texts = mutableListOf<String>()
            val files = mutableListOf<DaziMomentPrefillRequest.PrefillFile>()

            for (part in getParts(messageJson)) {
                // Parts with a missing or other type add nothing.
                when (getType(part)) {
                    "text" -> getText(part)?.let(texts::add)
                    "file" -> getFileName(part)?.let {
                        files.add(DaziMomentPrefillRequest.PrefillFile(classifyFileType(it), it))
                    }
                    "file-export" -> extractFileNames(part).forEach { name ->
                        files.add(DaziMomentPrefillRequest.PrefillFile(classifyFileType(name), name))
                    }
                }
            }

            // Any role other than "user", including a missing info object, is sent as "assistant".
            val role = getInfo(messageJson)?.let { getStringField(it, "role") }
            // Text parts join with newlines; an empty file list becomes null rather than an empty
            // list.
            DaziMomentPrefillRequest.PrefillMessage(
                role = if (role == "user") "user" else "assistant",
                content = texts.joinToString("\n"),
                files = if (files.isEmpty()) null else files
            )
        }
        return DaziMomentPrefillRequest.Content(conversationId = sessionId, messages = messages)
    }

    // ── Message scanning ──

    fun collectExportFiles(rawMessages: List<JsonObject>): List<Pair<String, String>> {
        // Maps filename to path; putIfAbsent keeps the first path, so entries "a.pdf"→p1 then
        // "a.pdf"→p2 give only ("a.pdf", p1).
        val result = linkedMapOf<String, String>()
        for (messageJson in rawMessages) {
            for (part in getParts(messageJson)) {
                if (getType(part) != "file-export") continue
                // payload.files is scanned before the part's own files, so its paths win on
                // duplicate names.
                for (filesArray in part.fileArrays()) {
                    for (element in filesArray) {
                        val obj = if (element.isJsonObject) element.asJsonObject else continue
                        val filename = getStringField(obj, "filename") ?: continue
                        // An entry without a path uses its filename as the path.
                        val path = getStringField(obj, "path") ?: filename
                        result.putIfAbsent(filename, path)
                    }
                }
            }
        }
        return result.toList()
    }

    fun findMiaodaAppUrl(rawMessages: List<JsonObject>): Pair<String, String>? {
        for (messageJson in rawMessages) {
            for (part in getParts(messageJson)) {
                if (getType(part) != "mcp-app") continue
                val payload = getPayload(part)
                // The "miaoda" source may sit in the payload or on the part itself.
                val isMiaoda = payload?.let { getStringField(it, "source") } == "miaoda" ||
                    getStringField(part, "source") == "miaoda"
                if (!isMiaoda) continue
                // The URL prefers the payload over the part, whichever one held the source.
                val url = getPayload(part)?.let { getStringField(it, "url") } ?: getStringField(part, "url")
                // Returns the first URL found; a matching part without a URL lets the search go
                // on.
                if (!url.isNullOrEmpty()) return url to "miaoda_apply_card"
            }
        }
        return null
    }

    fun collectSkillNames(rawMessages: List<JsonObject>): List<String> {
        val names = linkedSetOf<String>()
        for (messageJson in rawMessages) {
            for (part in getParts(messageJson)) {
                when {
                    // Skill names come from "skill" parts or from "tool" parts whose tool is
                    // "skill" in any case, read from state.input; blanks are dropped and
                    // duplicates keep their first position.
                    getType(part) == "skill" ->
                        getStringField(part, "name")?.trim()?.takeIf { it.isNotEmpty() }?.let(names::add)
                    getType(part) == "tool" && getToolName(part).equals("skill", ignoreCase = true) ->
                        getStateInput(part)?.let { getStringField(it, "name") }
                            ?.trim()?.takeIf { it.isNotEmpty() }?.let(names::add)
                }
            }
        }
        return names.toList()
    }

    fun collectFilePreviews(rawMessages: List<JsonObject>): List<Pair<String, String>> {
        // Keyed by upload path, so the first filename seen for a path is kept; the output swaps
        // each pair to (filename, upload).
        val seen = linkedMapOf<String, String>()
        for (messageJson in rawMessages) {
            for (part in getParts(messageJson)) {
                if (getType(part) != "file") continue
                // Parts whose preview yields no upload path are skipped.
                val preview = ShareUrlUtils.toUploadPath(getStringField(part, "preview")) ?: continue
                // Without a filename, the last path segment is used, e.g. "x/y/report.pdf" gives
                // "report.pdf".
                val filename = getStringField(part, "filename") ?: preview.substringAfterLast('/')
                seen.putIfAbsent(preview, filename)
            }
        }
        return seen.map { (upload, filename) -> filename to upload }
    }

    // ── Pure utilities ──

    fun getParts(obj: JsonObject): List<JsonObject> {
        // A missing or non-array "parts" gives an empty list, and non-object elements are dropped.
        return obj.get("parts")?.takeIf { it.isJsonArray }
            ?.asJsonArray
            ?.mapNotNull { it.takeIf { e -> e.isJsonObject }?.asJsonObject }
            ?: emptyList()
    }

    fun getInfo(obj: JsonObject): JsonObject? {
        return obj.get("info")?.takeIf { it.isJsonObject }?.asJsonObject
    }

    /** Return the trimmed text of the first non-synthetic text part in a user message. */
    fun getFirstUserText(rawMessages: List<JsonObject>): String? {
        for (messageJson in rawMessages) {
            if (getInfo(messageJson)?.let { getStringField(it, "role") } != "user") continue
            for (part in getParts(messageJson)) {
                if (getType(part) != "text") continue
                // Parts flagged synthetic are passed over.
                if (part.get("synthetic")?.takeIf { it.isJsonPrimitive }?.asBoolean == true) continue
                // The first qualifying part decides: if its text is blank the result is null
                // without looking further.
                return getText(part)?.trim()?.takeIf { it.isNotEmpty() }
            }
        }
        return null
    }

    /** Classify a filename into a logical file type string. */
    fun classifyFileType(name: String): String {
        // With no dot the extension is "", which falls to "file"; "Report.PDF" gives "pdf".
        return when (name.substringAfterLast('.', "").lowercase()) {
            "ppt", "pptx" -> "ppt"
            "xls", "xlsx", "csv" -> "excel"
            "doc", "docx" -> "word"
            "pdf" -> "pdf"
            "jpg", "jpeg", "png", "svg", "gif", "webp", "bmp" -> "image"
            "txt", "md", "yaml", "yml", "log", "json" -> "text"
            else -> "file"
        }
    }

    /** Whether a filename has a previewable extension. */
    fun isPreviewable(name: String?): Boolean {
        // A null name is false; a name without a dot gives "", which is not in the set.
        val ext = name?.substringAfterLast('.', "")?.lowercase() ?: return false
        return ext in PREVIEW_EXTENSIONS
    }

    /** Read a non-blank string field from a JsonObject. */
    fun getStringField(obj: JsonObject, key: String): String? {
        val element = obj.get(key) ?: return null
        if (element.isJsonNull) return null
        // Numbers and booleans come back in string form; values Gson cannot read as a string give
        // null instead of throwing, and blank strings also give null.
        return element.runCatching { asString }.getOrNull()?.takeIf { it.isNotBlank() }
    }

    /** Read the part type. */
    fun getType(obj: JsonObject): String? = getStringField(obj, "type")

    /** Read the input object of state or payload.state, parsing it from a string if needed. */
    fun getStateInput(obj: JsonObject): JsonObject? {
        // The part's own state is preferred over payload.state.
        val state = obj.get("state")?.takeIf { it.isJsonObject }?.asJsonObject
            ?: getPayload(obj)?.get("state")?.takeIf { it.isJsonObject }?.asJsonObject
            ?: return null
        // An object input is used as is; otherwise a string input is parsed as JSON, and the
        // sequence yields at most one value, so firstOrNull is null when the string is absent,
        // fails to parse or is not an object.
        return state.get("input")?.takeIf { it.isJsonObject }?.asJsonObject
            ?: sequence {
                val inputStr = getStringField(state, "input") ?: return@sequence
                yield(runCatching { JsonParser().parse(inputStr) }.getOrNull()
                    ?.takeIf { it.isJsonObject }?.asJsonObject)
            }.firstOrNull()
    }

    /** Read tool name from direct field or payload. */
    fun getToolName(obj: JsonObject): String = getStringField(obj, "tool")
        ?: getPayload(obj)?.let { getStringField(it, "tool") }
        ?: ""

    fun getPayload(obj: JsonObject): JsonObject? {
        return obj.get("payload")?.takeIf { it.isJsonObject }?.asJsonObject
    }

    // File arrays from payload.files and files, in that order.
    private fun JsonObject.fileArrays(): List<JsonArray> = listOfNotNull(
        getPayload(this)?.get("files")?.takeIf { it.isJsonArray }?.asJsonArray,
        get("files")?.takeIf { it.isJsonArray }?.asJsonArray
    )

    fun getFileName(obj: JsonObject): String? {
        return getStringField(obj, "filename")
            ?: getPayload(obj)?.let { getStringField(it, "filename") }
    }

    fun getText(obj: JsonObject): String? {
        return getStringField(obj, "text")
            ?: getPayload(obj)?.let { getStringField(it, "text") }
    }

    fun extractFileNames(obj: JsonObject): List<String> {
        // Unlike collectExportFiles, duplicate names are kept and entries without a filename are
        // dropped.
        return obj.fileArrays()
            .flatMap { arr ->
                arr.mapNotNull { element ->
                    val fileObj = if (element.isJsonObject) element.asJsonObject else return@mapNotNull null
                    getStringField(fileObj, "filename")
                }
            }
    }
}
