// Part of the backend stand-in (BackendStub): the growth plan (its page-opened flag and booster-task completion), the daily
// login bonus, the member bonus campaigns (/activity/info, /activity/join), the campaigns' taglines (/activity/taglines)
// and the distribution code registrations. Whether the user opened the growth page, the completed tasks, whether today's
// bonus was issued, the campaigns and taglines a test adds and the registered codes live in the stub's memory.
package com.baidu.dumate.stub.server

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet

class GrowthState {
    /** Whether the feature control turns the daily check-in (the login bonus card) on. */
    @Volatile
    var checkIn = false
    /** Whether the user has opened the growth-plan page. */
    @Volatile
    var pageOpened = false
    /** While set, each page-status answer waits for one of its permits (a test lets the answers through one by one). */
    @Volatile
    var statusAnswers: java.util.concurrent.Semaphore? = null
    /** The booster task ids the app reported complete, in order. */
    val completedTasks = CopyOnWriteArrayList<Long>()
    /** Whether today's login bonus was issued, and the points each claim gave. */
    @Volatile
    var bonusIssued = false
    val bonusPoints = 50
    /** Member bonus campaigns by activity id: enabled, startAt, endAt (epoch seconds), isNewUser, isProOrMax, userJoined. */
    val bonusCampaigns = ConcurrentHashMap<String, MutableMap<String, Any?>>()
    /** The running campaigns (see HomeState.campaigns) whose status asks the app to open the student certification. */
    val studentPopups = CopyOnWriteArraySet<String>()
    /** The banner each activity id's tagline request is answered with (the connect guide asks for mobile_to_pc); none unless set. */
    val taglines = ConcurrentHashMap<String, String>()
    /** The distribution codes the app registered after sign-in, each as its request sent it. */
    val distributions = CopyOnWriteArrayList<Map<String, String?>>()
}

val BackendStub.growth: GrowthState get() = growthOf.getOrPut(this) { GrowthState() }

private val growthOf = java.util.Collections.synchronizedMap(java.util.WeakHashMap<BackendStub, GrowthState>())

/** Adds the member bonus campaign [id], open from now for an hour. */
fun BackendStub.addBonusCampaign(id: String, newUser: Boolean) {
    val now = System.currentTimeMillis() / 1000
    growth.bonusCampaigns[id] = mutableMapOf("enabled" to true, "startAt" to now - 60, "endAt" to now + 3600,
        "isNewUser" to newUser, "isProOrMax" to false, "userJoined" to false)
}

internal fun BackendStub.growthRoutes() {
    route("GET", "/activity/growth-plan/page/status") {
        growth.statusAnswers?.acquire()
        json(mapOf("code" to 0, "success" to true, "result" to mapOf("has_opened_page" to growth.pageOpened)))
    }
    route("POST", "/activity/growth-plan/task/complete") { c ->
        val id = c.body?.get("task_id")?.takeIf { !it.isJsonNull }?.asLong
            ?: return@route json(mapOf("code" to 400, "message" to "task_id is required"))
        growth.completedTasks += id
        ok(true)
    }
    // A distribution code's registration: kept as sent and answered with what was kept; one with neither channel code
    // nor token is refused.
    route("POST", "/activity/distribution/register") { c ->
        val sent = listOf("primaryChannelCode", "subChannelCode", "duToken", "devicePlatform")
            .associateWith { c.body?.get(it)?.takeIf { v -> !v.isJsonNull }?.asString }
        if (sent["primaryChannelCode"] == null && sent["duToken"] == null) return@route json(mapOf("code" to 400, "message" to "primaryChannelCode or duToken is required"))
        growth.distributions += sent
        ok(sent)
    }
    route("GET", "/points/loginBonusInfo") { ok(mapOf("hasIssued" to growth.bonusIssued)) }
    // The first claim of the day issues the bonus and adds its points; a later one is answered false.
    route("GET", "/points/loginBonus") {
        if (growth.bonusIssued) return@route ok(false)
        growth.bonusIssued = true
        home.points = home.points.let { (used, total) -> used to total + growth.bonusPoints }
        ok(true)
    }
    route("POST", "/activity/info") { c ->
        val campaign = growth.bonusCampaigns[c.body?.get("activityId")?.asString.orEmpty()]
            ?: return@route json(mapOf("code" to 404, "message" to "activity not found"))
        ok(campaign.toMap())
    }
    // An activity without a tagline is answered with an empty banner.
    route("POST", "/activity/taglines") { c -> ok(mapOf("banner" to growth.taglines[c.body?.get("activityId")?.asString.orEmpty()].orEmpty())) }
    // Joining an open campaign once; a closed, unknown or joined one is refused.
    route("POST", "/activity/join") { c ->
        val campaign = growth.bonusCampaigns[c.body?.get("activityId")?.asString.orEmpty()]
        if (campaign == null || campaign["userJoined"] == true) return@route json(mapOf("code" to 400, "message" to "cannot join", "result" to false))
        campaign["userJoined"] = true
        ok(true)
    }
}
