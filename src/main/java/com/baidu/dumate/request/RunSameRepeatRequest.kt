package com.baidu.dumate.request

import com.google.gson.annotations.SerializedName
import java.io.IOException
import java.net.URLEncoder
import java.util.UUID
import kotlin.coroutines.cancellation.CancellationException

/**
 * Repeat ("run the same") API for shared square entries.
 *
 * Both endpoints go through [ApiClient].
 */
class RunSameRepeatRequest {

    /** Unique request tag for this instance. */
    private val requestTag = "RunSameRepeat_${UUID.randomUUID()}"

    /**
     * `share/square/repeat?code=<shareCode>` — fetch the first query, files
     * and skill list of a shared entry. Files are only kept when
     * `isFilePublic=true` and they carry a non-empty URL.
     *
     * @throws java.io.IOException when the share code is empty or the server reports a failure.
     */
    suspend fun fetchRepeat(shareCode: String): RunSameContent {
        // Whitespace-only codes count as empty and are rejected before any request is made.
        val code = shareCode.trim()
        if (code.isEmpty()) throw IOException("repeat: empty shareCode")
        // The code goes into the query string, so it is percent-encoded; for example "a b&c"
        // becomes "a+b%26c".
        val encoded = URLEncoder.encode(code, "UTF-8")
        val path = "/share/square/repeat?code=$encoded"
        val resp = ApiClient.Instance.getBodyWithRetry(path, requestTag, RepeatResponse::class.java)
        val result = resp.result
        // A body without a code field keeps the default -1 and is treated as a failure.
        if (resp.code != 0 || result == null) {
            throw IOException("repeat code=${resp.code} msg=${resp.message}")
        }
        // Absent lists become empty; entries rejected by the mappers are dropped, so the result
        // may hold fewer items than the server sent.
        val files = (result.fileList ?: emptyList())
            .mapNotNull { toRepeatFile(it, result.isFilePublic) }
        val skills = (result.skills ?: emptyList())
            .mapNotNull { toRepeatSkill(it) }
        return RunSameContent(
            firstQuery = result.firstQuery.orEmpty(),
            isFilePublic = result.isFilePublic,
            files = files,
            skills = skills,
        )
    }

    /**
     * `share/square/repeat/count` — returns true when the server answers
     * `code=0`; false for an empty share code, a missing response or any failure.
     */
    suspend fun isRepeatAvailable(shareCode: String): Boolean {
        val code = shareCode.trim()
        if (code.isEmpty()) return false
        return try {
            val resp = ApiClient.Instance.postBodyWithRetry(
                path = "/share/square/repeat/count",
                tag = requestTag,
                body = mapOf("share_code" to code),
                clazz = CountResponse::class.java,
            )
            // A null response compares unequal to 0 and yields false.
            resp?.code == 0
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            false
        }
    }

    // ==================== Transform ====================

    /**
     * Map a backend DTO into a [RepeatFile]. Returns null unless the owner
     * allowed public re-download (`isFilePublic = true`) and the URL is
     * non-empty. A missing filename falls back to the last URL path segment,
     * or "file".
     */
    private fun toRepeatFile(dto: FileDto, isFilePublic: Boolean): RepeatFile? {
        val url = dto.url?.trim().orEmpty()
        // The flag applies to the whole entry: when false, every file is dropped.
        if (!isFilePublic || url.isEmpty()) return null
        val filename = dto.filename?.trim()?.takeIf { it.isNotEmpty() }
            ?: url.substringAfterLast('/').substringBefore('?').ifEmpty { "file" }
        return RepeatFile(
            url = url,
            filename = filename,
            mediaType = dto.mediaType.orEmpty(),
            mime = dto.mime.orEmpty(),
            type = dto.type.orEmpty(),
        )
    }

    /**
     * Skills with a blank name are dropped; an empty url is kept.
     */
    private fun toRepeatSkill(dto: SkillDto): RepeatSkill? {
        val name = dto.name?.trim().orEmpty()
        if (name.isEmpty()) return null
        return RepeatSkill(
            name = name,
            source = dto.source.orEmpty(),
            url = dto.url?.trim().orEmpty(),
            isPublic = dto.isPublic,
        )
    }

    // ==================== Server envelope DTOs ====================

    private data class RepeatResponse(
        @SerializedName("code") val code: Int = -1,
        @SerializedName("message") val message: String? = null,
        @SerializedName("result") val result: Result? = null,
    )

    /**
     * A missing isFilePublic defaults to false, which drops all files.
     */
    private data class Result(
        @SerializedName("firstQuery") val firstQuery: String? = null,
        @SerializedName("isFilePublic") val isFilePublic: Boolean = false,
        @SerializedName("fileList") val fileList: List<FileDto>? = null,
        @SerializedName("skills") val skills: List<SkillDto>? = null,
    )

    private data class CountResponse(
        @SerializedName("code") val code: Int = -1,
    )

    private data class FileDto(
        @SerializedName("url") val url: String? = null,
        @SerializedName("filename") val filename: String? = null,
        @SerializedName("mediaType") val mediaType: String? = null,
        @SerializedName("mime") val mime: String? = null,
        @SerializedName("type") val type: String? = null,
    )

    private data class SkillDto(
        @SerializedName("name") val name: String? = null,
        @SerializedName("source") val source: String? = null,
        @SerializedName("url") val url: String? = null,
        @SerializedName("isPublic") val isPublic: Boolean = false,
    )
}
