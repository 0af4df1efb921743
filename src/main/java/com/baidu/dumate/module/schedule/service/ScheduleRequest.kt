/*
 * Wraps the scheduler job HTTP endpoints (listing, pinning, reading, creating, changing and
 * running jobs) as suspend functions. Each call builds its URL with resolveHost or
 * Hosts.pickByEnvironment and sends it through DuMateApiClient under this instance's tag.
 * requestAsync turns the client callback into either a resumed value or an IOException.
 * checkResult then rejects any nonzero code before the payload is unwrapped. The companion flag
 * useLocalStore sends only the list, detail and history reads to MockScheduleRepository, while
 * writes and routing always use the client.
 */
package com.baidu.dumate.module.schedule.service

import com.baidu.dumate.bean.BaseBean
import com.baidu.dumate.bean.SchedulerJobBean
import com.baidu.dumate.bean.SchedulerJobCreateBean
import com.baidu.dumate.bean.SchedulerJobDetailBean
import com.baidu.dumate.bean.SchedulerJobHistoryBean
import com.baidu.dumate.bean.SchedulerJobHistoryEnterpriseBean
import com.baidu.dumate.bean.SchedulerJobHistoryPage
import com.baidu.dumate.bean.SchedulerJobListBean
import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.request.DuMateApiClient
import com.baidu.dumate.request.Hosts
import com.google.gson.annotations.SerializedName
import java.io.IOException
import java.net.URLEncoder
import java.util.TimeZone
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The default tag appends the identity hash of a fresh object, so each instance normally gets its
 * own tag. All requests from one instance share it, and both cancelPending and coroutine
 * cancellation act on that tag.
 */
class ScheduleRequest(private val tag: String = "ScheduleRepository_" + System.identityHashCode(Any())) {

    /**
     * Thrown when the outer code is 0 but the nested create result reports success=false.
     * Extending IOException lets callers that catch IOException handle it, while the subtype tells
     * it apart from transport failures.
     */
    class CreateBusinessException(message: String) : IOException(message)

    /**
     * Same role as CreateBusinessException, but for a trigger result with success=false.
     */
    class TriggerBusinessException(message: String) : IOException(message)

    /**
     * Request shape for createJob: message is nested under "executor", and an empty workdir,
     * workspaceId or bindDeviceId is left out of the body. timezone defaults to the device zone id
     * at the moment the input is constructed.
     */
    data class CreateInput(
        val name: String,
        val cronExpr: String,
        val message: String,
        val workdir: String? = null,
        val workspaceId: String? = null,
        val enabled: Boolean = true,
        val timezone: String = TimeZone.getDefault().id,
        val schedulerMode: String = "cloud",
        val bindDeviceId: String = "",
        val taskType: String = "unknown",
        val createdVia: String = "manual",
        val runStartTimeMs: Long = 0L,
    )

    /**
     * Unlike CreateInput, workdir and enabled have no defaults and there is no createdVia.
     * updateJob always sends workdir, even when it is empty.
     */
    data class UpdateInput(
        val id: String,
        val name: String,
        val cronExpr: String,
        val message: String,
        val workdir: String,
        val workspaceId: String? = null,
        val enabled: Boolean,
        val timezone: String = TimeZone.getDefault().id,
        val schedulerMode: String = "cloud",
        val bindDeviceId: String = "",
        val taskType: String = "unknown",
        val runStartTimeMs: Long = 0L,
    )

    /**
     * hasMore is inferred from how full the page is, not read from the server; see fetchJobList.
     */
    data class ListResponse(
        val items: List<SchedulerJobBean>,
        val page: Int,
        val size: Int,
        val hasMore: Boolean,
    )

    /**
     * Routing decide 请求体。POST `/scheduler/job/routing/decide`。
     */
    private data class RoutingDecideBody(
        @SerializedName("query") private val query: String,
    )

    /**
     * Routing decide 响应体，`result.decision` 为决策结果。
     */
    data class RoutingDecideResponse(
        @SerializedName("code") val code: Int = -1,
        @SerializedName("message") val message: String? = null,
        @SerializedName("success") val success: Boolean = false,
        @SerializedName("result") val result: RoutingDecideResult? = null,
    )

