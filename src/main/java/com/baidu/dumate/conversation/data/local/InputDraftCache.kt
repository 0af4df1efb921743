/*
 * Stores the chat input box draft for each session id in a Room table and restores it. save turns
 * a snapshot's text, skills, image and file attachments and quotes into one row of JSON strings,
 * stamped with the current time, and load reads that row back into a snapshot. init must run first
 * to obtain the DAO; before that, every call does nothing and load returns null. Database and
 * decode failures are logged and swallowed, so callers get a full snapshot, null or no effect.
 * init also removes drafts not updated in the last 30 days.
 */
package com.baidu.dumate.conversation.data.local

import android.content.Context
import android.net.Uri
import com.baidu.dumate.conversation.send.InputQuote
import com.baidu.dumate.widget.AttachmentData
import com.baidu.dumate.widget.AttachmentItem
import com.baidu.dumate.widget.AttachmentState
import com.baidu.dumate.widget.FileAttachmentItem
import com.baidu.tzeditor.base.utils.AppLogger
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * 输入框草稿 SQLite 缓存
 * 根据对话id进行切换
 */
internal object InputDraftCache {

    /**
     * Null until init runs; each access goes through ?. so calls made before init skip the
     * database without error.
     */
    private var dao: InputDraftDao? = null

    fun init(context: Context) {
        dao = DispatchDatabase.getDatabase(context).draftDao()
        // 启动时清理过期草稿（30 天）
        runCatching {
            // The Long literal keeps the product in Long: 30*24*60*60*1000 is 2,592,000,000 ms,
            // which would overflow Int. Rows whose updated_at is below now minus that span are
            // deleted.
            dao?.deleteOlderThan(System.currentTimeMillis()-30L*24 * 60 * 60 * 1000)
        }.onFailure { AppLogger.info("InputDraftCache", "deleteOlderThan failed: ${it.message}") }
    }


    fun save(sessionId: String, snapshot: InputDraftSnapshot) {
        // An empty snapshot deletes the row instead of storing it, so a later load returns null
        // for this session.
        if (snapshot.isEmpty()) {
            clearDraft(sessionId)
            return
        }
        runCatching {
            // insert replaces any row with the same session id, so each save overwrites the
            // previous draft and refreshes its updatedAt.
            dao?.insert(snapshot.toEntity(sessionId))
        }.onFailure { AppLogger.info("InputDraftCache", "save failed: ${it.message}") }
    }

    fun load(sessionId: String): InputDraftSnapshot? {
        // A database error and a missing row both end as null here.
        val entity = runCatching { dao?.get(sessionId) }
            .onFailure { AppLogger.info("InputDraftCache", "load failed: ${it.message}") }
            .getOrNull()
            ?: return null
        // Decoding is wrapped on its own, so a malformed skills, images or files column (which
        // makes the JSONArray constructor throw) discards the whole draft as null rather than
        // returning part of it.
        return runCatching { entity.toSnapshot() }
            .onFailure { AppLogger.info("InputDraftCache", "decode draft failed: ${it.message}") }
            .getOrNull()
    }

    fun clearDraft(sessionId: String) {
        runCatching { dao?.deleteBySessionId(sessionId) }
            .onFailure { AppLogger.info("InputDraftCache", "clear failed: ${it.message}") }
    }

    /** 恢复为界面图片附件，上传状态视为已完成 */
    fun DraftAttachmentImage.toAttachmentItem(): AttachmentItem = AttachmentItem(
        id,
        Uri.parse(uri),
        isVideo,
        fileName,
        AttachmentState.SUCCESS,
        100,
        AttachmentData(bosUrl, objectKey, bosObjectId)
    )

    /** 恢复为界面文件附件，上传状态视为已完成 */
    fun DraftAttachmentFile.toFileAttachmentItem(): FileAttachmentItem = FileAttachmentItem(
        id,
        Uri.parse(uri),
        fileName,
        fileSize,
        artifactId,
        isPastedText,
        AttachmentState.SUCCESS,
        100,
        AttachmentData(bosUrl, objectKey, bosObjectId)
    )

