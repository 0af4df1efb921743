/*
 * Builds the sidebar's session list by starting session-list, question, status-map and
 * scheduler-job requests as parallel coroutines and merging their results into TypedSession rows.
 * Callback-style ApiClient calls are wrapped in suspendCancellableCoroutine, and most request
 * failures become empty lists so that one failed source does not cancel its siblings, while
 * CancellationException is always rethrown. partition turns raw beans into rows and keeps one
 * pinned state, then dedupeByKey (or distinctBy) and filterByQuery merge, sort and trim the rows.
 * buildSidebar either delegates to a Fetcher chosen by ScheduleAccess.isAvailable(), or loads
 * pinned and unpinned pages separately and falls back to the previous items for a half that
 * failed. The tagged ApiClient calls share the "SessionList" tag that cancelSessionList passes to
 * cancelByTag.
 */
package com.baidu.dumate.request

import com.baidu.dumate.bean.QuestionListBean
import com.baidu.dumate.bean.QuestionRequestBean
import com.baidu.dumate.bean.SchedulerJobBean
import com.baidu.dumate.bean.SessionCreateBean
import com.baidu.dumate.bean.SessionListBean
import com.baidu.dumate.bean.SessionStatusItemBean
import com.baidu.dumate.bean.SessionStatusMapBean
import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.module.schedule.ScheduleAccess
import com.baidu.dumate.module.schedule.service.ScheduleRequest
import com.baidu.dumate.store.UserLogicPrefs
import java.net.URLEncoder
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine

class SessionSidebarRepository {

    /**
     * Shared by the job-page and scheduler-job calls, and created on first use.
     */
    private val scheduleRequest: ScheduleRequest by lazy {
        ScheduleRequest()
    }

    /**
     * A strategy that returns the finished sidebar list in one call; createFetcher picks the
     * implementation for each request.
     */
    interface Fetcher {
        suspend fun fetch(params: SessionParams): List<TypedSession>
    }

    /**
     * Defaults ask for root sessions of all device types with no search and a limit of 10000;
     * buildQueryString leaves out null or empty optional fields.
     */
    data class SessionParams(
        val roots: Boolean = true,
        val search: String = "",
        val limit: Int = 10000,
        val deviceTypes: String = "all",
        val source: String? = null,
        val workspaceId: String? = null,
        val projectId: String? = null,
        val isPinned: Boolean? = null
    ) {
        /**
         * Prints the same fields as the generated toString, but under the label Params.
         */
        override fun toString(): String =
            "Params(roots=$roots, search=$search, limit=$limit, deviceTypes=$deviceTypes, source=$source" +
                ", workspaceId=$workspaceId, projectId=$projectId, isPinned=$isPinned)"
    }

    /**
     * When a flag is true, the items of that pinned half are the caller's previous items, not
     * fresh ones.
     */
    data class SidebarResult(
        val items: List<TypedSession>,
        val pinnedFailed: Boolean,
        val unpinnedFailed: Boolean
    )

    /**
     * success = false marks an empty value that comes from a failed request, which an empty list
     * alone cannot tell apart from a genuinely empty page.
     */
    internal data class FetchResult<T>(
        val value: List<T>,
        val success: Boolean
    ) {
        val items: List<T> get() = value
    }

    /**
     * iconType is 0 for a plain session, 1 for one backed by a scheduler job and 2 for one with a
     * question entry, which takes precedence over a job; see createSessionFromCreate and
     * jobToSession.
     */
    data class TypedSession(
        val id: String,
        val title: String,
        val updatedAt: Long,
        val iconType: Int,
        val isPinned: Boolean = false,
        val deviceId: String? = null,
        val directory: String? = null,
        val taskStatus: String? = null,
        val scheduleLastStatus: String? = null,
        val readStatus: String? = "read",
        val source: String? = null,
        val jobId: String? = null,
        val latestSessionId: String? = null,
        val schedulerMode: String? = null,
        val autoModelLevel: String? = null,
        val execEnv: String? = null
    )

