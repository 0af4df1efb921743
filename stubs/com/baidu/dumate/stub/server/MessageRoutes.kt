// Part of the backend stand-in (BackendStub): the reply rating endpoint, and questions of several items the agent asks. Each rating the app sends is kept in order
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

/**
 * A pending question request of several questions (each a map of question, header, options as labels, multiple and
 * custom, as the agent sends them), announced as question.asked; the reply arrives on /question/{id}/reply.
 */
fun BackendStub.askQuestions(sessionId: String, items: List<Map<String, Any?>>): String {
    val id = "que_" + System.nanoTime()
    val q = mapOf("id" to id, "sessionID" to sessionId, "questions" to items.map { item ->
        item + ("options" to (item["options"] as List<*>).map { mapOf("label" to it) })
    })
    questions[id] = q
    emit("question.asked", q)
    return id
}
