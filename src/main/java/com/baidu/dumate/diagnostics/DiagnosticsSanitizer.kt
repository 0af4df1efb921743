/*
 * Scrubs a diagnostic event's name, metadata and payload into Gson trees, masking secrets, URL
 * queries and local paths. sanitizeEvent first decides whether the event is a remote request.
 * Remote data goes through sanitizeEnvelope, which keeps only allow-listed fields. Other data is
 * parsed when it looks like JSON and walked by sanitizeElement and sanitizeString, which call each
 * other when a string holds embedded JSON. Any exception or stack overflow turns the whole result
 * into a fixed placeholder event.
 */
package com.baidu.dumate.diagnostics

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSyntaxException

internal class DiagnosticsSanitizer {
    /**
     * ROOT lets a parse failure propagate so the whole event falls back; NESTED swaps only that
     * string for the omitted marker.
     */
    private enum class SanitizeDepth {
        ROOT,
        NESTED
    }

    /**
     * One instance per sanitizeEvent call; only a failed NESTED parse sets it, not sanitizeValue's
     * marker.
     */
    private class RedactionState(var omitted: Boolean = false)

    /**
     * Depth grows on every hop, and a string holding JSON costs two (sanitizeString, then
     * sanitizeElement), so deep input trips check and falls back.
     */
    private fun JsonElement.sanitizeElement(depth: Int, state: RedactionState): JsonElement =
        check(depth <= MAX_TREE_DEPTH).let {
            when {
                isJsonObject -> {
                    // The envelope test is exact on key and value, unlike sanitizeEvent's
                    // case-insensitive substring test.
                    val root = asJsonObject
                    // Remote request envelopes only keep their allowed header fields.
                    if (root.entrySet().any { it.key in setOf("type", "event", "action") && it.value.isJsonPrimitive && it.value.asString == "remote.request" }) root.sanitizeEnvelope(depth + 1) else {
                        // Keys are redacted too, and if two keys redact alike, the later value
                        // wins; values under sensitive keys are replaced without descending.
                        JsonObject().also { sanitized -> root.entrySet().forEach { (key, value) -> sanitized.add(key.redactText(), if (key.isSensitiveKey()) JsonPrimitive(REDACTED) else value.sanitizeElement(depth + 1, state)) } }
                    }
                }
                isJsonArray -> JsonArray().also { array -> asJsonArray.forEach { array.add(it.sanitizeElement(depth + 1, state)) } }
                // Strings may hold serialized JSON, so they re-enter sanitizeString; numbers,
                // booleans and null fall through unchanged.
                isJsonPrimitive && asJsonPrimitive.isString -> asString.sanitizeString(depth + 1, SanitizeDepth.NESTED, state)
                else -> this
            }
        }

    private fun String.sanitizeString(depth: Int, mode: SanitizeDepth, state: RedactionState): JsonElement =
        check(depth <= MAX_TREE_DEPTH).let {
            // Only trimmed text starting with {, [ or a quote is tried as JSON; "token=abc"
            // instead becomes "token=[redacted]".
            trim().takeIf { it.startsWith("{") || it.startsWith("[") || it.startsWith("\"") }?.let {
                try {
                    it.parseJson()
                } catch (error: JsonSyntaxException) {
                    if (mode == SanitizeDepth.ROOT) throw error
                    // return@let skips the sanitizeElement call below, so the marker is final.
                    state.omitted = true
                    return@let JsonPrimitive(OMITTED)
                }.sanitizeElement(depth + 1, state)
            } ?: JsonPrimitive(redactText())
        }

    /**
     * The header rule runs first and consumes the rest of the line, so "Authorization: Bearer x"
     * becomes "Authorization=[redacted]" before the Bearer rule runs.
     */
    private fun String.redactText(): String =
        replace(AUTH_HEADER_PATTERN) { "${it.groupValues[1]}=$REDACTED" }
            .replace(BEARER_PATTERN, "Bearer $REDACTED")
            .replace(SECRET_ASSIGNMENT_PATTERN) { "${it.groupValues[1]}=$REDACTED" }
            .replace(URL_PATTERN) { match ->
                val url = match.value
                url.substringBefore('?').substringBefore('#')
                    .replace(Regex("(https?://)[^/@\\s]+@", RegexOption.IGNORE_CASE), "$1$REDACTED@") +
                    if (url.contains('?') || url.contains('#')) "?$REDACTED" else ""
            }
            .replace(LOCAL_PATH_PATTERN, LOCAL_PATH)
            .replace(UNIX_PATH_PATTERN, LOCAL_PATH)

