// Part of the backend stand-in (BackendStub): the launch strategy, recommended queries, moments, the points overview,
// the first-purchase offer, the rate limit, campaign status and a session's model tier. Which devices asked for their
// launch strategy, the queries, the published moments, the user's points, the plans bought, the rate limit and the
// running campaigns live in the stub's memory.
package com.baidu.dumate.stub.server

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet

class HomeState {
    /** The new-user package ("a", "b", "c") the launch strategy hands out. */
    @Volatile
    var packageType = "a"
    /** Whether the install was attributed (it came through a campaign): off unless a test sets it. */
    @Volatile
    var attributed = false
    /** The device ids that asked for their launch strategy, in order. */
    val launchRequests = CopyOnWriteArrayList<String>()
    /** The user's used and total points. */
    @Volatile
    var points = 0 to 200
    /** The plans (charge resource names, e.g. dumatePlanPro) the user has bought before: no first-purchase offer for them. */
    val plansBought = CopyOnWriteArraySet<String>()
    /** Whether the user's model use is rate limited; a resume (after a payment) lifts it. */
    @Volatile
    var throttled = false
    /** The campaigns (activity ids) that are running. */
    val campaigns = CopyOnWriteArraySet<String>()
    /** Published moments by share code: what the app sent to /share/create. */
    val moments = java.util.concurrent.ConcurrentHashMap<String, Map<String, Any?>>()
    /** Recommended queries: id, query, the client type it is for and whether it is an attribution pick. */
    val queries = CopyOnWriteArrayList<Map<String, Any?>>()
}

fun BackendStub.addQuery(query: String, clientType: String = "mobile", attributed: Boolean = false) {
    home.queries += mapOf("id" to home.queries.size + 1L, "query" to query, "clientType" to clientType, "attributed" to attributed)
}

internal fun BackendStub.homeRoutes() {
    // An attributed install's device is answered "hit" the first time it asks; every other ask is answered "miss".
    route("POST", "/nologin/mobile/launch/strategy") { c ->
        val device = c.body?.get("deviceId")?.asString.orEmpty()
        val first = device !in home.launchRequests
        home.launchRequests += device
        json(
            mapOf(
                "code" to 0, "success" to true, "message" to "success",
                "result" to mapOf("packageType" to home.packageType, "attributionStatus" to if (first && home.attributed) "hit" else "miss"),
            )
        )
    }
    // The queries for the client type asked about, each card showing its own query; attribution picks are marked "hit"
    // only for a client that says it was attributed.
    route("GET", "/nologin/recommend_query/v2") { c ->
        val hit = c.query["attributionStatus"] == "hit"
        ok(home.queries.filter { it["clientType"] == c.query["clientType"] }.map { q ->
            mapOf("id" to q["id"], "query" to q["query"], "display" to q["query"], "tag" to "信息检索",
                "attributionStatus" to if (hit && q["attributed"] == true) "hit" else null)
        })
    }
    // The prefill of a moment: two square backgrounds for the layout asked for, the summary made of the messages sent.
    route("POST", "/share/square/create/prefill") { c ->
        val layout = c.body?.get("type")?.takeIf { !it.isJsonNull }?.asString ?: "vertical"
        val texts = c.body?.getAsJsonObject("content")?.getAsJsonArray("messages")
            ?.mapNotNull { it.asJsonObject.get("content")?.asString?.takeIf { t -> t.isNotBlank() } }.orEmpty()
        val images = (1..2).map { mapOf("bos" to "bos:/square/$layout/$it.jpg", "public" to "$origin/square/$layout/$it.jpg", "version" to "v$it") }
        ok(mapOf("imglist" to images, "summary" to texts.joinToString("\n"), "type" to "task"))
    }
    route("POST", "/share/create") { c ->
        val title = c.body?.get("title")?.takeIf { !it.isJsonNull }?.asString.orEmpty()
        if (title.isBlank()) return@route json(mapOf("code" to 400, "message" to "title is required"))
        val code = "m" + (home.moments.size + 1)
        home.moments[code] = c.body!!.entrySet().associate { (k, v) ->
            k to when {
                v.isJsonArray -> v.asJsonArray.map { if (it.isJsonPrimitive) it.asString else it.toString() }
                v.isJsonPrimitive -> v.asString
                else -> null
            }
        }
        ok(mapOf("shareCode" to code, "url" to "$origin/moment/$code"))
    }
    route("GET", "/points/quota_overview") {
        val (used, total) = home.points
        ok(mapOf("isSubscribed" to false, "usedPoints" to "$used", "totalPoints" to "$total", "isUnlimited" to false,
            "modelThrottleInfo" to mapOf("throttled" to home.throttled)))
    }
    // The first auto-renew offer holds for each plan asked about that the user never bought.
    route("POST", "/charge/activity/query") { c ->
        val asked = c.body?.getAsJsonArray("resourceNames")?.map { it.asString }.orEmpty()
        ok(mapOf("firstAutoRenew" to asked.filter { it !in home.plansBought }))
    }
    route("POST", "/ratelimit/resume") {
        home.throttled = false
        ok(true)
    }
    route("GET", "/activity/status") { c ->
        val id = c.query["activity_id"].orEmpty()
        json(mapOf("code" to 0, "success" to true, "result" to mapOf("activity_id" to id, "enabled" to (id in home.campaigns),
            "config" to mapOf("student_auth_popup_enabled" to (id in home.campaigns && id in growth.studentPopups)))))
    }
    // The model tier the input bar picked for a session is kept on that session.
    route("PATCH", "/session/{id}") { c ->
        val s = sessions[c.params.getValue("id")] ?: return@route json(mapOf("code" to 404, "message" to "session not found"))
        c.body?.get("autoModelLevel")?.takeIf { !it.isJsonNull }?.let { s["autoModelLevel"] = it.asString }
        json(s)
    }
}
