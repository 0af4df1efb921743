/*
 * Turns a control envelope JSON string into a RemoteLogRequest and builds the matching control
 * response JSON. parseRemoteRequest reads the text through the strict parseJson reader and then
 * walks envelope, message, source, target, payload and body in order. Malformed or off-topic input
 * yields Ignored. Once the ids and fingerprint are known, later failures yield Rejected with a 400
 * ExportException. buildControlResponse echoes a request's ids and uses its stored source JSON as
 * the reply target.
 */
package com.baidu.dumate.diagnostics

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import java.io.StringReader
import java.math.BigDecimal
import java.security.MessageDigest

object RemoteRequestParser {
    val instance: RemoteRequestParser get() = this

    /**
     * Ignored covers input that is not a well-formed cloud remote.request with ids and source;
     * Rejected covers requests that have those but fail later checks.
     */
    sealed class ParseResult {
        data class Valid(val request: RemoteLogRequest) : ParseResult()
        object Ignored : ParseResult()
        data class Rejected(val request: RemoteLogRequest, val error: ExportException) : ParseResult()
    }

    fun parseRemoteRequest(
        envelopeJson: String,
        identity: DiagnosticIdentity,
        receivedAtElapsedMs: Long
    ): ParseResult {
        // Length is counted in chars and checked before any parsing, so oversized text costs no
        // JSON work.
        if (envelopeJson.length > 64 * 1024) return ParseResult.Ignored
        // Every parse failure is turned into Ignored: duplicate keys, excess depth, trailing data,
        // or a non-object top level (asJsonObject throws).
        val envelope = try {
            parseJson(envelopeJson).asJsonObject
        } catch (e: Exception) {
            return ParseResult.Ignored
        }
        if (getString(envelope, "type") != "control") return ParseResult.Ignored
        val message = getJsonObject(envelope, "message") ?: return ParseResult.Ignored
        if (getString(message, "type") != "remote.request") return ParseResult.Ignored
        // A numeric id makes getNonBlankString return null, so the request is Ignored.
        val requestId = getNonBlankString(message, "request_id") ?: return ParseResult.Ignored
        val commandId = getNonBlankString(message, "command_id") ?: return ParseResult.Ignored
        val source = getJsonObject(message, "source") ?: return ParseResult.Ignored
        val sourceId = getNonBlankString(source, "id")
        if (getString(source, "type") != "cloud" || sourceId == null) return ParseResult.Ignored
        val sourceJson = source.toString()
        // The serialized source is capped at 4096 characters because it is kept as text in
        // sourceJson.
        if (sourceJson.length > 4096) return ParseResult.Ignored

        // Only the message and the envelope version are hashed, so two envelopes that differ only
        // in id give the same fingerprint. A missing version is left out rather than hashed as
        // null.
        val fingerprintPayload = JsonObject().apply {
            add("message", message)
            if (envelope.has("version")) add("envelopeVersion", envelope.get("version"))
        }
        val digest = MessageDigest.getInstance("SHA-256")
            .digest(canonicalJson(fingerprintPayload).toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
        // base holds the defaults of 24 hours and no dump dirs; every Rejected below carries it,
        // and only a fully valid body replaces those two fields.
        val base = RemoteLogRequest(
            requestId = requestId,
            commandId = commandId,
            sourceJson = sourceJson,
            recentHours = 24,
            dumpDirs = emptyList(),
            receivedAt = receivedAtElapsedMs,
            fingerprint = digest
        )
        if (!isVersionOne(envelope) || !isVersionOne(message)) return rejected(base)

        val target = getJsonObject(message, "target") ?: return rejected(base, "target_mismatch")
        // The target id must equal this device's id exactly.
        if (getString(target, "type") != "mobile" || getString(target, "id") != identity.deviceId) {
            return rejected(base, "target_mismatch")
        }
        val payload = getJsonObject(message, "payload") ?: return rejected(base)
        // The comparisons are case-sensitive, so "post" gets unsupported_path.
        if (getString(payload, "protocol") != "http" ||
            getString(payload, "method") != "POST" ||
            getString(payload, "path") != "/remote/exportLog"
        ) {
            return rejected(base, "unsupported_path")
        }
        val body = getJsonObject(payload, "body") ?: return rejected(base)
        // A missing recentHours defaults to 24; a value that is present but invalid is rejected
        // rather than replaced by the default.
        val recentHours = when {
            body.has("recentHours") -> {
                val value = body.get("recentHours")
                if (!value.isJsonPrimitive || (!value.asJsonPrimitive.isNumber && !value.asJsonPrimitive.isString)) {
                    return rejected(base)
                }
                // Strings must be ASCII digits only. "012" gives 12, while "+5", " 5" and "5.0"
                // fail the regex. "99999999999" passes the regex, but toIntOrNull returns null.
                // All of these are rejected.
                val number = if (value.asJsonPrimitive.isString) {
                    value.asString.takeIf { it.matches(Regex("[0-9]+")) }?.toIntOrNull()
                } else {
                    try {
                        // intValueExact takes whole values in Int range: 12.0 gives 12 and 1e1
                        // gives 10, while 12.5 throws and becomes null.
                        BigDecimal(value.asString).intValueExact()
                    } catch (e: ArithmeticException) {
                        null
                    } catch (e: NumberFormatException) {
                        null
                    }
                }
                // For example, 0 or 169 parses but lies outside 1..168, so the request is
                // rejected.
                if (number == null || number !in 1..168) return rejected(base)
                number
            }
            else -> 24
        }
        val dumpDirs = mutableListOf<String>()
        if (body.has("dumpDirs")) {
            val array = body.get("dumpDirs")
            // A non-array value, or more than 128 entries, is rejected before any item is read.
            if (!array.isJsonArray || array.asJsonArray.size() > 128) return rejected(base)
            array.asJsonArray.forEach { item ->
                if (!item.isJsonPrimitive || !item.asJsonPrimitive.isString) return rejected(base)
                // "  logs " is stored as "logs", a whitespace-only entry is rejected, and
                // duplicates are kept.
                val dir = item.asString.trim()
                if (dir.isEmpty()) return rejected(base)
                dumpDirs += dir
            }
        }
        return ParseResult.Valid(base.copy(recentHours = recentHours, dumpDirs = dumpDirs.toList()))
    }

    fun buildControlResponse(
        requestId: String,
        commandId: String,
        sourceJson: String,
        deviceId: String,
        responseId: String,
        result: ExportResult
    ): String {
        val payload = JsonObject().apply {
            addProperty("status", result.status)
            // A 200 without a logfid also takes the error branch. A missing code falls back to
            // mobile_log_export_failed before normalizing.
            if (result.status == 200 && !result.logfid.isNullOrBlank()) {
                add("body", JsonObject().apply {
                    addProperty("success", true)
                    addProperty("logfid", result.logfid)
                })
            } else {
                val code = ExportException.normalizeCode(result.code ?: "mobile_log_export_failed")
                add("error", JsonObject().apply {
                    addProperty("code", code)
                    addProperty("message", ExportException.messageFor(code))
                })
            }
        }
        // The roles are swapped: this device becomes the source, and the request's source becomes
        // the target.
        val message = JsonObject().apply {
            addProperty("version", 1)
            addProperty("type", "remote.response")
            addProperty("request_id", requestId)
            addProperty("command_id", commandId)
            add("source", JsonObject().apply {
                addProperty("type", "mobile")
                addProperty("id", deviceId)
            })
            // Re-parsing embeds the source as an object rather than as a quoted string.
            add("target", JsonParser().parse(sourceJson))
            add("payload", payload)
        }
        return JsonObject().apply {
            addProperty("version", 1)
            addProperty("type", "control")
            addProperty("id", responseId)
            add("message", message)
        }.toString()
    }

    /**
     * Strict mode rejects comments and unquoted names, and the final require rejects text after
     * the first value, such as "{}{}".
     */
    fun parseJson(text: String): JsonElement =
        JsonReader(StringReader(text)).use { reader ->
            reader.isLenient = false
            readJsonElement(reader, 0).also {
                require(reader.peek() == JsonToken.END_DOCUMENT)
            }
        }

    /**
     * The tree is built by hand so that depth and duplicate keys can be checked. The top value is
     * depth 0, so 33 nested levels pass and a 34th throws.
     */
    private fun readJsonElement(reader: JsonReader, depth: Int): JsonElement {
        require(depth <= 32)
        return when (reader.peek()) {
            JsonToken.BEGIN_OBJECT -> {
                val value = JsonObject()
                reader.beginObject()
                while (reader.hasNext()) {
                    val name = reader.nextName()
                    // {"a":1,"a":2} throws instead of letting the later value win.
                    require(!value.has(name))
                    value.add(name, readJsonElement(reader, depth + 1))
                }
                reader.endObject()
                value
            }
            JsonToken.BEGIN_ARRAY -> {
                val value = JsonArray()
                reader.beginArray()
                while (reader.hasNext()) value.add(readJsonElement(reader, depth + 1))
                reader.endArray()
                value
            }
            JsonToken.STRING -> JsonPrimitive(reader.nextString())
            // Numbers are re-parsed from their literal text, so 1.0 stays "1.0" for isVersionOne
            // and canonicalJson.
            JsonToken.NUMBER -> JsonParser().parse(reader.nextString())
            JsonToken.BOOLEAN -> JsonPrimitive(reader.nextBoolean())
            JsonToken.NULL -> reader.nextNull().let { JsonNull.INSTANCE }
            else -> throw IllegalArgumentException("Invalid JSON")
        }
    }

    // Serializes with object keys sorted, so equal documents give the same fingerprint.
    private fun canonicalJson(value: JsonElement): String = when {
        // Keys are escaped through JsonPrimitive and no whitespace is written, so {"b":1,"a":2}
        // becomes {"a":2,"b":1}; array order is kept.
        value.isJsonObject -> value.asJsonObject.entrySet()
            .sortedBy { it.key }
            .joinToString(prefix = "{", postfix = "}", separator = ",") { (key, child) ->
                "${JsonPrimitive(key)}:${canonicalJson(child)}"
            }
        value.isJsonArray -> value.asJsonArray.joinToString(prefix = "[", postfix = "]", separator = ",") {
            canonicalJson(it)
        }
        else -> value.toString()
    }

    /**
     * Every rejection carries HTTP status 400, and the code defaults to invalid_payload.
     */
    private fun rejected(
        request: RemoteLogRequest,
        code: String = "invalid_payload"
    ) = ParseResult.Rejected(request, ExportException(code, 400))

    /**
     * The version must be a JSON number whose text is exactly "1", so the string "1", 1.0 and 1e0
     * all fail.
     */
    private fun isVersionOne(value: JsonObject): Boolean {
        val version = value.get("version")
        return version != null && version.isJsonPrimitive &&
            version.asJsonPrimitive.isNumber && version.asString == "1"
    }

    fun getString(value: JsonObject, name: String): String? {
        val element = value.get(name)
        // Numbers, booleans, null, objects and arrays all yield null and are never converted to
        // strings.
        return if (element != null && element.isJsonPrimitive && element.asJsonPrimitive.isString) {
            element.asString
        } else {
            null
        }
    }

    private fun getJsonObject(value: JsonObject, name: String): JsonObject? {
        val element = value.get(name)
        return if (element != null && element.isJsonObject) element.asJsonObject else null
    }

    /**
     * For example, "  " or a 513-char string yields null, the same as a missing key.
     */
    private fun getNonBlankString(value: JsonObject, name: String): String? =
        getString(value, name)?.takeIf { it.isNotBlank() && it.length <= 512 }
}