    fun requestSessionList(
        params: SessionParams,
        callback: ApiClient.ResponseCallback<SessionListBean>
    ) {
        /**
         * The query string comes from buildQueryString, and the "SessionList" tag is the one
         * cancelSessionList cancels by.
         */
        val url = Hosts.pickByEnvironment("/session/list", "/v1/session/list")
        ApiClient.Instance.get(
            url + buildQueryString(params),
            "SessionList",
            SessionListBean::class.java,
            callback
        )
    }

    /**
     * Returns fresh items together with per-half failure flags; previous supplies fallback rows
     * for a half whose requests failed.
     */
    suspend fun buildSidebar(previous: List<TypedSession>): SidebarResult = coroutineScope {
        // This path always reports both flags false, because the fetchers turn failures into empty
        // lists instead of signalling them.
        if (LoginManager.instance.isLoggedIn() || ScheduleRequest.isEnabled()) {
            return@coroutineScope SidebarResult(
                items = fetchWithFetcher(),
                pinnedFailed = false,
                unpinnedFailed = false
            )
        }
        // All six requests start before any await, so they run at the same time; each helper turns
        // an ordinary failure into a value rather than throwing.
        val questionsDeferred = async { awaitQuestions() }
        val statusDeferred = async { fetchSessionStatusMapOrEmpty() }
        // Computed once so that both halves request the same source.
        val source = defaultSource()
        val unpinnedCreateDeferred = async {
            awaitSessionCreatePage(SessionParams(isPinned = false, source = source))
        }
        val pinnedCreateDeferred = async {
            awaitSessionCreatePage(SessionParams(isPinned = true, source = source))
        }
        val unpinnedJobDeferred = async {
            awaitJobPage(pinned = false)
        }
        val pinnedJobDeferred = async {
            awaitJobPage(pinned = true)
        }

        // The await order has no effect on timing, because every request is already in flight.
        val questions = questionsDeferred.await()
        val statusMap = statusDeferred.await()
        val pinnedCreates = pinnedCreateDeferred.await()
        val unpinnedCreates = unpinnedCreateDeferred.await()
        val pinnedJobs = pinnedJobDeferred.await()
        val unpinnedJobs = unpinnedJobDeferred.await()

        // Both halves share the question set and status map; each half uses only its own create
        // page and job page.
        val pinned = partition(questions, statusMap, pinnedCreates.value, pinnedJobs.value, true)
        val unpinned = partition(questions, statusMap, unpinnedCreates.value, unpinnedJobs.value, false)
        // A half counts as failed if either of its requests failed, e.g. if the pinned job page
        // throws, the previous pinned rows are kept even when the pinned create page succeeded.
        val pinnedFailed = !pinnedCreates.success || !pinnedJobs.success
        val unpinnedFailed = !unpinnedCreates.success || !unpinnedJobs.success
        // A half whose requests failed keeps the items it had before.
        val previousPinned = previous.filter { it.isPinned }
        val previousUnpinned = previous.filter { !it.isPinned }
        val mergedPinned = if (pinnedFailed) previousPinned else pinned
        val mergedUnpinned = if (unpinnedFailed) previousUnpinned else unpinned

        // Deduplicating after the merge resolves a session that appears both among the kept
        // previous rows and among the fresh rows of the other half.
        SidebarResult(dedupeByKey(mergedPinned + mergedUnpinned), pinnedFailed, unpinnedFailed)
    }

    /**
     * With no arguments, uses the companion's defaultParams, which depend on the remote-control
     * preference.
     */
    suspend fun fetchWithFetcher(params: SessionParams = defaultParams()): List<TypedSession> {
        val fetcher = createFetcher()
        return fetcher.fetch(params)
    }

    /** The sidebar's sessions with the default parameters. */
    suspend fun fetchSessionList(): List<TypedSession> = fetchWithFetcher()

    /**
     * Internal entry point to the private job-page loader, keeping its success flag.
     */
    internal suspend fun fetchJobPage(pinned: Boolean): FetchResult<SchedulerJobBean> = awaitJobPage(pinned)

