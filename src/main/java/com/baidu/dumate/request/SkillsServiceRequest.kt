/*
 * Wraps the skill-management HTTP endpoints for one session: two read calls fetch skill lists and
 * three write calls import or enable a skill. Each call goes through ApiClient.Instance with this
 * instance's sessionId as its tag, and Gson maps replies into the nested data classes. Read calls
 * check code, then pass result (or data when result is null) to parseSkills, which searches nested
 * wrapper objects for the first array and drops elements that fail to map. Write calls return the
 * typed reply as is and turn a null reply into an IOException.
 */
package com.baidu.dumate.request

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import java.io.IOException
import java.net.URLEncoder
import java.util.UUID

/**
 * Agent Skills 管理 API。
 *
 * 列表接口以 `code == 0` 为成功，其余一律抛 [IOException]（含 code / message）；
 * 写接口返回空响应时抛 [IOException]。
 */
class SkillsServiceRequest {

    /**
     * A new random UUID per instance, so all requests from one instance share this tag and
     * requests from separate instances carry different tags.
     */
    val sessionId: String = "SkillsService_" + UUID.randomUUID()

    companion object {
        // Held in the companion, so every instance shares one Gson for element mapping in
        // parseSkills.
        private val gson: Gson = Gson()

        /** list 响应容器字段优先级 */
        private val resultKeys = listOf("list", "items", "data", "result", "skills")

        /** 默认 platformList */
        private val defaultPlatforms = listOf("client", "app-web")
    }

    // ========== 响应模型 ==========

    /** 列表接口的原始响应，列表容器可能在 `result` 或 `data` 中。 */
    data class RawListResponse(
        @SerializedName("code") val code: Int = -1,
        @SerializedName("message") val message: String? = null,
        @SerializedName("result") val result: JsonElement? = null,
        @SerializedName("data") val data: JsonElement? = null
    )

    /**
     * Every constructor parameter has a default, so Kotlin also emits a no-arg constructor; Gson
     * can then build the object, and fields missing from the JSON keep these defaults (false for
     * flags, null otherwise).
     */
    data class MarketSkill(
        @SerializedName("name") val name: String? = null,
        @SerializedName("displayName") val displayName: String? = null,
        @SerializedName("skillName") val skillName: String? = null,
        @SerializedName("icon") val icon: String? = null,
        @SerializedName("version") val version: String? = null,
        @SerializedName("source") val source: String? = null,
        @SerializedName("enabled") val enabled: Boolean = false,
        @SerializedName("installStatus") val installStatus: String? = null,
        @SerializedName("bosZipURL") val bosZipURL: String? = null,
        @SerializedName("zipBosUrl") val zipBosUrl: String? = null,
        @SerializedName("isCombinationSkill") val isCombinationSkill: Boolean = false,
        @SerializedName("security") val security: SkillSecurity? = null
    ) {
        /**
         * Prefers bosZipURL and falls back to zipBosUrl; null only when both are null.
         */
        val downloadUrl: String?
            get() = bosZipURL ?: zipBosUrl
    }

    /** skill 纳管结果的安全扫描字段。 */
    data class SkillSecurity(
        @SerializedName("status") val status: String? = null,
        @SerializedName("level") val level: String? = null,
        @SerializedName("confidence") val confidence: String? = null,
        @SerializedName("describe") val describe: String? = null,
        @SerializedName("errorMessage") val errorMessage: String? = null,
        @SerializedName("lastError") val lastError: String? = null,
        @SerializedName("retryCount") val retryCount: Int? = null,
        @SerializedName("maxRetries") val maxRetries: Int? = null,
        @SerializedName("isLegacyPassed") val isLegacyPassed: Boolean = false,
        @SerializedName("skipWarning") val skipWarning: Boolean = false,
        @SerializedName("decision") val decision: String? = null,
        @SerializedName("riskIgnored") val riskIgnored: Boolean = false,
        @SerializedName("securityHits") val securityHits: SecurityHits? = null
    )

    data class SecurityHits(
        @SerializedName("permission") val permission: List<SecurityHit>? = null,
        @SerializedName("complianceRisk") val complianceRisk: List<SecurityHit>? = null
    )

    data class SecurityHit(
        @SerializedName("name") val name: String? = null,
        @SerializedName("level") val level: String? = null,
        @SerializedName("message") val message: String? = null
    )

    // ========== 只读：list / search ==========

    /**
     * `POST /skills/square/list`。keyword / labelCodes / platformList
     * 按传入值原样提交，默认均为空。
     */
    suspend fun searchSquare(
        keyword: String = "",
        labelCodes: List<String> = emptyList(),
        platformList: List<String> = emptyList()
    ): List<MarketSkill> {
        val body: Map<String, Any> = mapOf(
            "keyword" to keyword,
            "labelCodes" to labelCodes,
            "platformList" to platformList
        )
        val raw = ApiClient.Instance.postBodyWithRetry(
            path = "skills/square/list",
            tag = sessionId,
            body = body,
            clazz = RawListResponse::class.java
        ) ?: throw IOException("square/list returned empty response")
        if (raw.code != 0) {
            throw IOException("square/list code=${raw.code} msg=${raw.message}")
        }
        // result wins over data; data is used only when result is null.
        return parseSkills(raw.result ?: raw.data)
    }