    /**
     * updatedAt is taken at save time; deleteOlderThan in init compares against it.
     */
    private fun InputDraftSnapshot.toEntity(sessionId: String): InputDraftEntity = InputDraftEntity(
        sessionId = sessionId,
        text = text,
        skillsJson = skillsToJson(skills),
        imagesJson = imagesToJson(images),
        filesJson = filesToJson(files),
        updatedAt = System.currentTimeMillis(),
        quoteJson = quotesToJson(quotes)
    )

    private fun InputDraftEntity.toSnapshot(): InputDraftSnapshot = InputDraftSnapshot(
        text = text,
        skills = parseSkills(skillsJson),
        images = parseImages(imagesJson),
        files = parseFiles(filesJson),
        quotes = parseQuotes(quoteJson)
    )

    /** 空字符串或 null 值视为缺省 */
    private fun JSONObject.optNullableString(key: String): String? {
        // isNull is true for both a missing key and an explicit JSON null, and an empty string is
        // also turned into null, so all three cases read back as null.
        if (isNull(key)) return null
        val value = optString(key, "")
        return if (value.isEmpty()) null else value
    }

    private fun skillsToJson(list: List<DraftSkill>): String {
        // An empty list is stored as an empty JSON array, not an empty string.
        if (list.isEmpty()) return "[]"
        val arr = JSONArray()
        for (s in list) {
            arr.put(
                JSONObject().apply {
                    put("label", s.label)
                    put("skillId", s.skillId)
                    put("start", s.start)
                    put("end", s.end)
                    put("isPlugin", s.isPlugin)
                    put("invokeWay", s.invokeWay)
                }
            )
        }
        return arr.toString()
    }

    private fun parseSkills(json: String): List<DraftSkill> {
        // A blank column yields no skills; any other invalid JSON throws and is caught in load.
        if (json.isBlank()) return emptyList()
        val arr = JSONArray(json)
        val out = ArrayList<DraftSkill>(arr.length())
        for (i in 0 until arr.length()) {
            // Array entries that are not JSON objects are skipped rather than failing the list.
            val o = arr.optJSONObject(i) ?: continue
            // Missing fields fall back to empty strings, 0 for start and end, and false for
            // isPlugin.
            out.add(
                DraftSkill(
                    label = o.optString("label"),
                    skillId = o.optString("skillId"),
                    start = o.optInt("start"),
                    end = o.optInt("end"),
                    isPlugin = o.optBoolean("isPlugin", false),
                    invokeWay = o.optString("invokeWay")
                )
            )
        }
        return out
    }

    /** 图片仅存 uri + 标识字段 */
    private fun imagesToJson(list: List<DraftAttachmentImage>): String {
        if (list.isEmpty()) return "[]"
        val arr = JSONArray()
        for (i in list) {
            arr.put(
                JSONObject().apply {
                    put("id", i.id)
                    put("uri", i.uri)
                    put("isVideo", i.isVideo)
                    put("fileName", i.fileName)
                    put("bosUrl", i.bosUrl)
                    put("objectKey", i.objectKey)
                    put("bosObjectId", i.bosObjectId)
                }
            )
        }
        return arr.toString()
    }

    private fun parseImages(json: String): List<DraftAttachmentImage> {
        if (json.isBlank()) return emptyList()
        val arr = JSONArray(json)
        val out = ArrayList<DraftAttachmentImage>(arr.length())
        for (i in 0 until arr.length()) {
            val o = arr.optJSONObject(i) ?: continue
            // A missing or empty id is replaced with a fresh random UUID, so every restored image
            // has an id but it differs on each load; the three upload fields come back null when
            // absent, JSON null or empty.
            out.add(
                DraftAttachmentImage(
                    id = o.optString("id").ifEmpty { UUID.randomUUID().toString() },
                    uri = o.optString("uri"),
                    isVideo = o.optBoolean("isVideo", false),
                    fileName = o.optString("fileName"),
                    bosUrl = o.optNullableString("bosUrl"),
                    objectKey = o.optNullableString("objectKey"),
                    bosObjectId = o.optNullableString("bosObjectId")
                )
            )
        }
        return out
    }

