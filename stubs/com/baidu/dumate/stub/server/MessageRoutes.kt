// Part of the backend stand-in (BackendStub): the reply rating endpoint. Each rating the app sends is kept in order
// of arrival, as sent, so a test can read what the bar and the dislike sheet sent.
package com.baidu.dumate.stub.server

import com.google.gson.JsonObject
import java.util.concurrent.CopyOnWriteArrayList

/** Ratings posted to /message/feedback, as sent (sessionID, messageID, actionType, rating, tags, text). */
val BackendStub.feedbacks: MutableList<JsonObject> get() = feedbacksOf.getOrPut(this) { CopyOnWriteArrayList() }

private val feedbacksOf = java.util.Collections.synchronizedMap(java.util.WeakHashMap<BackendStub, MutableList<JsonObject>>())

internal fun BackendStub.messageRoutes() {
    route("POST", "/message/feedback") { c ->
        val body = c.body ?: return@route json(mapOf("code" to 400, "message" to "empty body"))
        if (sessions[body.get("sessionID")?.asString] == null) return@route json(mapOf("code" to 404, "message" to "session not found"))
        feedbacks.add(body)
        ok(null)
    }
}