    internal suspend fun fetchQuestions(): List<QuestionRequestBean> = awaitQuestions()

    /**
     * Cancels by the tag that requestSessionList, awaitQuestions and fetchSessionStatusMap all
     * use, and each suspend wrapper calls it when its coroutine is cancelled.
     */
    fun cancelSessionList() {
        ApiClient.Instance.cancelByTag("SessionList")
    }

    /**
     * The search is a case-insensitive substring match on the title, and an empty search keeps
     * every row; rows come back newest first. A negative limit is clamped to 0, so limit = -5
     * gives an empty list.
     */
    fun filterByQuery(list: List<TypedSession>, params: SessionParams): List<TypedSession> {
        return list
            .filter { params.search.isEmpty() || it.title.contains(params.search, ignoreCase = true) }
            .sortedByDescending { it.updatedAt }
            .take(params.limit.coerceAtLeast(0))
    }

    /**
     * LocalFetcher is used when ScheduleAccess reports it is available, and RemoteFetcher
     * otherwise.
     */
    private fun createFetcher(): Fetcher {
        return if (ScheduleAccess.isAvailable()) LocalFetcher() else RemoteFetcher()
    }

    private fun defaultSource(): String? {
        // null means buildQueryString sends no source parameter.
        return if (ScheduleAccess.isAvailable()) "manual" else null
    }

    /**
     * Deduplicates with dedupeByKey, so a job and its session collapse into one row keyed by the
     * job id.
     */
    private inner class LocalFetcher : Fetcher {
        override suspend fun fetch(params: SessionParams): List<TypedSession> = coroutineScope {
            val tasksDeferred = async { awaitSchedulerJobs() }
            val createsDeferred = async { awaitSessionCreates(params) }
            val questionsDeferred = async { awaitQuestions() }
            val statusDeferred = async { fetchSessionStatusMapOrEmpty() }

            val tasks = tasksDeferred.await()
            // The create and question waits already resume with empty lists on failure, so this
            // wrapper only adds a guard for other exceptions while letting cancellation through.
            val creates = awaitSessionListOrEmpty(createsDeferred)
            val questions = awaitSessionListOrEmpty(questionsDeferred)
            val statusMap = awaitStatusMapOrEmpty(statusDeferred)

            // partition runs twice on the same inputs and keeps one pinned state each time, so
            // concatenating the results covers every row once per mode.
            val pinned = partition(questions, statusMap, creates, tasks, true)
            val unpinned = partition(questions, statusMap, creates, tasks, false)

            filterByQuery(dedupeByKey(pinned + unpinned), params)
        }
    }

    /**
     * Same requests as LocalFetcher, but it deduplicates by session id only.
     */
    private inner class RemoteFetcher : Fetcher {
        override suspend fun fetch(params: SessionParams): List<TypedSession> = coroutineScope {
            val jobsDeferred = async { awaitSchedulerJobs() }
            val sessionsDeferred = async { awaitSessionCreates(params) }
            val questionsDeferred = async { awaitQuestions() }
            val statusDeferred = async { fetchSessionStatusMapOrEmpty() }

            val jobs = jobsDeferred.await()
            val sessions = awaitSessionListOrEmpty(sessionsDeferred)
            val questions = awaitSessionListOrEmpty(questionsDeferred)
            val statusMap = awaitStatusMapOrEmpty(statusDeferred)

            // distinctBy keeps the first occurrence, and pinned rows come first in the
            // concatenation, so the pinned copy of a duplicated id wins.
            val pinned = partition(questions, statusMap, sessions, jobs, true)
            val unpinned = partition(questions, statusMap, sessions, jobs, false)

            (pinned + unpinned)
                .distinctBy { it.id }
                .let { filterByQuery(it, params) }
        }
    }

