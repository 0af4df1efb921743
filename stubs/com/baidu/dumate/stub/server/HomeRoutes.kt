// Part of the backend stand-in (BackendStub): the launch strategy, the points overview and a session's model tier.
// Which devices asked for their launch strategy and the user's points live in the stub's memory.
package com.baidu.dumate.stub.server

import java.util.concurrent.CopyOnWriteArrayList

class HomeState {
    /** The new-user package ("a", "b", "c") the launch strategy hands out. */
    @Volatile
    var packageType = "a"
    /** The device ids that asked for their launch strategy, in order. */
    val launchRequests = CopyOnWriteArrayList<String>()
    /** The user's used and total points. */
    @Volatile
    var points = 0 to 200
}

internal fun BackendStub.homeRoutes() {
    // A device is attributed ("hit") the first time it asks; it is answered "miss" afterwards.
    route("POST", "/nologin/mobile/launch/strategy") { c ->
        val device = c.body?.get("deviceId")?.asString.orEmpty()
        val first = device !in home.launchRequests
        home.launchRequests += device
        json(
            mapOf(
                "code" to 0, "success" to true, "message" to "success",
                "result" to mapOf("packageType" to home.packageType, "attributionStatus" to if (first) "hit" else "miss"),
            )
        )
    }
    route("GET", "/points/quota_overview") {
        val (used, total) = home.points
        ok(mapOf("isSubscribed" to false, "usedPoints" to "$used", "totalPoints" to "$total", "isUnlimited" to false))
    }
    // The model tier the input bar picked for a session is kept on that session.
    route("PATCH", "/session/{id}") { c ->
        val s = sessions[c.params.getValue("id")] ?: return@route json(mapOf("code" to 404, "message" to "session not found"))
        c.body?.get("autoModelLevel")?.takeIf { !it.isJsonNull }?.let { s["autoModelLevel"] = it.asString }
        json(s)
    }
}
