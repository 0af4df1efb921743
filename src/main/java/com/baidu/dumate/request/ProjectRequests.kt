/*
 * Loads one project's detail by running three callback-based ApiClient requests in parallel and
 * merging them into a ProjectSnapshot. The requests fetch the project itself, its sessions and its
 * scheduler jobs. Each request is wrapped in a cancellable coroutine, and a non-zero response code
 * or a failure string becomes an IOException. The project request must succeed, while session and
 * job failures degrade to empty lists. Every request shares the "ProjectDetail" tag, so cancelling
 * any one of them calls cancelByTag for that whole tag.
 */
package com.baidu.dumate.request

import com.baidu.dumate.bean.ProjectBean
import com.baidu.dumate.bean.ProjectDetailBean
import com.baidu.dumate.bean.ProjectJobsBean
import com.baidu.dumate.bean.ProjectJobsGroup
import com.baidu.dumate.bean.ProjectSessionsBean
import com.baidu.dumate.bean.SchedulerJobBean
import com.baidu.dumate.bean.SessionCreateBean
import com.baidu.dumate.project.ProjectSnapshot
import com.baidu.dumate.project.ProjectTask
import com.baidu.tzeditor.base.utils.AppLogger
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine

class ProjectRequests {

  suspend fun loadProjectDetail(projectId: String): ProjectSnapshot =
      coroutineScope {
    val projectDeferred = async { requestProject(projectId) }
    val sessionsDeferred = async { awaitListSafely { requestSessions(projectId) } }
    val jobsDeferred = async { awaitListSafely { requestProjectJobs(projectId) } }
    // The project is awaited first; if it throws, coroutineScope cancels both sibling asyncs,
    // whose invokeOnCancellation handlers then call logCancellation, and the exception propagates
    // to the caller.
    val project = projectDeferred.await()
    val sessions = awaitListSafely { sessionsDeferred.await() }
    val jobs = awaitListSafely { jobsDeferred.await() }
    ProjectSnapshot(
        project.id,
        title = project.name,
        description = project.description,
        sessions = sessions.map { sessionToTask(it) },
        jobs = jobs.map { jobToTask(it) })
  }

  // Any failure other than cancellation yields an empty list.
  private suspend fun <T> awaitListSafely(block: suspend () -> List<T>): List<T> {
    // CancellationException is rethrown so scope cancellation still propagates; only other errors
    // are turned into an empty list.
    return try {
      block()
    } catch (e: CancellationException) {
      throw e
    } catch (_: Throwable) {
      emptyList()
    }
  }

  private suspend fun requestProject(projectId: String): ProjectBean =
      suspendCancellableCoroutine { continuation ->
    continuation.invokeOnCancellation { logCancellation() }
    // The "ProjectDetail" tag is what logCancellation later passes to cancelByTag.
    ApiClient.Instance.getWithCallback(
        "/projects/" + projectId,
        "ProjectDetail",
        ProjectDetailBean::class.java,
        object : ApiClient.ResponseCallback<ProjectDetailBean> {
          override fun onSuccess(data: ProjectDetailBean) {
            if (data.code != 0) {
              continuation.resumeWithException(java.io.IOException("code=${data.code} msg=${data.message}"))
              return
            }
            // A successful response with a null result still resumes, using a ProjectBean built
            // from the requested id.
            continuation.resume(data.result ?: ProjectBean(projectId))
          }

          override fun onFailure(error: String) {
            continuation.resumeWithException(java.io.IOException(error))
          }
        })
  }

  private suspend fun requestProjectJobs(projectId: String): List<SchedulerJobBean> =
      suspendCancellableCoroutine { continuation ->
    continuation.invokeOnCancellation { logCancellation() }
    ApiClient.Instance.postWithCallback(
        "/projects/jobs",
        "ProjectDetail",
        ProjectTaskQueryBody(listOf(ProjectTaskQueryBody.Entry(projectId, 100))),
        ProjectJobsBean::class.java,
        object : ApiClient.ResponseCallback<ProjectJobsBean> {
          override fun onSuccess(data: ProjectJobsBean) {
            if (data.code != 0) {
              continuation.resumeWithException(java.io.IOException("code=${data.code} msg=${data.message}"))
              return
            }
            // The response can hold groups for several projects, so only the first group whose
            // projectID equals the requested id is used; no match yields an empty list.
            val groups = parseJobGroups(data.result)
            val target = groups.firstOrNull { it.projectID == projectId }
            continuation.resume(target?.jobs ?: emptyList())
          }

          override fun onFailure(error: String) {
            continuation.resumeWithException(java.io.IOException(error))
          }
        })
  }