    /**
     * "Set-Cookie" and "set_cookie" both become "setcookie", the form used by the key lists.
     */
    private fun String.normalizeKey(): String = lowercase().filter { it.isLetterOrDigit() }

    // Rejects input nested deeper than the limit before handing it to the parser.
    private fun String.parseJson(): JsonElement {
        // Brackets inside string literals and characters after a backslash are skipped, so only
        // structural nesting counts.
        var depth = 0; var inString = false; var escaped = false
        forEach {
            when {
                inString && escaped -> escaped = false
                inString && it == '\\' -> escaped = true
                inString && it == '"' -> inString = false
                !inString && it == '"' -> inString = true
                // The 33rd unclosed opening bracket throws IllegalStateException before Gson
                // recurses.
                !inString && (it == '{' || it == '[') -> check(++depth <= MAX_TREE_DEPTH)
                !inString && (it == '}' || it == ']') -> depth--
            }
        }
        return JsonParser().parse(this)
    }

    /**
     * Field filtering uses the normalized key, but SENSITIVE_BODY_KEYS is matched against the raw
     * key.
     */
    private fun JsonElement.sanitizeEnvelope(depth: Int): JsonElement {
        // A remote payload whose root is not an object throws here and falls back.
        check(depth <= MAX_TREE_DEPTH && isJsonObject)
        return JsonObject().also { sanitized ->
            asJsonObject.entrySet().filter { (key, _) -> key.normalizeKey() in ENVELOPE_KEYS }
                .forEach { (key, value) ->
                    when {
                        // Only primitives outside the body keys survive, and an object under a
                        // body key recurses; arrays, nulls and other combinations are dropped.
                        value.isJsonPrimitive && key !in SENSITIVE_BODY_KEYS -> sanitized.add(key.redactText(), value.asString.sanitizeValue())
                        value.isJsonObject && key in SENSITIVE_BODY_KEYS -> sanitized.add(key, value.sanitizeEnvelope(depth + 1))
                        else -> Unit
                    }
                }
            // This is added unconditionally, and input cannot supply it because its normalized key
            // is not in ENVELOPE_KEYS.
            sanitized.addProperty("bodyOmitted", true)
        }
    }

    private fun String.sanitizeValue(): JsonElement = JsonPrimitive(when {
        // The allow-list has no spaces, so "a b" and anything over 256 characters become the
        // marker.
        length > 256 || !SAFE_VALUE_PATTERN.matches(this) -> OMITTED
        // This is kept verbatim because UNIX_PATH_PATTERN would otherwise turn it into the
        // local-path marker.
        this == "/remote/exportLog" -> this
        else -> redactText()
    })

    fun sanitizeEvent(
        event: String,
        rawPayload: String?,
        metadata: Map<String, String>
    ): SanitizedEvent = runCatching {
        val state = RedactionState()
        // A non-remote payload that merely mentions remote.request anywhere also takes the strict
        // envelope path.
        val remote = event.contains("remote.request", ignoreCase = true) || rawPayload?.contains("remote.request", ignoreCase = true) == true
        // Only the first 64 entries in iteration order count, and in remote mode unknown keys are
        // dropped.
        val sanitizedMetadata = JsonObject().also { output ->
            metadata.entries.take(MAX_METADATA_ENTRIES).forEach { (key, value) ->
                if (!remote || key.normalizeKey() in METADATA_ALLOWED_KEYS) output.add(
                    key.redactText(),
                    when {
                        key.isSensitiveKey() -> JsonPrimitive(REDACTED)
                        remote -> value.sanitizeValue()
                        else -> value.sanitizeString(depth = 0, mode = SanitizeDepth.NESTED, state = state)
                    }
                )
            }
        }
        val sanitizedPayload = rawPayload?.let {
            if (remote) it.parseJson().sanitizeEnvelope(0) else it.sanitizeString(0, SanitizeDepth.ROOT, state)
        }
        SanitizedEvent(event.redactText(), sanitizedPayload, sanitizedMetadata, state.omitted)
    }.getOrElse { error ->
        if (error !is Exception && error !is StackOverflowError) throw error
        SanitizedEvent(
            event = "sanitization.omitted",
            payload = null,
            metadata = JsonObject(),
            omitted = true
        )
    }

