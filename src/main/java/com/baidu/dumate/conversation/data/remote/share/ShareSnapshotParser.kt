/*
 * Walks a share snapshot's messages and their parts, rewriting file and file-export entries in
 * place while collecting the host-path keys of exported files and copies of the file parts from
 * one chosen message. collectShareFiles drives the walk. It uses getMessages, getParts and getType
 * to reach only JSON-object children, and ShareUrlUtils to build upload paths and host-path keys.
 * findSessionFile is the fallback when resolvedRefs has no entry for a filename. Because the
 * snapshot itself is mutated, callers see the changed url and path fields after the call.
 */
package com.baidu.dumate.conversation.data.remote.share

import com.baidu.dumate.bean.SessionFileBean
import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * 解析分享快照中的 messages / parts，整理出需要处理的文件列表，
 * 并提供 JsonObject 的读取小工具。
 */
internal object ShareSnapshotParser {

    /**
     * 扫一遍 messages，产出：
     *
     *   - [Result.fileList] —— file-export part 中解析出的 host-path key（去重，保持出现顺序）
     *   - [Result.firstRefs]  —— 在 [firstFanoutMessageId] 对应消息里的 file part 副本
     *     （url 已改写为 BOS 路径）。
     *
     * 本方法同时改写 [snapshot] 中 file part 的 `url` 字段和 file-export part 中文件的
     * `path` 字段。
     */
    fun collectShareFiles(
        snapshot: JsonObject,
        sessionFiles: List<SessionFileBean>,
        firstFanoutMessageId: String? = null,
        resolvedRefs: Map<String, String> = emptyMap(),
        rewriteAllFileUrls: Boolean = true,
    ): Result {
        // mutableSetOf keeps insertion order, so a key met twice appears once in fileList, at its
        // first position.
        val orderedKeys = mutableSetOf<String>()
        val firstRefs = mutableListOf<JsonObject>()
        // When firstFanoutMessageId is null, no message matches and firstRefs stays empty.
        getMessages(snapshot).forEach { messageObj ->
            val isFirstFanoutMessage = firstFanoutMessageId != null &&
                getInfo(messageObj)?.let { getStringProperty(it, "id") } == firstFanoutMessageId
            getParts(messageObj).forEach { partObj ->
                when (getType(partObj)) {
                    "file" -> {
                        // With rewriting off, each file part is blanked and flagged unreadable,
                        // and file-export parts are left untouched, so both result lists come back
                        // empty.
                        if (!rewriteAllFileUrls) {
                            partObj.addProperty("url", "")
                            partObj.addProperty("unreadable", true)
                            return@forEach
                        }
                        val preview = getStringProperty(partObj, "preview")
                        // The upload path is built from preview, not url; a missing or empty
                        // preview leaves the part unchanged and keeps it out of firstRefs.
                        val bosPath = ShareUrlUtils.toUploadPath(preview) ?: return@forEach
                        partObj.addProperty("url", bosPath)
                        // firstRefs receives a newly built object rather than the snapshot part
                        // itself.
                        if (isFirstFanoutMessage) firstRefs.add(toFilePart(partObj, bosPath))
                    }

                    "file-export" -> {
                        if (!rewriteAllFileUrls) return@forEach
                        getFiles(partObj).forEach fileLoop@{ fileElement ->
                            val fileObj = fileElement.takeIf { it.isJsonObject }?.asJsonObject ?: return@fileLoop
                            val filename = getStringProperty(fileObj, "filename")
                            // Lookup order is resolvedRefs by full filename, then by its last
                            // segment, then a session file matched by path or name whose
                            // downloadUrl (or previewUrl when that is null) becomes a host-path
                            // key; if all fail, the entry keeps its path and adds no key. Example:
                            // filename a/b.pdf with resolvedRefs {b.pdf: x/y} yields x/y.
                            val hostPathKey = filename?.let {
                                resolvedRefs[it]
                                    ?: resolvedRefs[it.substringAfterLast('/')]
                            }
                                ?: findSessionFile(
                                    sessionFiles = sessionFiles,
                                    path = getStringProperty(fileObj, "path"),
                                    name = filename,
                                )?.let {
                                    ShareUrlUtils.toHostPathKey(it.downloadUrl ?: it.previewUrl)
                                }
                                ?: return@fileLoop
                            // Keys are stored percent-decoded, so encoded and plain forms of one
                            // path dedupe to a single entry; a value that fails to decode is kept
                            // as is.
                            val normalizedHostPath = ShareUrlUtils.decodePercentEscapes(hostPathKey) ?: hostPathKey
                            fileObj.addProperty("path", normalizedHostPath)
                            orderedKeys.add(normalizedHostPath)
                        }
                    }
                }
            }
        }
        return Result(orderedKeys.toList(), firstRefs)
    }