    /** `GET /skills/list`。返回当前已纳管 skill 列表（含 enabled 状态）。 */
    suspend fun fetchSkillList(): List<MarketSkill> {
        val raw = ApiClient.Instance.getBodyWithRetry(
            "skills/list",
            sessionId,
            RawListResponse::class.java
        )
        if (raw.code != 0) {
            throw IOException("skills/list code=${raw.code} msg=${raw.message}")
        }
        return parseSkills(raw.result ?: raw.data)
    }

    /**
     * 容错解析 list 响应容器：`{result: {list: [...]}}` /
     * `{result: [...]}` / `{data: [...]}` / 顶层 `[...]`。
     * 任何容器形态都不识别时返回空 list。
     */
    private fun parseSkills(container: JsonElement?): List<MarketSkill> {
        val arr = findSkillArray(container) ?: return emptyList()
        // An element that Gson cannot map, or that maps to null, is skipped, so one bad entry
        // leaves the rest of the list intact.
        return arr.mapNotNull { elem ->
            runCatching { gson.fromJson(elem, MarketSkill::class.java) }.getOrNull()
        }
    }

    private fun findSkillArray(container: JsonElement?, depth: Int = 0): JsonArray? {
        // depth counts wrapper levels below the container passed in; anything nested deeper than 3
        // is not searched.
        if (container == null || container.isJsonNull || depth > 3) return null
        // A bare array is accepted as is at any depth up to the limit, without checking what its
        // elements are.
        if (container.isJsonArray) return container.asJsonArray
        // Primitives such as a string or number cannot hold a list, so they end this branch of the
        // search.
        if (!container.isJsonObject) return null
        val obj = container.asJsonObject
        for (key in resultKeys) {
            val nested = obj[key] ?: continue
            // Example: {"result":{"list":[a,b]}} gives parseSkills {"list":[a,b]} at depth 0; the
            // list key recurses at depth 1, finds the array and returns [a,b].
            val found = findSkillArray(nested, depth + 1)
            // A key whose value holds no array does not stop the search; the loop moves on to the
            // next key.
            if (found != null) return found
        }
        return null
    }

    // ========== 写操作： 导入 / 启用 ==========

    /** `POST /skills/enable`。name 经 URL 编码放在 query 中，force 放在请求体中。 */
    suspend fun enableSkill(name: String, force: Boolean): SkillWriteResponse {
        // URLEncoder does form encoding, so a space becomes "+", e.g. "my skill" becomes
        // "my+skill" in the query.
        val encodedName = URLEncoder.encode(name, "UTF-8")
        return ApiClient.Instance.postBodyWithRetry(
            path = "skills/enable?name=$encodedName",
            tag = sessionId,
            body = mapOf("force" to force),
            clazz = SkillWriteResponse::class.java
        ) ?: throw IOException("enable skill returned empty response: name=$name")
    }

    /**
     * `POST /skills/import/square`。从技能广场导入；`skillId` /
     * `versionId` 仅在非空时提交。
     */
    suspend fun importFromSquare(
        name: String,
        overwrite: Boolean = true,
        scope: String = "project",
        skillId: String? = null,
        versionId: String? = null
    ): SkillWriteResponse {
        // A mutable map is used so that optional fields can be added only when present, rather
        // than sent as JSON null.
        val body = HashMap<String, Any>()
        body["name"] = name
        body["overwrite"] = overwrite
        body["scope"] = scope
        if (skillId != null) body["skillId"] = skillId
        if (versionId != null) body["versionId"] = versionId
        return ApiClient.Instance.postBodyWithRetry(
            path = "skills/import/square",
            tag = sessionId,
            body = body,
            clazz = SkillWriteResponse::class.java
        ) ?: throw IOException("import/square returned empty response: name=$name")
    }

    /**
     * `POST /skills/import/url`。从 zip 地址导入；`platformList`
     * 未传时默认 `[client, app-web]`。
     */
    suspend fun importFromUrl(
        url: String,
        overwrite: Boolean = true,
        scope: String = "project",
        source: String? = null,
        platformList: List<String>? = null,
        version: String? = null
    ): SkillWriteResponse {
        val body = HashMap<String, Any>()
        body["url"] = url
        body["overwrite"] = overwrite
        body["scope"] = scope
        // The version is nested under meta rather than sent at the top level.
        if (version != null) body["meta"] = mapOf("version" to version)
        if (source != null) body["source"] = source
        // official 来源且未指定 platformList 时不提交该字段
        if (source != "official" || platformList != null) {
            body["platformList"] = platformList ?: defaultPlatforms
        }
        return ApiClient.Instance.postBodyWithRetry(
            path = "skills/import/url",
            tag = sessionId,
            body = body,
            clazz = SkillWriteResponse::class.java
        ) ?: throw IOException("import/url returned empty response")
    }

}