    private fun filesToJson(list: List<DraftAttachmentFile>): String {
        if (list.isEmpty()) return "[]"
        val arr = JSONArray()
        for (f in list) {
            arr.put(
                JSONObject().apply {
                    put("id", f.id)
                    put("uri", f.uri)
                    put("fileName", f.fileName)
                    put("fileSize", f.fileSize)
                    // A missing artifactId is written as an explicit JSON null, which
                    // optNullableString reads back as null.
                    put("artifactId", f.artifactId ?: JSONObject.NULL)
                    put("isPastedText", f.isPastedText)
                    put("bosUrl", f.bosUrl)
                    put("objectKey", f.objectKey)
                    put("bosObjectId", f.bosObjectId)
                }
            )
        }
        return arr.toString()
    }

    private fun parseFiles(json: String): List<DraftAttachmentFile> {
        if (json.isBlank()) return emptyList()
        val arr = JSONArray(json)
        val out = ArrayList<DraftAttachmentFile>(arr.length())
        for (i in 0 until arr.length()) {
            val o = arr.optJSONObject(i) ?: continue
            // As with images, an empty id gets a new random UUID, and fileSize defaults to 0 when
            // missing.
            out.add(
                DraftAttachmentFile(
                    id = o.optString("id").ifEmpty { UUID.randomUUID().toString() },
                    uri = o.optString("uri"),
                    fileName = o.optString("fileName"),
                    fileSize = o.optLong("fileSize"),
                    artifactId = o.optNullableString("artifactId"),
                    isPastedText = o.optBoolean("isPastedText", false),
                    bosUrl = o.optNullableString("bosUrl"),
                    objectKey = o.optNullableString("objectKey"),
                    bosObjectId = o.optNullableString("bosObjectId")
                )
            )
        }
        return out
    }

    private fun quotesToJson(list: List<InputQuote>): String {
        // Unlike the other lists, an empty quote list is stored as an empty string; parseQuotes
        // reads a blank column as no quotes.
        if (list.isEmpty()) return ""
        val arr = JSONArray()
        for (q in list) {
            arr.put(
                JSONObject().apply {
                    put("text", q.text)
                    // Source fields are written only when non-null, so a missing key reads back as
                    // null.
                    q.sourceMessageID?.let { put("sourceMessageID", it) }
                    q.sourcePartID?.let { put("sourcePartID", it) }
                    q.sourceRole?.let { put("sourceRole", it) }
                }
            )
        }
        return arr.toString()
    }

    private fun parseQuotes(json: String): List<InputQuote> {
        if (json.isBlank()) return emptyList()
        // The column may hold either a JSON array of quote objects or a single quote object; the
        // array path is chosen when the text starts with [ after leading whitespace.
        val arr = if (json.trimStart().startsWith("[")) {
            // Unlike the other parsers, malformed quote JSON is swallowed here and gives an empty
            // list instead of failing the whole draft.
            val parsedArray = runCatching { JSONArray(json) }.getOrNull() ?: return emptyList()
            buildList {
                for (i in 0 until parsedArray.length()) {
                    parsedArray.optJSONObject(i)?.let(::add)
                }
            }
        } else {
            // A single object that fails to parse gives an empty list through listOfNotNull.
            listOfNotNull(runCatching { JSONObject(json) }.getOrNull())
        }
        val out = ArrayList<InputQuote>()
        for (o in arr) {
            val text = o.optString("text").orEmpty()
            // Quotes with missing or empty text are dropped.
            if (text.isEmpty()) continue
            out.add(
                InputQuote(
                    text = text,
                    sourceMessageID = o.optNullableString("sourceMessageID"),
                    sourcePartID = o.optNullableString("sourcePartID"),
                    sourceRole = o.optNullableString("sourceRole")
                )
            )
        }
        return out
    }

}