    data class RoutingDecideResult(
        @SerializedName("sessionID") val sessionId: String? = null,
        @SerializedName("ephemeral") val ephemeral: Boolean = false,
        @SerializedName("decision") val decision: RoutingDecision? = null,
    )

    data class RoutingDecision(
        @SerializedName("task_type") val taskType: String? = null,
        @SerializedName("platform") val platform: String? = null,
        @SerializedName("model_type") val modelType: String? = null,
        @SerializedName("reason") val reason: String? = null,
        @SerializedName("model_type_reason") val modelTypeReason: String? = null,
    )

    /**
     * Body shared by delete, trigger, start and stop.
     */
    private data class JobIdBody(
        @SerializedName("jobId") private val jobId: String,
    )

    /**
     * Two-level envelope: checkResult checks the outer code, and the inner result.success decides
     * whether triggerJob throws TriggerBusinessException.
     */
    private data class TriggerResponse(
        @SerializedName("code") val code: Int = -1,
        @SerializedName("message") val message: String? = null,
        @SerializedName("result") val result: TriggerResult? = null,
    )

    private data class TriggerResult(
        @SerializedName("code") val code: String = "",
        @SerializedName("message") val message: String = "",
        @SerializedName("success") val success: Boolean = false,
    )

    /**
     * Cancels by tag, so it reaches every request this instance has issued, not a single call.
     */
    fun cancelPending() {
        DuMateApiClient.Instance.cancelByTag(tag)
    }

    suspend fun listJobs(page: Int, size: Int): ListResponse = fetchJobList(
        path = "/scheduler/job/list",
        page = page,
        size = size,
    )

    /**
     * Enterprise logins keep the original list path; all other logins use the v3 path.
     */
    suspend fun listJobsV3(page: Int, size: Int): ListResponse = fetchJobList(
        path = if (LoginManager.isEnterpriseLogin()) "/scheduler/job/list" else "/scheduler/job/list/v3",
        page = page,
        size = size,
    )

    /**
     * 「置顶抽屉」专用 jobs 列表拉取。
     *
     * - 企业登录：走 `/scheduler/job/list`。
     * - 其他登录：走 `/scheduler/job/list/pinned`。
     */
    suspend fun listPinnedJobs(page: Int, size: Int): ListResponse {
        val path = if (LoginManager.isEnterpriseLogin()) "/scheduler/job/list" else "/scheduler/job/list/pinned"
        return fetchJobList(path = path, page = page, size = size)
    }

    /**
     * 调整任务置顶状态。`pinned=true` 置顶，`false` 取消置顶。
     * `/scheduler/job/pin` 用 int 表达布尔（1=置顶，0=取消），这里统一映射。
     * jobId 必填；调用方传空串会被 require 抛错。
     */
    suspend fun setPinned(jobId: String, pinned: Boolean) {
        require(jobId.isNotEmpty()) { "jobId is required" }
        val response = requestAsync(BaseBean::class.java) { callback ->
            DuMateApiClient.Instance.postWithCallback(
                resolveHost("/scheduler/job/pin"),
                tag,
                PinBody(jobId = jobId, pinned = if (pinned) 1 else 0),
                BaseBean::class.java,
                callback,
            )
        }
        // Only the code of the BaseBean response is used; apart from transport errors, a nonzero
        // code is the only failure signal.
        checkResult(response.code, response.message)
    }

    private data class PinBody(
        @SerializedName("jobId") private val jobId: String,
        @SerializedName("pinned") private val pinned: Int,
    )

