/*
 * Fetches the list of skills from a backend and turns each JSON record into a SkillItem for the
 * UI. It picks the installed-skills endpoint when the user is logged in and the public list
 * otherwise. Each fetch suspends in suspendCancellableCoroutine and hands ApiClient a callback
 * that either resumes the continuation with the mapped items or resumes it with an IOException.
 * Both endpoints share this instance's tag, so cancelling the coroutine cancels every request the
 * instance has in flight. The mapping extensions drop records that lack a usable key.
 */
package com.baidu.dumate.request

import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.widget.SkillItem
import com.google.gson.annotations.SerializedName
import java.io.IOException
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Skill列表请求类
 * 已登录时调用 /v1/skills/installed_skills，否则调用 skills/list?enable=true
 */
class SkillListRequest {

    // 请求的唯一标识，用于取消请求
    private val tag: String = "SkillList_" + UUID.randomUUID()

    /**
     * Skill数据类
     */
    data class SkillResult(
        @SerializedName("name") val name: String? = null,
        @SerializedName("displayName") val displayName: String? = null,
        @SerializedName("skillName") val skillName: String? = null,
        @SerializedName("icon") val icon: String? = null,
        @SerializedName("version") val version: String? = null,
        @SerializedName("remark") val remark: String? = null,
        @SerializedName("description") val description: String? = null,
        @SerializedName("bosZipURL") val bosZipURL: String? = null,
        /** 优先级：bosZipURL > zipBosUrl */
        @SerializedName("zipBosUrl") val zipBosUrl: String? = null,
        @SerializedName("source") val source: String? = null,
        @SerializedName("isCombinationSkill") val isCombinationSkill: Boolean = false,
        @SerializedName("embeddedSkills") val embeddedSkills: List<EmbeddedSkillResult>? = null
    )

    /**
     * 嵌入技能数据类（组合技能内嵌的技能）
     */
    data class EmbeddedSkillResult(
        @SerializedName("code") val code: String? = null,
        @SerializedName("name") val name: String? = null,
        @SerializedName("remark") val remark: String? = null,
        @SerializedName("description") val description: String? = null
    )

    /**
     * 响应数据类
     */
    data class Response(
        @SerializedName("code") val code: Int = -1,
        @SerializedName("message") val message: String? = null,
        @SerializedName("result") val result: List<SkillResult>? = null
    )

    /**
     * 企业技能数据类（/v1/skills/installed_skills 返回）
     */
    data class EnterpriseSkillResult(
        @SerializedName("skillId") val skillId: String? = null,
        @SerializedName("name") val name: String? = null,
        @SerializedName("skillName") val skillName: String? = null,
        @SerializedName("icon") val icon: String? = null,
        @SerializedName("version") val version: String? = null,
        @SerializedName("description") val description: String? = null,
        @SerializedName("bosZipURL") val bosZipURL: String? = null,
        @SerializedName("zipBosUrl") val zipBosUrl: String? = null,
        @SerializedName("source") val source: String? = null,
        @SerializedName("enabled") val enabled: Boolean = false,
        @SerializedName("installStatus") val installStatus: String? = null,
        @SerializedName("isCombinationSkill") val isCombinationSkill: Boolean = false,
        @SerializedName("embeddedSkills") val embeddedSkills: List<EmbeddedSkillResult>? = null
    )

    /**
     * Payload under "result" for the enterprise endpoint; the skill list sits one level deeper,
     * under "data", than in the public response.
     */
    data class EnterpriseResultData(
        @SerializedName("data") val data: List<EnterpriseSkillResult>? = null,
        @SerializedName("total") val total: Int = 0
    )

    /**
     * Envelope for the enterprise endpoint, where a code of 0 means success; it defaults to -1 if
     * the JSON has no code.
     */
    data class EnterpriseResponse(
        @SerializedName("code") val code: Int = -1,
        @SerializedName("message") val message: String? = null,
        @SerializedName("result") val result: EnterpriseResultData? = null
    )

    companion object

    /**
     * 取消当前请求
     */
    fun cancelRequests() {
        // The tag is random per instance, so this cancels only requests started by this object,
        // from either endpoint, and leaves other SkillListRequest instances alone.
        ApiClient.Instance.cancelByTag(tag)
    }

    /**
     * 获取Skill列表（协程版本）
     * - 已登录 → 调用企业接口 /v1/skills/installed_skills
     * - 未登录 → 调用公共接口 skills/list?enable=true
     */
    suspend fun fetchSkills(): List<SkillItem> {
        // Login state is read once, when the call is made, so logging in or out while the request
        // is in flight does not switch endpoints.
        return if (LoginManager.isLoggedIn()) {
            fetchEnterpriseSkills()
        } else {
            fetchPublicSkills()
        }
    }

    /**
     * 获取公共接口 skills/list?enable=true
     */
    suspend fun fetchPublicSkills(): List<SkillItem> = suspendCancellableCoroutine { continuation ->
        continuation.invokeOnCancellation { cancelRequests() }

        val url = "/skills/list?enable=true"
        // SkillsCallback maps the parsed Response and resumes the suspended caller; cancelling the
        // coroutine routes back through cancelRequests via invokeOnCancellation.
        ApiClient.Instance.get(url, tag, Response::class.java, SkillsCallback(continuation, this))
    }

