// Part of the backend stand-in (BackendStub): the reply rating endpoint, the conversation's share link, and questions of several items the agent asks. Each rating the app sends is kept in order
// of arrival, as sent, so a test can read what the bar and the dislike sheet sent; each shared conversation is kept
// under the code its link ends in.
package com.baidu.dumate.stub.server

import com.google.gson.JsonObject
import java.util.concurrent.CopyOnWriteArrayList

/** Ratings posted to /message/feedback, as sent (sessionID, messageID, actionType, rating, tags, text). */
val BackendStub.feedbacks: MutableList<JsonObject> get() = feedbacksOf.getOrPut(this) { CopyOnWriteArrayList() }

private val feedbacksOf = java.util.Collections.synchronizedMap(java.util.WeakHashMap<BackendStub, MutableList<JsonObject>>())

/** Conversations shared by link (PATCH /share/create), as sent (title, contentUrl, privacySetting, fileList, ...), by share code. */
val BackendStub.sharedLinks: MutableMap<String, JsonObject> get() = sharedLinksOf.getOrPut(this) { java.util.concurrent.ConcurrentHashMap() }

private val sharedLinksOf = java.util.Collections.synchronizedMap(java.util.WeakHashMap<BackendStub, MutableMap<String, JsonObject>>())

internal fun BackendStub.messageRoutes() {
    route("POST", "/message/feedback") { c ->
        val body = c.body ?: return@route json(mapOf("code" to 400, "message" to "empty body"))
        if (sessions[body.get("sessionID")?.asString] == null) return@route json(mapOf("code" to 404, "message" to "session not found"))
        feedbacks.add(body)
        ok(null)
    }
    // A share link: the snapshot the app uploaded (contentUrl) and what it sent with it are kept under a new code.
    route("PATCH", "/share/create") { c ->
        val body = c.body ?: return@route json(mapOf("code" to 400, "message" to "empty body"))
        if (body.get("contentUrl")?.takeIf { !it.isJsonNull }?.asString.isNullOrBlank()) return@route json(mapOf("code" to 400, "message" to "contentUrl is required"))
        val code = "c" + java.util.UUID.randomUUID().toString().take(8)
        sharedLinks[code] = body
        ok(mapOf("shareCode" to code, "url" to "$origin/share/$code"))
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