    /**
     * 统一的 jobs 列表拉取实现，各列表接口共用。
     */
    private suspend fun fetchJobList(path: String, page: Int, size: Int): ListResponse {
        /**
         * Pages are 1-based, so a page of 0 or below becomes 1, and a size below 1 becomes 1.
         */
        val safePage = page.coerceAtLeast(1)
        val safeSize = size.coerceAtLeast(1)
        /**
         * Local mode returns the whole mock list as one page without slicing by page or size, and
         * sets hasMore=false so paging stops.
         */
        if (useLocalStore) {
            return ListResponse(
                items = MockScheduleRepository.jobs,
                page = safePage,
                size = safeSize,
                hasMore = false,
            )
        }

        /**
         * The second form is fixed to /v1/scheduler/job/list whatever path was passed, so the
         * plain, v3 and pinned lists differ only in the first form.
         */
        val url = Hosts.pickByEnvironment(path, "/v1/scheduler/job/list") +
            "?page=$safePage&size=$safeSize"
        val response = requestAsync(SchedulerJobListBean::class.java) { callback ->
            DuMateApiClient.Instance.getWithCallback(url, tag, SchedulerJobListBean::class.java, callback)
        }
        checkResult(response.code, response.message)
        /**
         * A null result is treated as an empty page, not as an error.
         */
        val items = response.result ?: emptyList()
        /**
         * hasMore is true when the page came back full. With size 20, 20 items gives true and 7
         * gives false. A last page of exactly 20 therefore leads to one more request that returns
         * empty.
         */
        return ListResponse(
            items = items,
            page = safePage,
            size = safeSize,
            hasMore = items.size >= safeSize,
        )
    }

    /**
     * 询问服务端应该走哪套调度链路。
     *
     * @return 命中的 [RoutingDecision]，未返回则为 null
     */
    suspend fun decideRouting(query: String): RoutingDecision? {
        val response = requestAsync(RoutingDecideResponse::class.java) { callback ->
            DuMateApiClient.Instance.postWithCallback(
                resolveHost("/scheduler/job/routing/decide"),
                tag,
                RoutingDecideBody(query = query),
                RoutingDecideResponse::class.java,
                callback,
            )
        }
        checkResult(response.code, response.message)
        // Returns null when either result or decision is missing; a nonzero code has already
        // thrown above.
        return response.result?.decision
    }

    suspend fun getJob(jobId: String): SchedulerJobBean {
        require(jobId.isNotEmpty()) { "jobId is required" }
        // A missed mock lookup throws the same IOException type as network errors, so callers
        // handle both paths alike.
        if (useLocalStore) {
            return MockScheduleRepository.findJob(jobId)
                ?: throw IOException("job not found")
        }

        // The parameter name comes from jobIdKey and the id is URL-encoded, so an id containing &
        // or spaces stays one parameter.
        val url = resolveHost("/scheduler/job/detail") + "?${jobIdKey()}=${URLEncoder.encode(jobId, "UTF-8")}"
        val response = requestAsync(SchedulerJobDetailBean::class.java) { callback ->
            DuMateApiClient.Instance.getWithCallback(
                url,
                tag,
                SchedulerJobDetailBean::class.java,
                callback,
            )
        }
        checkResult(response.code, response.message)
        // Code 0 with no job is treated as a failure, never returned as null.
        return response.job ?: throw IOException("empty result")
    }

    /**
     * 拉取任务的执行历史。
     *
     * - 企业登录：响应为 [SchedulerJobHistoryEnterpriseBean]。
     * - 其他登录：响应为 [SchedulerJobHistoryBean]。
     *
     * 两者对外统一返回 [SchedulerJobHistoryPage]。
     */
    suspend fun getJobHistory(
        jobId: String,
        limit: Int,
        offset: Int,
    ): SchedulerJobHistoryPage {
        require(jobId.isNotEmpty()) { "jobId is required" }
        // The mock path receives limit and offset exactly as given, before the clamping below.
        if (useLocalStore) {
            return MockScheduleRepository.getJobHistory(jobId, limit, offset)
        }
        // Clamps limit to at least 1 and offset to at least 0. For example, limit=0 and offset=-5
        // become limit=1&offset=0.
        val safeLimit = limit.coerceAtLeast(1)
        val safeOffset = offset.coerceAtLeast(0)
        val url = resolveHost("/scheduler/job/history") +
            "?${jobIdKey()}=" + URLEncoder.encode(jobId, "UTF-8") +
            "&limit=$safeLimit" +
            "&offset=$safeOffset"
        // Both login kinds use the same URL; only the response class, and so how deep the page is
        // nested, differs.
        if (LoginManager.isEnterpriseLogin()) {
            val response = requestAsync(SchedulerJobHistoryEnterpriseBean::class.java) { callback ->
                DuMateApiClient.Instance.getWithCallback(
                    url,
                    tag,
                    SchedulerJobHistoryEnterpriseBean::class.java,
                    callback,
                )
            }
            checkResult(response.code, response.message)
            // The enterprise response holds the page directly in result.
            return response.result ?: SchedulerJobHistoryPage(emptyList(), 0)
        }
        val response = requestAsync(SchedulerJobHistoryBean::class.java) { callback ->
            DuMateApiClient.Instance.getWithCallback(
                url,
                tag,
                SchedulerJobHistoryBean::class.java,
                callback,
            )
        }
        checkResult(response.code, response.message)
        // Here the page sits one level deeper, at result.result. A missing level yields an empty
        // SchedulerJobHistoryPage instead of throwing.
        return response.result?.result ?: SchedulerJobHistoryPage(emptyList(), 0)
    }