    /**
     * Always adds roots, limit and deviceType, so the result is never empty and always starts with
     * "?". For example, defaults with search "a b" give
     * "?roots=true&search=a+b&limit=10000&deviceType=all".
     */
    private fun buildQueryString(params: SessionParams): String {
        val parts = mutableListOf<String>()
        parts += "roots=${params.roots}"
        if (params.search.isNotEmpty()) {
            // URLEncoder uses form encoding, so spaces become "+".
            parts += "search=${URLEncoder.encode(params.search, "UTF-8")}"
        }
        parts += "limit=${params.limit}"
        parts += "deviceType=${params.deviceTypes}"
        params.source?.takeIf { it.isNotEmpty() }?.let {
            parts += "source=${URLEncoder.encode(it, "UTF-8")}"
        }
        params.workspaceId?.takeIf { it.isNotEmpty() }?.let {
            parts += "workspaceID=${URLEncoder.encode(it, "UTF-8")}"
        }
        // projectID and isPinned are sent only when the user is not logged in, which is also the
        // only case where buildSidebar requests separate pinned and unpinned pages.
        if (!LoginManager.instance.isLoggedIn()) {
            params.projectId?.takeIf { it.isNotEmpty() }?.let {
                parts += "projectID=${URLEncoder.encode(it, "UTF-8")}"
            }
            params.isPinned?.let { parts += "isPinned=$it" }
        }
        return if (parts.isEmpty()) "" else "?" + parts.joinToString("&")
    }

    /**
     * Resumes with an empty list on failure or when the result is null, so callers never see a
     * request error from here; cancelling the waiting coroutine triggers cancelSessionList.
     */
    private suspend fun awaitQuestions(): List<QuestionRequestBean> =
        suspendCancellableCoroutine { cont ->
            cont.invokeOnCancellation { cancelSessionList() }
            ApiClient.Instance.get(
                "/question",
                "SessionList",
                QuestionListBean::class.java,
                object : ApiClient.ResponseCallback<QuestionListBean> {
                    override fun onSuccess(response: QuestionListBean) {
                        // The isActive check skips a callback that arrives after cancellation,
                        // because the continuation must not be resumed then.
                        if (cont.isActive) cont.resume(response.result ?: emptyList())
                    }

                    override fun onFailure(errorMsg: String) {
                        if (cont.isActive) cont.resume(emptyList())
                    }
                }
            )
        }

    /**
     * Unlike the callback wrappers, this call reports errors as exceptions, which is why callers
     * wrap it in fetchSessionStatusMapOrEmpty or awaitStatusMapOrEmpty.
     */
    internal suspend fun fetchSessionStatusMap(): Map<String, SessionStatusItemBean> =
        ApiClient.Instance.getMapWithAuthRetry(
            "/session/status",
            "SessionList",
            SessionStatusMapBean::class.java,
            "/session/status"
        )

    /** A failed status request gives an empty map inside the async child, so it cancels no sibling. */
    private suspend fun fetchSessionStatusMapOrEmpty(): Map<String, SessionStatusItemBean> =
        runCatching { fetchSessionStatusMap() }.getOrElse {
            // Rethrowing keeps structured cancellation working; swallowing it would let the
            // coroutine run on after being cancelled.
            if (it is CancellationException) throw it
            emptyMap()
        }

    private suspend fun awaitJobPage(pinned: Boolean): FetchResult<SchedulerJobBean> =
        try {
            // Loads only the first page of 50; pinned jobs and the other jobs come from different
            // ScheduleRequest methods.
            val response = if (pinned) scheduleRequest.listPinnedJobs(1, 50) else scheduleRequest.listJobsV3(1, 50)
            FetchResult(response.items, true)
        } catch (_: Throwable) {
            // Any Throwable gives a failed result, and buildSidebar then keeps the previous rows
            // for that half.
            FetchResult(emptyList(), false)
        }

    /**
     * Also loads only the first 50 jobs, but with no success flag, so a failure looks the same as
     * having no jobs.
     */
    private suspend fun awaitSchedulerJobs(): List<SchedulerJobBean> =
        try {
            scheduleRequest.listJobs(1, 50).items
        } catch (_: Throwable) {
            emptyList()
        }