    /**
     * 获取企业接口 /v1/skills/installed_skills
     */
    suspend fun fetchEnterpriseSkills(): List<SkillItem> = suspendCancellableCoroutine { continuation ->
        continuation.invokeOnCancellation { cancelRequests() }

        // The request asks for up to 10000 records in one call; only that single page is read.
        val url = "/v1/skills/installed_skills?limit=10000"
        ApiClient.Instance.get(url, tag, EnterpriseResponse::class.java, EnterpriseSkillsCallback(continuation, this))
    }

    /**
     * The request field is the same instance as the outer this, and with(request) brings the
     * private mapping extensions into scope inside the callback.
     */
    private inner class EnterpriseSkillsCallback(
        private val cont: CancellableContinuation<List<SkillItem>>,
        private val request: SkillListRequest
    ) : ApiClient.ResponseCallback<EnterpriseResponse> {
        override fun onSuccess(data: EnterpriseResponse) {
            if (data.code != 0) {
                // A non-zero code ends the fetch with an error even if a list came back; code 5
                // with no message becomes "code=5 msg=null".
                cont.resumeWithException(IOException("code=${data.code} msg=${data.message}"))
                return
            }
            // A null result or a null data list gives an empty list, not an error; mapNotNull
            // drops records that toEnterpriseItem rejects.
            val items = data.result?.data.orEmpty().mapNotNull { with(request) { it.toEnterpriseItem() } }
            cont.resume(items)
        }

        override fun onFailure(error: String) {
            // Transport or parse failures arrive as a plain string and are wrapped so the
            // suspended caller sees an IOException.
            cont.resumeWithException(IOException(error))
        }
    }

    private inner class SkillsCallback(
        private val cont: CancellableContinuation<List<SkillItem>>,
        private val request: SkillListRequest
    ) : ApiClient.ResponseCallback<Response> {
        override fun onSuccess(data: Response) {
            if (data.code != 0) {
                // API返回错误，直接以失败处理
                cont.resumeWithException(IOException("code=${data.code} msg=${data.message}"))
                return
            }
            // A null result list resumes the caller with an empty list. Items without name or
            // displayName are skipped, not reported.
            val items = data.result.orEmpty().mapNotNull { with(request) { it.toSkillItem() } }
            cont.resume(items)
        }

        override fun onFailure(error: String) {
            cont.resumeWithException(IOException(error))
        }
    }

    /**
     * Needs only a code to build an item; a null or blank name falls back to the code, so code
     * "a1" with name " " is shown as "a1".
     */
    fun EmbeddedSkillResult.toEmbeddedItem(): SkillItem? {
        val skillCode = code ?: return null
        return SkillItem(
            code = skillCode,
            displayName = name?.takeIf { it.isNotBlank() } ?: skillCode,
            remark = remark ?: "",
            description = description ?: ""
        )
    }

    private fun EnterpriseSkillResult.toEnterpriseItem(): SkillItem? {
        // Only enabled skills are kept, because enabled defaults to false when the field is
        // absent.
        if (!enabled) return null
        // A missing installStatus passes, but any present value other than exactly "installed"
        // drops the record; "installing" is dropped.
        if (installStatus != null && installStatus != "installed") return null
        // 优先用 skillName 作业务主键，为空时回退到 skillId
        val businessKey = skillName?.takeIf { it.isNotBlank() } ?: skillId ?: return null
        val displayName = name?.takeIf { it.isNotBlank() } ?: businessKey
        // Both remark and description come from description, since this record has no remark
        // field. isTrusted is true only when source equals "official", and bosZipURL wins over
        // zipBosUrl when both are set.
        return SkillItem(
            code = businessKey,
            displayName = displayName,
            remark = description ?: "",
            description = description ?: "",
            isTrusted = source == "official",
            skillName = businessKey,
            icon = icon,
            isCombinationSkill = isCombinationSkill,
            embeddedSkills = embeddedSkills.orEmpty().mapNotNull { it.toEmbeddedItem() },
            bosZipURL = bosZipURL ?: zipBosUrl,
            version = version,
            source = source
        )
    }

    private fun SkillResult.toSkillItem(): SkillItem? {
        // The return null inside the argument list rejects the whole record if name or displayName
        // is null; blank strings are not checked here, unlike in the enterprise mapping.
        return SkillItem(
            code = name ?: return null,
            displayName = displayName ?: return null,
            remark = remark ?: "",
            description = description ?: "",
            isTrusted = source == "official",
            skillName = skillName,
            icon = icon,
            isCombinationSkill = isCombinationSkill,
            embeddedSkills = embeddedSkills.orEmpty().mapNotNull { it.toEmbeddedItem() },
            bosZipURL = bosZipURL ?: zipBosUrl,
            version = version,
            source = source
        )
    }
}