    suspend fun createJob(input: CreateInput): SchedulerJobBean {
        // The message is wrapped as executor.message, the same shape updateJob sends.
        val executor = mapOf(
            "message" to input.message,
        )
        // concurrency is always "forbid"; CreateInput offers no way to change it.
        val body = mutableMapOf<String, Any>(
            "name" to input.name,
            "cronExpr" to input.cronExpr,
            "enabled" to input.enabled,
            "timezone" to input.timezone,
            "concurrency" to "forbid",
            "executor" to executor,
            "schedulerMode" to input.schedulerMode,
            "taskType" to input.taskType,
            "createdVia" to input.createdVia,
            "runStartTimeMs" to input.runStartTimeMs,
        )
        // 可选字段为空时不上传
        input.workspaceId?.takeIf { it.isNotEmpty() }?.let { body["workspaceId"] = it }
        input.workdir?.takeIf { it.isNotEmpty() }?.let { body["workdir"] = it }
        // bindDeviceId is non-null, so only emptiness is checked.
        input.bindDeviceId.takeIf { it.isNotEmpty() }?.let { body["bindDeviceId"] = it }

        val response = requestAsync(SchedulerJobCreateBean::class.java) { callback ->
            DuMateApiClient.Instance.postWithCallback(
                resolveHost("/scheduler/job/create"),
                tag,
                body,
                SchedulerJobCreateBean::class.java,
                callback,
            )
        }
        // Three failure layers follow: a nonzero outer code or a missing result throws
        // IOException, and result.success=false throws CreateBusinessException.
        checkResult(response.code, response.message)
        val result = response.result ?: throw IOException("empty result")
        if (!result.success) {
            // Message fallback order is result.message if non-empty, else result.code, else
            // "create failed". For example, message "" with code "QUOTA" gives "QUOTA".
            val message = result.message.ifEmpty {
                result.code.ifEmpty { "create failed" }
            }
            throw CreateBusinessException(message)
        }
        // A successful result that carries no job still fails with IOException.
        return result.result ?: throw IOException("empty job result")
    }

    suspend fun updateJob(input: UpdateInput): SchedulerJobBean {
        // Mirrors createJob's body but always carries id and workdir and has no createdVia.
        val body = mutableMapOf<String, Any>(
            "id" to input.id,
            "name" to input.name,
            "cronExpr" to input.cronExpr,
            "enabled" to input.enabled,
            "timezone" to input.timezone,
            "workdir" to input.workdir,
            "concurrency" to "forbid",
            "executor" to mapOf("message" to input.message),
            "schedulerMode" to input.schedulerMode,
            "taskType" to input.taskType,
            "runStartTimeMs" to input.runStartTimeMs,
        )
        // Only null is dropped here, so an empty workspaceId is still sent, unlike in createJob.
        input.workspaceId?.let { body["workspaceId"] = it }
        input.bindDeviceId.takeIf { it.isNotEmpty() }?.let { body["bindDeviceId"] = it }

        val response = requestAsync(SchedulerJobDetailBean::class.java) { callback ->
            DuMateApiClient.Instance.postWithCallback(
                resolveHost("/scheduler/job/update"),
                tag,
                body,
                SchedulerJobDetailBean::class.java,
                callback,
            )
        }
        checkResult(response.code, response.message)
        return response.job ?: throw IOException("empty result")
    }

