// Part of the backend stand-in (BackendStub): the scheduled-task (/scheduler/job/*) and project (/projects*)
// endpoints, over the stub's in-memory jobs, run history and projects.
package com.baidu.dumate.stub.server

import com.google.gson.JsonObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** Jobs by id (insertion order), each job's runs newest first, and projects by id. */
class SchedulerProjectState {
    val jobs: MutableMap<String, MutableMap<String, Any?>> = java.util.Collections.synchronizedMap(LinkedHashMap())
    val history = ConcurrentHashMap<String, MutableList<Map<String, Any?>>>()
    val projects: MutableMap<String, Map<String, Any?>> = java.util.Collections.synchronizedMap(LinkedHashMap())
}

/** A project the app can list and open; the app has no call that creates one. */
fun BackendStub.addProject(id: String, name: String, description: String = ""): String {
    scheduler.projects[id] = mapOf("id" to id, "name" to name, "description" to description)
    return id
}

internal fun BackendStub.schedulerRoutes() {
    val s = scheduler
    fun fail(code: Int, message: String) = json(mapOf("code" to code, "message" to message))
    fun page(list: List<Any?>, q: Map<String, String>, sizeKey: String): List<Any?> {
        val size = q[sizeKey]?.toIntOrNull()?.coerceAtLeast(1) ?: list.size.coerceAtLeast(1)
        val from = ((q["page"]?.toIntOrNull() ?: 1).coerceAtLeast(1) - 1) * size
        return if (from >= list.size) emptyList() else list.subList(from, minOf(list.size, from + size))
    }
    fun jobId(c: BackendStub.Call): String? = c.body?.get("jobId")?.asString ?: c.query["jobID"] ?: c.query["jobId"]
    fun str(b: JsonObject, k: String): String = b.get(k)?.takeIf { !it.isJsonNull }?.asString.orEmpty()
    fun apply(job: MutableMap<String, Any?>, b: JsonObject) {
        for (k in listOf("name", "cronExpr", "timezone", "concurrency", "schedulerMode", "taskType", "workspaceId", "workdir", "bindDeviceId")) {
            if (b.has(k)) job[k] = str(b, k)
        }
        if (b.has("enabled")) job["enabled"] = b.get("enabled").asBoolean
        if (b.has("runStartTimeMs")) job["runStartTimeMs"] = b.get("runStartTimeMs").asLong
        b.getAsJsonObject("executor")?.let { job["executor"] = mapOf("message" to str(it, "message")) }
        job["updatedAt"] = System.currentTimeMillis()
    }
    fun list(c: BackendStub.Call, pinnedOnly: Boolean): BackendStub.Reply {
        val all = synchronized(s.jobs) { s.jobs.values.toList() }.filter { !pinnedOnly || it["isPinned"] == 1 }
        return ok(page(all, c.query, "size"))
    }

    route("GET", "/scheduler/job/list") { c -> list(c, false) }
    route("GET", "/scheduler/job/list/v3") { c -> list(c, false) }
    route("GET", "/scheduler/job/list/pinned") { c -> list(c, true) }
    route("GET", "/scheduler/job/detail") { c ->
        val job = s.jobs[jobId(c)] ?: return@route fail(404, "job not found")
        ok(job)
    }
    // The outer code says the call arrived; the inner result says whether the job was made.
    route("POST", "/scheduler/job/create") { c ->
        val b = c.body ?: JsonObject()
        val refuse = when {
            str(b, "name").isBlank() -> "name is required"
            str(b, "cronExpr").trim().split(Regex("\\s+")).size != 5 -> "invalid cronExpr"
            else -> null
        }
        if (refuse != null) return@route ok(mapOf("code" to "InvalidParameter", "message" to refuse, "success" to false))
        val now = System.currentTimeMillis()
        val id = "job_" + now + "_" + s.jobs.size
        val job = linkedMapOf<String, Any?>(
            "id" to id, "sessionId" to "ses_job_$id", "enabled" to true, "isPinned" to 0,
            "createdVia" to str(b, "createdVia"), "createdAt" to now,
            "state" to mapOf("nextRunAtMs" to 0L, "lastRunAtMs" to 0L, "lastStatus" to ""),
        )
        apply(job, b)
        s.jobs[id] = job
        ok(mapOf("code" to "", "message" to "", "success" to true, "result" to job))
    }
    route("POST", "/scheduler/job/update") { c ->
        val b = c.body ?: JsonObject()
        val job = s.jobs[str(b, "id")] ?: return@route fail(404, "job not found")
        apply(job, b)
        ok(job)
    }
    route("POST", "/scheduler/job/delete") { c ->
        val id = jobId(c)
        val job = s.jobs.remove(id) ?: return@route fail(404, "job not found")
        s.history.remove(id)
        ok(job)
    }
    route("POST", "/scheduler/job/start") { c ->
        val job = s.jobs[jobId(c)] ?: return@route fail(404, "job not found")
        job["enabled"] = true
        ok(job)
    }
    route("POST", "/scheduler/job/stop") { c ->
        val job = s.jobs[jobId(c)] ?: return@route fail(404, "job not found")
        job["enabled"] = false
        ok(job)
    }
    route("POST", "/scheduler/job/pin") { c ->
        val job = s.jobs[jobId(c)] ?: return@route fail(404, "job not found")
        job["isPinned"] = c.body?.get("pinned")?.asInt ?: 0
        ok(null)
    }
    // A run finishes at once with the job's message as its output.
    route("POST", "/scheduler/job/trigger") { c ->
        val id = jobId(c).orEmpty()
        val job = s.jobs[id] ?: return@route ok(mapOf("code" to "JobNotFound", "message" to "job not found", "success" to false))
        val now = System.currentTimeMillis()
        val runs = s.history.getOrPut(id) { CopyOnWriteArrayList() }
        runs.add(0, mapOf(
            "runId" to "run_${id}_${runs.size + 1}", "jobId" to id, "jobName" to job["name"],
            "sessionId" to job["sessionId"], "startedAt" to now, "finishedAt" to now, "durationMs" to 0L,
            "status" to "ok", "output" to ((job["executor"] as? Map<*, *>)?.get("message") ?: ""), "readStatus" to "unread",
        ))
        job["state"] = mapOf("lastRunAtMs" to now, "lastStatus" to "ok")
        ok(mapOf("code" to "", "message" to "", "success" to true))
    }
    // Personal logins ask with "jobID" and get the page one level deeper (result.result); enterprise ones ask with "jobId".
    route("GET", "/scheduler/job/history") { c ->
        val id = jobId(c) ?: return@route fail(400, "jobId is required")
        if (!s.jobs.containsKey(id)) return@route fail(404, "job not found")
        val runs = s.history[id].orEmpty()
        val offset = (c.query["offset"]?.toIntOrNull() ?: 0).coerceAtLeast(0)
        val limit = (c.query["limit"]?.toIntOrNull() ?: runs.size).coerceAtLeast(1)
        val pageItems = runs.drop(offset).take(limit)
        val page = mapOf("items" to pageItems, "totalCount" to runs.size)
        ok(if (c.query.containsKey("jobID")) mapOf("result" to page) else page)
    }

    route("GET", "/projects") { c -> ok(mapOf("data" to page(synchronized(s.projects) { s.projects.values.toList() }, c.query, "pageSize"))) }
    route("GET", "/projects/{id}") { c ->
        val p = s.projects[c.params.getValue("id")] ?: return@route fail(404, "project not found")
        ok(p)
    }
    // Sessions belong to a project by their projectID, jobs by their workspaceId; newest first, at most each entry's limit.
    route("POST", "/projects/sessions") { c ->
        ok(mapOf("projects" to entries(c).map { (pid, limit) ->
            val list = sessions.values.filter { it["projectID"] == pid }
                .sortedByDescending { ((it["time"] as Map<*, *>)["updated"] as Long) }
            mapOf("projectID" to pid, "sessions" to list.take(limit), "total" to list.size)
        }))
    }
    route("POST", "/projects/jobs") { c ->
        ok(mapOf("projects" to entries(c).map { (pid, limit) ->
            val list = synchronized(s.jobs) { s.jobs.values.toList() }.filter { it["workspaceId"] == pid }
            mapOf("projectID" to pid, "jobs" to list.take(limit))
        }))
    }
}

private fun entries(c: BackendStub.Call): List<Pair<String, Int>> =
    c.body?.getAsJsonArray("projects")?.map { e ->
        val o = e.asJsonObject
        o.get("projectID").asString to (o.get("limit")?.asInt ?: 100)
    }.orEmpty()