    /**
     * The suffix checks catch keys such as "X-Auth-Token" (normalized to xauthtoken) without
     * listing them.
     */
    private fun String.isSensitiveKey(): Boolean =
        normalizeKey().let { it in SENSITIVE_KEYS || it.endsWith("token") || it.endsWith("password") || it.endsWith("secret") || it.endsWith("credential") || it.endsWith("accesskey") }

    data class SanitizedEvent(
        val event: String,
        val payload: JsonElement?,
        val metadata: JsonObject,
        val omitted: Boolean
    ) {
        override fun toString(): String =
            "Result(event=$event, payload=$payload, metadata=$metadata, omitted=$omitted)"
    }

    companion object {
        private const val MAX_TREE_DEPTH = 32
        private const val MAX_METADATA_ENTRIES = 64
        private const val REDACTED = "[redacted]"
        private const val OMITTED = "[omitted]"
        private const val LOCAL_PATH = "[local-path]"

        private val SAFE_VALUE_PATTERN = Regex("[A-Za-z0-9_./:@|+-]*")
        private val SENSITIVE_BODY_KEYS = setOf("source", "target", "message", "payload", "request")
        private val SENSITIVE_KEYS = setOf(
            "auth", "authorization", "proxyauthorization",
            "cookie", "setcookie", "headers", "stacktrace", "exception", "exceptionmessage", "throwable",
            "requestheaders", "responseheaders", "bduss", "ptoken", "stoken", "dtoken", "password", "passwd", "pwd",
            "secret", "secretkey", "accesskeyid", "accesskeysecret", "ak", "sk", "apikey", "appkey", "credential",
            "credentials", "signature", "sign", "privatekey", "sessionid", "sessiontoken"
        )
        private val ENVELOPE_KEYS = setOf(
            "type", "event", "action", "id", "requestid",
            "commandid", "version", "source", "target", "message", "payload", "request", "protocol", "method", "path",
            "deviceid", "devicetype"
        )
        private val METADATA_ALLOWED_KEYS = setOf(
            "direction", "connectionid", "requestid",
            "commandid", "version", "action", "source", "target", "receiveat", "status", "reason", "sourcetype",
            "sourceid", "targettype", "targetid", "actionversion", "clientversion"
        )
        private val AUTH_HEADER_PATTERN = Regex("(?im)\\b(authorization|proxy-authorization|cookie|set-cookie)\\s*[:=]\\s*[^\\r\\n]+")
        private val BEARER_PATTERN = Regex("(?i)\\bBearer\\s+[^\\s,;\\\"}]+")
        /**
         * Group 1 keeps the key, so "api_key: abc" becomes "api_key=[redacted]".
         */
        private val SECRET_ASSIGNMENT_PATTERN = Regex("(?i)\\b([a-z0-9_-]*(?:token|password|passwd|secret|credential)|bduss|ak|sk|api[_-]?key|access[_-]?key(?:[_-]?id)?|signature)\\s*[:=]\\s*[\\\"']?[^\\s,;&\\\"'}]+")
        private val URL_PATTERN = Regex("https?://[^\\s\\\"'<>]+", RegexOption.IGNORE_CASE)
        /**
         * The lookbehind stops a URL's path and the // after its scheme from matching, while
         * standalone /opt/app.log does match.
         */
        private val UNIX_PATH_PATTERN = Regex("(?<![A-Za-z0-9_:/])/(?!/)[^\\s\\\"'<>]+")
        private val LOCAL_PATH_PATTERN = Regex("(?i)(?:file://[^\\s\\\"'<>]*|(?:/+(?:data|storage|sdcard|mnt|Users|home|private|var|tmp|cache|files)(?:/[^\\s\\\"'<>]*)?)|[a-z]:\\\\[^\\s\\\"'<>]+)")
    }
}