    suspend fun deleteJob(jobId: String) {
        // The response is parsed as SchedulerJobDetailBean, but only its code is checked and the
        // job payload is ignored.
        require(jobId.isNotEmpty()) { "jobId is required" }
        val response = requestAsync(SchedulerJobDetailBean::class.java) { callback ->
            DuMateApiClient.Instance.postWithCallback(
                resolveHost("/scheduler/job/delete"),
                tag,
                JobIdBody(jobId = jobId),
                SchedulerJobDetailBean::class.java,
                callback,
            )
        }
        checkResult(response.code, response.message)
    }

    suspend fun triggerJob(jobId: String) {
        require(jobId.isNotEmpty()) { "jobId is required" }
        val response = requestAsync(TriggerResponse::class.java) { callback ->
            DuMateApiClient.Instance.postWithCallback(
                resolveHost("/scheduler/job/trigger"),
                tag,
                JobIdBody(jobId = jobId),
                TriggerResponse::class.java,
                callback,
            )
        }
        checkResult(response.code, response.message)
        // A missing inner result counts as failure even when the outer code is 0.
        val result = response.result ?: throw IOException("empty result")
        if (!result.success) {
            // Same fallback as createJob: the message, then the code, then "trigger failed".
            throw TriggerBusinessException(result.message.ifEmpty { result.code.ifEmpty { "trigger failed" } })
        }
    }

    /**
     * Start and stop share fetchJob and differ only in path.
     */
    suspend fun startJob(jobId: String): SchedulerJobBean = fetchJob("/scheduler/job/start", jobId)

    suspend fun stopJob(jobId: String): SchedulerJobBean = fetchJob("/scheduler/job/stop", jobId)

    /**
     * Query parameter name for the detail and history URLs, chosen by Hosts.pickByEnvironment from
     * "jobID" and "jobId".
     */
    private fun jobIdKey(): String = Hosts.pickByEnvironment("jobID", "jobId")

    /**
     * POSTs JobIdBody and returns the job from the detail envelope; code 0 without a job throws.
     */
    private suspend fun fetchJob(path: String, jobId: String): SchedulerJobBean {
        require(jobId.isNotEmpty()) { "jobId is required" }
        val response = requestAsync(SchedulerJobDetailBean::class.java) { callback ->
            DuMateApiClient.Instance.postWithCallback(
                resolveHost(path),
                tag,
                JobIdBody(jobId = jobId),
                SchedulerJobDetailBean::class.java,
                callback,
            )
        }
        checkResult(response.code, response.message)
        return response.job ?: throw IOException("empty result")
    }

    /**
     * Only code 0 passes; any other value throws IOException with the code and message. For
     * example, code 401 with a null message gives "code=401 msg=".
     */
    private fun checkResult(code: Int, message: String?) {
        if (code != 0) {
            throw IOException("code=$code msg=${message.orEmpty()}")
        }
    }

    /**
     * Gives Hosts.pickByEnvironment the bare path and the same path with a /v1 prefix, e.g.
     * "/scheduler/job/pin" and "/v1/scheduler/job/pin".
     */
    private fun resolveHost(path: String): String = Hosts.pickByEnvironment(path, "/v1$path")

    /**
     * Bridges the callback API to suspension, so block must hand the supplied callback to the
     * client call. onSuccess resumes with the parsed value, and onFailure resumes with an
     * IOException carrying the error string.
     */
    private suspend fun <T> requestAsync(clazz: Class<T>, block: (DuMateApiClient.ResponseCallback<T>) -> Unit): T {
        return suspendCancellableCoroutine { cont ->
            cont.invokeOnCancellation {
                // Cancelling this coroutine cancels by the shared tag, which also reaches other
                // requests this instance has in flight.
                cancelPending()
            }
            block(object : DuMateApiClient.ResponseCallback<T> {
                override fun onFailure(error: String) {
                    cont.resumeWithException(IOException(error))
                }

                override fun onSuccess(data: T) {
                    cont.resume(data)
                }
            })
        }
    }

    companion object {
        /**
         * 是否使用本地 Mock 数据，默认 false；为 true 时走 MockScheduleRepository。
         */
        @JvmField
        var useLocalStore: Boolean = false

        fun isEnabled(): Boolean = false

        fun setEnabled(enabled: Boolean) {
            // 不做任何处理
        }
    }
}