  private suspend fun requestSessions(projectId: String): List<SessionCreateBean> =
      suspendCancellableCoroutine { continuation ->
    continuation.invokeOnCancellation { logCancellation() }
    ApiClient.Instance.postWithCallback(
        "/projects/sessions",
        "ProjectDetail",
        ProjectTaskQueryBody(listOf(ProjectTaskQueryBody.Entry(projectId, 100))),
        ProjectSessionsBean::class.java,
        object : ApiClient.ResponseCallback<ProjectSessionsBean> {
          override fun onSuccess(data: ProjectSessionsBean) {
            if (data.code != 0) {
              continuation.resumeWithException(java.io.IOException("code=${data.code} msg=${data.message}"))
              return
            }
            // Sessions arrive already typed under result.projects, unlike jobs, whose raw
            // JsonElement goes through parseJobGroups.
            val groups = data.result?.projects ?: emptyList()
            AppLogger.i(
                "ProjectDetail",
                "fetchSessions projectId=$projectId groups=${groups.map { it.projectID to (it.sessions?.size) }}")
            val target = groups.firstOrNull { it.projectID == projectId }
            continuation.resume(target?.sessions ?: emptyList())
          }

          override fun onFailure(error: String) {
            continuation.resumeWithException(java.io.IOException(error))
          }
        })
  }

  /**
   * Accepts either a bare JSON array of groups or an object whose "projects" field is an array.
   * For example, {"projects":[...]} is parsed, while {"projects":{}}, a missing field, a primitive
   * or JSON null all give an empty list.
   */
  private fun parseJobGroups(element: JsonElement?): List<ProjectJobsGroup> {
    if (element == null || element.isJsonNull) return emptyList()
    val gson = Gson()
    return when {
      element.isJsonArray -> {
        // The TypeToken subclass carries the List<ProjectJobsGroup> type, so Gson builds typed
        // elements despite erasure; a null from fromJson becomes an empty list.
        gson.fromJson<List<ProjectJobsGroup>>(element, JobGroupsTypeToken().type)
            ?: emptyList()
      }
      element.isJsonObject -> {
        val obj = element.asJsonObject
        val data = obj.get("projects") ?: return emptyList()
        if (!data.isJsonArray) return emptyList()
        gson.fromJson<List<ProjectJobsGroup>>(data, ProjectGroupsTypeToken().type)
            ?: emptyList()
      }
      else -> emptyList()
    }
  }

  private fun sessionToTask(bean: SessionCreateBean): ProjectTask {
    return ProjectTask(
        sessionId = bean.id,
        title = bean.title,
        updatedAt = bean.time.updated,
        deviceId = bean.deviceId,
        directory = bean.directory,
        execEnv = bean.execEnv)
  }

  private fun jobToTask(bean: SchedulerJobBean): ProjectTask {
    // lastRunAtMs is used only when it is positive. For example, null or 0 falls back to
    // updatedAt, while 1700 is kept.
    val lastTime = bean.state?.lastRunAtMs?.takeIf { it > 0 } ?: bean.updatedAt
    return ProjectTask(
        sessionId = bean.sessionId,
        title = bean.name,
        updatedAt = lastTime,
        jobId = bean.id,
        deviceId = bean.bindDeviceId.takeIf { it.isNotEmpty() },
        directory = bean.workdir.takeIf { it.isNotEmpty() },
        schedulerMode = bean.schedulerMode,
        execEnv = bean.execEnv)
  }

  companion object {}

  private class ProjectGroupsTypeToken : TypeToken<List<ProjectJobsGroup>>()

  private class JobGroupsTypeToken : TypeToken<List<ProjectJobsGroup>>()

  /**
   * This is called from every request's invokeOnCancellation, so one cancelled request cancels all
   * in-flight calls tagged "ProjectDetail".
   */
  fun logCancellation() {
    ApiClient.Instance.cancelByTag("ProjectDetail")
  }
}