    /** 粗判：snapshot 是否含带有非空 files 的 `file-export` part。 */
    fun hasFileExports(snapshot: JsonObject): Boolean =
        getMessages(snapshot).any { msg ->
            getParts(msg).any { getType(it) == "file-export" && getFiles(it).size() > 0 }
        }

    // —— 小工具 ——

    fun getInfo(messageObj: JsonObject): JsonObject? =
        messageObj.get("info")?.takeIf { it.isJsonObject }?.asJsonObject

    /**
     * Missing or non-array files yields a new empty array, so callers can iterate or call size()
     * without null checks.
     */
    fun getFiles(partObj: JsonObject): JsonArray =
        partObj.get("files")?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray()

    /**
     * Copies filename and mime (written under both mediaType and mime) and points url at bosPath;
     * absent source fields are omitted rather than written as null.
     */
    fun toFilePart(partObj: JsonObject, bosPath: String): JsonObject {
        val mime = getStringProperty(partObj, "mime")
        return JsonObject().apply {
            getStringProperty(partObj, "filename")?.let { addProperty("filename", it) }
            mime?.let {
                addProperty("mediaType", it)
                addProperty("mime", it)
            }
            addProperty("type", "file")
            addProperty("url", bosPath)
        }
    }

    /**
     * Matching runs from strict to loose: exact path, then path suffix, then base name. At each
     * stage the first candidate in list order wins, and an empty list short-circuits to null.
     */
    fun findSessionFile(
        sessionFiles: List<SessionFileBean>,
        path: String?,
        name: String?,
    ): SessionFileBean? {
        if (sessionFiles.isEmpty()) return null
        val normalizedPath = path?.trim()?.trim(*charArrayOf()).orEmpty()
        if (normalizedPath.isNotEmpty()) {
            // 精确匹配
            sessionFiles.firstOrNull { it.path.trim(*charArrayOf()) == normalizedPath }?.let { return it }
            // 部分匹配
            sessionFiles.firstOrNull { candidate ->
                val candidatePath = candidate.path.trim(*charArrayOf())
                // The leading slash forces a whole-segment match: x/docs/a.txt matches candidate
                // docs/a.txt but not cs/a.txt.
                candidatePath.isNotEmpty() && normalizedPath.endsWith("/$candidatePath")
            }?.let { return it }
        }
        // The given name is preferred, else the last path segment; with neither, no match is
        // attempted. The chosen name is compared to each candidate's name or the last segment of
        // its path.
        val baseName = name?.trim()?.takeIf { it.isNotEmpty() }
            ?: normalizedPath.substringAfterLast('/').takeIf { it.isNotEmpty() }
            ?: return null
        return sessionFiles.firstOrNull { candidate ->
            candidate.name == baseName ||
                candidate.path.substringAfterLast('/') == baseName
        }
    }

    fun getType(obj: JsonObject): String? = getStringProperty(obj, "type")
    /**
     * Empty strings count as absent, so callers get null for both missing and empty values.
     */
    fun getStringProperty(obj: JsonObject, key: String): String? =
        obj.get(key)?.takeIf { it.isJsonPrimitive }?.asString?.takeIf { it.isNotEmpty() }
    /**
     * A missing array gives an empty list, and non-object entries are dropped.
     */
    fun getMessages(snapshot: JsonObject): List<JsonObject> =
        snapshot.getAsJsonArray("messages")?.mapNotNull { if (it.isJsonObject) it.asJsonObject else null }.orEmpty()
    fun getParts(messageObj: JsonObject): List<JsonObject> =
        messageObj.getAsJsonArray("parts")?.mapNotNull { if (it.isJsonObject) it.asJsonObject else null }.orEmpty()

    data class Result(
        /** 整会话所有被引用的 host-path key，按出现顺序去重。 */
        val fileList: List<String>,
        /** 匹配 firstFanoutMessageId 的消息中，file part 的改写后副本。 */
        val firstRefs: List<JsonObject>,
    )
}