    /**
     * Same bridge as awaitQuestions, but for requestSessionList; a failed or null result becomes
     * an empty list.
     */
    private suspend fun awaitSessionCreates(params: SessionParams): List<SessionCreateBean> =
        suspendCancellableCoroutine { cont ->
            cont.invokeOnCancellation { cancelSessionList() }
            requestSessionList(params, object : ApiClient.ResponseCallback<SessionListBean> {
                override fun onSuccess(response: SessionListBean) {
                    if (cont.isActive) cont.resume(response.result ?: emptyList())
                }

                override fun onFailure(errorMsg: String) {
                    if (cont.isActive) cont.resume(emptyList())
                }
            })
        }

    /**
     * Like awaitSessionCreates, but it keeps the outcome in the success flag so buildSidebar can
     * fall back per half.
     */
    private suspend fun awaitSessionCreatePage(params: SessionParams): FetchResult<SessionCreateBean> =
        suspendCancellableCoroutine { cont ->
            cont.invokeOnCancellation { cancelSessionList() }
            requestSessionList(params, object : ApiClient.ResponseCallback<SessionListBean> {
                override fun onSuccess(response: SessionListBean) {
                    if (cont.isActive) {
                        cont.resume(FetchResult(response.result ?: emptyList(), true))
                    }
                }

                override fun onFailure(errorMsg: String) {
                    if (cont.isActive) cont.resume(FetchResult(emptyList(), false))
                }
            })
        }

    /**
     * Rethrows cancellation and turns any other exception into an empty list; getOrNull is null
     * only on failure, because the list type is non-null.
     */
    private suspend fun <T> awaitSessionListOrEmpty(deferred: Deferred<List<T>>): List<T> {
        val result = runCatching { deferred.await() }
        val error = result.exceptionOrNull()
        if (error is CancellationException) throw error
        return result.getOrNull() ?: emptyList()
    }

    /**
     * Map counterpart of awaitSessionListOrEmpty, with the same cancellation rule.
     */
    private suspend fun awaitStatusMapOrEmpty(
        deferred: Deferred<Map<String, SessionStatusItemBean>>
    ): Map<String, SessionStatusItemBean> {
        val result = runCatching { deferred.await() }
        val error = result.exceptionOrNull()
        if (error is CancellationException) throw error
        return result.getOrNull() ?: emptyMap()
    }

    /**
     * Returns null for a job whose trimmed session id is blank, so such jobs produce no row.
     * updatedAt falls back from lastRunAtMs to updatedAt to createdAt, skipping values that are
     * not positive, e.g. lastRunAtMs null, updatedAt 0 and createdAt 1000 give 1000.
     */
    internal fun jobToSession(job: SchedulerJobBean): TypedSession? {
        val jobSessionId = job.sessionId.trim().takeIf { it.isNotEmpty() } ?: return null
        return TypedSession(
            id = jobSessionId,
            title = job.name,
            updatedAt = job.state?.lastRunAtMs?.takeIf { it > 0 }
                ?: job.updatedAt.takeIf { it > 0 }
                ?: job.createdAt,
            iconType = 1,
            isPinned = job.isPinned == 1,
            deviceId = job.bindDeviceId.takeIf { it.isNotEmpty() },
            directory = job.workdir.takeIf { it.isNotEmpty() },
            taskStatus = job.state?.lastStatus,
            scheduleLastStatus = job.state?.lastStatus,
            readStatus = job.state?.readStatus ?: "read",
            source = "scheduled",
            jobId = job.id,
            latestSessionId = jobSessionId,
            schedulerMode = job.schedulerMode
        )
    }

