/*
 * Loads a session's raw messages as Gson objects through a retrying GET tagged ShareRawMessages,
 * using the URL-encoded session id. It reads a trace id from the response headers, then checks the
 * body's envelope and returns its result array. Errors carry that trace id through
 * ConsoleApiFailure, except non-object elements, which throw IOException.
 */
package com.baidu.dumate.request

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.io.IOException
import java.net.URLEncoder

class RawMessagesRequest {

    data class RawMessages(
        val messages: List<JsonObject>,
        val traceId: String
    )

    fun clearRawMessages() {
        /**
         * This cancels by the shared tag, so it stops every in-flight fetch from any instance, not
         * just this one.
         */
        ApiClient.cancelByTag("ShareRawMessages")
    }

    suspend fun fetchRawMessages(sessionId: String): RawMessages {
        val endpoint = Hosts.pickByEnvironment("/session/messages", "/v1/session/messages")
        val encodedSessionId = URLEncoder.encode(sessionId, "UTF-8")
        val url = "$endpoint?sessionID=$encodedSessionId"
        val result = ApiClient.Instance.getWithRetry(url, "ShareRawMessages", JsonObject::class.java)
        val traceId = extractTraceId(result.headers)
        val json = result.body ?: throw ConsoleApiFailure(-1, traceId, "fetch raw session messages returned empty body")
        return RawMessages(parseRawMessages(json, traceId), traceId)
    }

    private fun parseRawMessages(json: JsonObject, traceId: String): List<JsonObject> {
        // A missing code is read as -1, so a body without code is treated as a failure.
        val code = json.get("code")?.asInt ?: -1
        if (code != 0) {
            val msg = json.get("message")?.asString
            throw ConsoleApiFailure(code, traceId, "fetch raw session messages failed: code=$code msg=$msg")
        }
        val result = json.getAsJsonArray("result") ?: throw ConsoleApiFailure(code, traceId, "fetch raw session messages missing result")
        return result.toMessageList()
    }

    private fun JsonArray.toMessageList(): List<JsonObject> {
        val output = ArrayList<JsonObject>(size())
        for (element in this) {
            // One non-object element fails the whole list instead of being skipped.
            if (!element.isJsonObject) {
                throw IOException("raw session message is not an object")
            }
            output.add(element.asJsonObject)
        }
        return output
    }
}
