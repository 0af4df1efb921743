package com.baidu.dumate.request

import com.baidu.dumate.bean.QuestionRequestBean
import com.baidu.dumate.bean.SchedulerJobBean
import com.baidu.dumate.bean.SessionCreateBean
import com.baidu.dumate.bean.SessionStatusItemBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

class SessionSidebarRepository {

    inner class SessionSyncAction(
        private val params: SessionParams
    ) {
        suspend operator fun CoroutineScope.invoke(): List<TypedSession> {
            // Source is cleared so sessions of every source are fetched. Each one's source is
            // resolved below, and filtering uses the caller's params afterwards.
            val sessionsDeferred = async { fetchSessionCreates(params.copy(source = null)) }
            val questionsDeferred = async { fetchQuestions() }
            val jobsDeferred = async { fetchSchedulerJobs() }
            val statusDeferred = async { fetchSessionStatusMap() }

            // All four requests start before the first await, so they run concurrently. Awaiting
            // in this order does not serialize them.
            val sessions = sessionsDeferred.awaitSessionList()
            val questions = questionsDeferred.awaitSessionList()
            val jobs = jobsDeferred.awaitSessionList()
            val statusMap = statusDeferred.awaitStatusMap()

            val questionSessionIds = questions.map { it.sessionID }.toSet()
            // Jobs with a blank session id are not linked to any session
            val scheduledSessionMap = jobs.mapNotNull { job ->
                val sessionId = job.sessionId.trim()
                // If several jobs share a session id, toMap keeps the last one.
                if (sessionId.isNotEmpty()) sessionId to job else null
            }.toMap()

            val typedSessions = sessions.map { create ->
                val schedulerJob = scheduledSessionMap[create.id]
                // A linked scheduler job overrides the stored source. A null source defaults to
                // "manual".
                val resolvedSource = if (schedulerJob != null) "scheduled" else (create.source ?: "manual")
                createSessionFromCreate(
                    data = create,
                    questionSessionIds = questionSessionIds,
                    statusMap = statusMap,
                    schedulerJob = schedulerJob,
                    resolvedSource = resolvedSource
                )
            }
            return filterSessionsBy(typedSessions, params)
        }
    }

    inner class ManualSessionStatusFetchAction {
        suspend operator fun invoke(): Map<String, SessionStatusItemBean> = fetchSessionStatusMap()
    }

    inner class ManualQuestionFetchAction {
        suspend operator fun invoke(): List<QuestionRequestBean> = fetchQuestions()
    }

    inner class ManualSessionCreateAction(private val params: SessionParams) {
        /**
         * Always requests only manual sessions, whatever source params carries.
         */
        suspend operator fun invoke(): List<SessionCreateBean> =
            fetchSessionCreates(params.copy(source = "manual"))
    }

    inner class ManualSchedulerJobFetchAction {
        suspend operator fun invoke(): List<SchedulerJobBean> = fetchSchedulerJobs()
    }
}