    /**
     * Has two modes. With ScheduleAccess available, a create whose id matches a job's trimmed
     * session id is dropped and replaced by the row built from the job. Otherwise every create is
     * kept, enriched with its linked job, and jobs with no matching create do not appear.
     */
    private fun partition(
        questions: List<QuestionRequestBean>,
        statusMap: Map<String, SessionStatusItemBean>,
        creates: List<SessionCreateBean>,
        tasks: List<SchedulerJobBean>,
        pinned: Boolean
    ): List<TypedSession> {
        // A session with a question entry gets iconType 2 in createSessionFromCreate.
        val questionIds = questions.map { it.sessionID }.toSet()
        if (ScheduleAccess.isAvailable()) {
            // For example, a job with session id " b " removes create "b", and jobToSession adds
            // row "b" in its place.
            val taskSessionIds = tasks.map { it.sessionId.trim() }.filter { it.isNotEmpty() }.toSet()
            val sessionItems = creates
                .filterNot { taskSessionIds.contains(it.id) }
                .map { create ->
                    createSessionFromCreate(create, questionIds, statusMap, null, create.source ?: "manual")
                }
            val scheduledItems = tasks.mapNotNull { jobToSession(it) }
            // The pinned filter comes last, so a job's own isPinned decides which half its row
            // lands in.
            return (sessionItems + scheduledItems).filter { it.isPinned == pinned }
        }

        // toMap keeps the last job when two jobs share a session id.
        val jobBySessionId = tasks.mapNotNull { job ->
            job.sessionId.trim().takeIf { it.isNotEmpty() }?.let { it to job }
        }.toMap()

        return creates.map { create ->
            val linkedJob = jobBySessionId[create.id]
            // A create linked to a job is labelled "scheduled" whatever its own source says.
            val source = if (linkedJob != null) "scheduled" else (create.source ?: "manual")
            createSessionFromCreate(create, questionIds, statusMap, linkedJob, source)
        }.filter { it.isPinned == pinned }
    }

    // One entry per job (or per session without a job); pinned entries win, then the newer one.
    private fun dedupeByKey(sessions: List<TypedSession>): List<TypedSession> {
        // LinkedHashMap keeps the position of a key's first insertion, even after its value is
        // replaced.
        val out = LinkedHashMap<String, TypedSession>()
        sessions.forEach { session ->
            val key = session.jobId?.takeIf { it.isNotBlank() }?.let {
                "schedule:$it"
            } ?: "session:${session.id}"
            val existing = out[key]
            // A pinned row replaces an unpinned one, an unpinned row never replaces a pinned one,
            // and between rows with the same pinned state the newer one wins, with ties keeping
            // the earlier. E.g. an existing unpinned row at 200 is replaced by a pinned row at
            // 100.
            val shouldReplace = when {
                existing == null -> true
                session.isPinned && !existing.isPinned -> true
                session.isPinned != existing.isPinned -> false
                else -> session.updatedAt > existing.updatedAt
            }
            if (shouldReplace) out[key] = session
        }
        return out.values.toList()
    }

    /**
     * Job values take priority over the create's own values for device, directory, read status and
     * job fields, but only when they are non-empty or non-null.
     */
    internal fun createSessionFromCreate(
        create: SessionCreateBean,
        questionIds: Set<String>,
        statusMap: Map<String, SessionStatusItemBean>,
        linkedJob: SchedulerJobBean?,
        source: String
    ): TypedSession {
        return TypedSession(
            id = create.id,
            title = create.title,
            updatedAt = create.time.updated,
            iconType = when {
                // The question check comes first, so a session that has both a question and a job
                // gets 2.
                questionIds.contains(create.id) -> 2
                linkedJob != null -> 1
                else -> 0
            },
            isPinned = create.isPinned,
            deviceId = linkedJob?.bindDeviceId?.takeIf { it.isNotEmpty() } ?: create.deviceId,
            directory = linkedJob?.workdir?.takeIf { it.isNotEmpty() } ?: create.directory,
            taskStatus = statusMap[create.id]?.type ?: linkedJob?.state?.lastStatus,
            scheduleLastStatus = linkedJob?.state?.lastStatus,
            readStatus = linkedJob?.state?.readStatus ?: create.readStatus,
            source = source,
            jobId = linkedJob?.id,
            latestSessionId = linkedJob?.sessionId?.takeIf { it.isNotEmpty() },
            schedulerMode = linkedJob?.schedulerMode,
            autoModelLevel = create.autoModelLevel,
            execEnv = create.execEnv
        )
    }

