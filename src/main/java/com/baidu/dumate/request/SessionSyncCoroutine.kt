package com.baidu.dumate.request

import com.baidu.dumate.request.SessionSidebarRepository.SessionParams
import com.baidu.dumate.request.SessionSidebarRepository.TypedSession
import kotlinx.coroutines.async
import kotlinx.coroutines.supervisorScope

/**
 * All four requests start at once inside supervisorScope, so a failed request cancels none of its
 * siblings; awaitList and awaitMap turn its failure into an empty result.
 */
internal suspend fun SessionSidebarRepository.syncSessions(params: SessionParams): List<TypedSession> =
    supervisorScope {
        val createDeferred = async { fetchSessionCreatePage(params).items }
        val questionDeferred = async { fetchQuestions() }
        val jobDeferred = async { fetchJobPage(true).items }
        val statusDeferred = async { fetchSessionStatusMap() }

        val create = awaitList(createDeferred)
        val questions = awaitList(questionDeferred)
        val jobs = awaitList(jobDeferred)
        val status = awaitMap(statusDeferred)

        val questionSessionIds = questions.map { it.sessionID }.toSet()
        // Job ids are trimmed and blank ones dropped, so a job without a session id never hides a
        // create-page session.
        val jobSessionIds = jobs.map { it.sessionId.trim() }.filter { it.isNotEmpty() }.toSet()

        // Sessions that belong to a scheduler job are listed through the job instead.
        val createOnly = create.filter { it.id !in jobSessionIds }
            .map { createSessionFromCreate(it, questionSessionIds, status, null, it.source ?: "manual") }
        // Jobs that jobToSession maps to null are left out of the result.
        val fromJobs = jobs.mapNotNull { jobToSession(it) }
        filterSessionsBy(createOnly + fromJobs, params)
    }