    /**
     * Holds the default parameters used by the fetchers and by outside callers.
     */
    companion object {
        fun defaultSessionParams(): SessionParams = defaultParams()

        private fun defaultParams(): SessionParams {
            // With remote control enabled the defaults are all devices and manual sessions;
            // without it they are mobile devices and scheduled sessions.
            val enableRemote = UserLogicPrefs.isRemoteControlEnabled()
            return SessionParams(
                deviceTypes = if (enableRemote) "all" else "mobile",
                source = if (enableRemote) "manual" else "scheduled"
            )
        }
    }

    /**
     * invoke is an extension on CoroutineScope, so it must be called inside a scope, whose
     * children the four requests become; it neither splits nor deduplicates rows.
     */
    inner class SessionSyncAction(
        private val params: SessionParams
    ) {
        suspend operator fun CoroutineScope.invoke(): List<TypedSession> {
            // Removes the source filter so that manual and scheduled sessions both come back.
            val sessionsDeferred = async { awaitSessionCreates(params.copy(source = null)) }
            val questionsDeferred = async { awaitQuestions() }
            val jobsDeferred = async { awaitSchedulerJobs() }
            val statusDeferred = async { fetchSessionStatusMap() }

            val sessions = awaitSessionListOrEmpty(sessionsDeferred)
            val questions = awaitSessionListOrEmpty(questionsDeferred)
            val jobs = awaitSessionListOrEmpty(jobsDeferred)
            val statusMap = awaitStatusMapOrEmpty(statusDeferred)

            // Same linking as the non-ScheduleAccess branch of partition, but without a pinned
            // split.
            val questionSessionIds = questions.map { it.sessionID }.toSet()
            // Jobs with a blank session id are not linked to any session
            val scheduledSessionMap = jobs.mapNotNull { job ->
                val sessionId = job.sessionId.trim()
                if (sessionId.isNotEmpty()) sessionId to job else null
            }.toMap()

            val typedSessions = sessions.map { create ->
                val schedulerJob = scheduledSessionMap[create.id]
                val resolvedSource = if (schedulerJob != null) "scheduled" else (create.source ?: "manual")
                createSessionFromCreate(
                    create = create,
                    questionIds = questionSessionIds,
                    statusMap = statusMap,
                    linkedJob = schedulerJob,
                    source = resolvedSource
                )
            }
            // Only search, sort and limit are applied to the result.
            return filterByQuery(typedSessions, params)
        }
    }

    /**
     * Unlike the sidebar paths, a status failure reaches the caller as an exception.
     */
    inner class ManualSessionStatusFetchAction {
        suspend operator fun invoke(): Map<String, SessionStatusItemBean> = fetchSessionStatusMap()
    }

    inner class ManualQuestionFetchAction {
        suspend operator fun invoke(): List<QuestionRequestBean> = awaitQuestions()
    }

    /**
     * Always overrides the source with "manual", whatever params carries.
     */
    inner class ManualSessionCreateAction(private val params: SessionParams) {
        suspend operator fun invoke(): List<SessionCreateBean> =
            awaitSessionCreates(params.copy(source = "manual"))
    }

    /**
     * A failure gives an empty list, just as no jobs would.
     */
    inner class ManualSchedulerJobFetchAction {
        suspend operator fun invoke(): List<SchedulerJobBean> = awaitSchedulerJobs()
    }

    internal suspend fun fetchSessionCreatePage(params: SessionParams): FetchResult<SessionCreateBean> =
        awaitSessionCreatePage(params)

    /** 等待列表请求；失败为空列表（取消照常抛出）。 */
    internal suspend fun <T> awaitList(deferred: Deferred<List<T>>): List<T> = awaitSessionListOrEmpty(deferred)

    /**
     * Lets callers outside the class use the same cancellation-aware fallback to an empty map.
     */
    internal suspend fun awaitMap(deferred: Deferred<Map<String, SessionStatusItemBean>>): Map<String, SessionStatusItemBean> =
        awaitStatusMapOrEmpty(deferred)

    internal fun filterSessionsBy(list: List<TypedSession>, params: SessionParams): List<TypedSession> =
        filterByQuery(list, params)
}
