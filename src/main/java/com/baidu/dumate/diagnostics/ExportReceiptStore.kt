/*
 * Keeps a durable, size-bounded journal of export receipts so that a repeated remote log request
 * maps to a single export, and its response can be handed out again until it is acknowledged.
 * Loading in init parses the JSON file, marks unfinished receipts as interrupted, drops expired
 * finished ones and writes the result back. Each public method edits a copy of the map, and only
 * persist swaps that copy into receipts, after the journal write succeeds. Any load or write
 * failure clears available, and from then on every public method rejects or returns nothing. The
 * expected call order is reserveReceipt, then attachResult, then getReadyReceipts and acknowledge.
 */
package com.baidu.dumate.diagnostics

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.io.File
import java.io.FileOutputStream
import java.util.UUID

/**
 * The clock supplies millisecond timestamps, used both for createdAt and for expiry checks.
 */
internal class ExportReceiptStore(
    directory: File,
    private val clock: () -> Long,
) {
    /**
     * The same requestId and commandId under a different scope is a separate receipt.
     */
    data class Key(val scope: String, val requestId: String, val commandId: String)
    /**
     * A null result means the export is still pending. The responseId is generated once at
     * reservation and read back from disk afterwards, so it stays stable across restarts.
     */
    data class Receipt(
        val key: Key,
        val fingerprint: String,
        val sourceJson: String,
        val userId: String,
        val deviceId: String,
        val createdAt: Long,
        val responseId: String = UUID.randomUUID().toString(),
        val result: ExportResult? = null,
        val acknowledged: Boolean = false,
    ) {
        /**
         * Only scope and deviceId are compared, so userId plays no part in matching.
         */
        fun matchesIdentity(identity: DiagnosticIdentity) = key.scope == identity.scope
            && deviceId == identity.deviceId

        /**
         * This also requires an equal fingerprint, which lets callers tell a reused key apart from
         * the same request.
         */
        fun matchesRequest(request: RemoteLogRequest, identity: DiagnosticIdentity) = matchesIdentity(identity)
            && fingerprint == request.fingerprint

        fun toExportJson(): String {
            // Only finished receipts can be exported. A null result throws
            // IllegalArgumentException.
            val result = requireNotNull(result)
            val parser = RemoteRequestParser.instance
            return parser.buildControlResponse(
                key.requestId,
                key.commandId,
                sourceJson,
                deviceId,
                responseId,
                result,
            )
        }
    }

    private val receiptsFile = File(directory, "export-receipts.json")
    /**
     * The temp file sits in the same directory, so the rename in persist replaces the journal in
     * one step.
     */
    private val tempFile = File(directory, "export-receipts.tmp")
    /**
     * Insertion order is kept, so the serialized array lists receipts in reservation order.
     */
    private var receipts = LinkedHashMap<Key, Receipt>()
    private var available = true

    init {
        try {
            require(directory.isDirectory || directory.mkdirs())
            // A temp file left over from a write interrupted before its rename is discarded.
            require(!tempFile.exists() || tempFile.delete())
            if (receiptsFile.exists()) {
                // The size is checked before reading, so an oversized journal is never loaded into
                // memory.
                require(receiptsFile.length() <= MAX_RECEIPTS_FILE_BYTES)
                val root = RemoteRequestParser.instance.parseJson(receiptsFile.readText(Charsets.UTF_8)).asJsonObject
                require(root.get("version").asInt == 1)
                val receiptsArray = root.getAsJsonArray("receipts")
                require(receiptsArray.size() <= MAX_RECEIPTS)
                for (receiptElement in receiptsArray) {
                    val receiptJson = receiptElement.asJsonObject
                    val receipt = parseReceipt(receiptJson)
                    // A duplicate key rejects the whole file instead of letting the later entry
                    // win.
                    require(receipts.put(receipt.key, receipt) == null)
                }
                // Receipts left without a result were interrupted before the export finished.
                val recovered = LinkedHashMap(receipts.mapValues { (_, receipt) ->
                    if (receipt.result == null) {
                        receipt.copy(result = ExportResult.Factory.create("mobile_log_export_interrupted"))
                    } else receipt
                })
                // Expiry runs on the recovered copy, and persist installs that copy as receipts.
                removeExpired(recovered)
                persist(recovered)
            }
        } catch (error: Exception) {
            // Malformed fields surface here as cast or null errors from Gson. The file is left
            // untouched, but the store stays disabled for the life of this object.
            available = false
        }
    }

    /**
     * A pending receipt has no result object, and logfid and code are written only when non-null.
     * parseReceipt reads back exactly this layout.
     */
    private fun serialize(value: Map<Key, Receipt>): String {
        val root = JsonObject()
        root.addProperty("version", 1)
        val array = JsonArray()
        value.values.forEach { receipt ->
            val receiptJson = JsonObject()
            receiptJson.addProperty("scope", receipt.key.scope)
            receiptJson.addProperty("requestId", receipt.key.requestId)
            receiptJson.addProperty("commandId", receipt.key.commandId)
            receiptJson.addProperty("fingerprint", receipt.fingerprint)
            receiptJson.addProperty("sourceJson", receipt.sourceJson)
            receiptJson.addProperty("userId", receipt.userId)
            receiptJson.addProperty("deviceId", receipt.deviceId)
            receiptJson.addProperty("createdAt", receipt.createdAt)
            receiptJson.addProperty("responseId", receipt.responseId)
            receiptJson.addProperty("acknowledged", receipt.acknowledged)
            receipt.result?.let { result ->
                val resultJson = JsonObject()
                resultJson.addProperty("status", result.status)
                result.logfid?.let { resultJson.addProperty("logfid", it) }
                result.code?.let { resultJson.addProperty("code", it) }
                receiptJson.add("result", resultJson)
            }
            array.add(receiptJson)
        }
        root.add("receipts", array)
        return root.toString()
    }

    /**
     * Missing createdAt or acknowledged fields throw, and that exception fails the load in init.
     */
    private fun parseReceipt(json: JsonObject): Receipt {
        fun requireString(name: String) = requireNotNull(RemoteRequestParser.instance.getString(json, name))
        val sourceJson = requireString("sourceJson")
        val parser = RemoteRequestParser.instance
        // The stored sourceJson must itself parse as an object whose type is "cloud" and whose id
        // is not blank.
        val sourceRoot = parser.parseJson(sourceJson).asJsonObject
        require(parser.getString(sourceRoot, "type") == "cloud")
        require(!parser.getString(sourceRoot, "id").isNullOrBlank())
        val result = json.get("result")?.asJsonObject?.let { value ->
            val status = value.get("status").asInt
            // Status 200 needs a logfid of 1 to 1024 characters. Any other status needs a code.
            if (status == 200) {
                val logfid = requireNotNull(parser.getString(value, "logfid"))
                require(logfid.isNotBlank() && logfid.length <= 1024)
                ExportResult(200, logfid)
            } else {
                val code = requireNotNull(parser.getString(value, "code"))
                ExportResult.Factory.create(code, status)
            }
        }
        return Receipt(
            Key(
                requireString("scope"),
                requireString("requestId"),
                requireString("commandId"),
            ),
            requireString("fingerprint"),
            sourceJson,
            requireString("userId"),
            requireString("deviceId"),
            json.get("createdAt").asLong,
            requireString("responseId"),
            result,
            json.get("acknowledged").asBoolean,
        )
    }

    /**
     * An existing key returns early without writing, so expirations found on that path are not
     * saved.
     */
    @Synchronized
    fun reserveReceipt(request: RemoteLogRequest, identity: DiagnosticIdentity): ReceiptResult {
        if (!available) return ReceiptResult.Rejected
        val key = Key(identity.scope, request.requestId, request.commandId)
        val updated = LinkedHashMap(receipts)
        removeExpired(updated)
        updated[key]?.let { return ReceiptResult.Existing(it) }
        val inserted = Receipt(
            key,
            request.fingerprint,
            request.sourceJson,
            identity.userId,
            identity.deviceId,
            clock(),
        )
        updated[key] = inserted
        // Reserve room for the result of every pending receipt; evict the oldest finished ones until it fits.
        while (updated.size > MAX_RECEIPTS
            || serialize(updated).toByteArray(Charsets.UTF_8).size
            + updated.values.count { it.result == null } * MAX_ERROR_ENTRY_BYTES
            > MAX_RECEIPTS_FILE_BYTES
        ) {
            val victim = updated.values.filter { it.result != null }.minByOrNull { it.createdAt }
                ?: return ReceiptResult.Rejected
            updated.remove(victim.key)
        }
        return if (persist(updated)) ReceiptResult.Inserted(inserted) else ReceiptResult.Rejected
    }

    /**
     * The first result wins: a later call returns the stored receipt unchanged, and an unknown key
     * returns null.
     */
    @Synchronized
    fun attachResult(key: Key, result: ExportResult): Receipt? {
        if (!available) return null
        val current = receipts[key] ?: return null
        if (current.result != null) return current
        val updated = current.copy(result = result)
        val next = LinkedHashMap(receipts)
        next[key] = updated
        while (serialize(next).toByteArray(Charsets.UTF_8).size > MAX_RECEIPTS_FILE_BYTES) {
            // The receipt being completed is never its own eviction victim.
            val victim = next.values.filter { it.key != key && it.result != null }
                .minByOrNull { it.createdAt } ?: return null
            next.remove(victim.key)
        }
        return if (persist(next)) updated else null
    }

    @Synchronized
    fun getReadyReceipts(identity: DiagnosticIdentity): List<Receipt> {
        if (!available) return emptyList()
        val updated = LinkedHashMap(receipts)
        removeExpired(updated)
        // The journal is rewritten only when expiry removed something. After a successful persist,
        // receipts equals updated, so the filter sees the pruned map.
        if (updated.size != receipts.size && !persist(updated)) return emptyList()
        return receipts.values.filter { it.matchesIdentity(identity) && it.result != null && !it.acknowledged }
    }

    @Synchronized
    fun acknowledge(responseId: String, identity: DiagnosticIdentity) {
        if (!available) return
        val receipt = receipts.values.firstOrNull {
            it.responseId == responseId && it.matchesIdentity(identity) && it.result != null && !it.acknowledged
        } ?: return
        val next = LinkedHashMap(receipts)
        next[receipt.key] = receipt.copy(acknowledged = true)
        persist(next)
    }

    private fun removeExpired(value: LinkedHashMap<Key, Receipt>) {
        // Pending receipts never expire here; they are only resolved by attachResult or by
        // recovery in init.
        value.values.removeIf { it.result != null && isExpired(it) }
    }

    /**
     * An age exactly equal to the TTL counts as expired.
     */
    private fun isExpired(receipt: Receipt): Boolean = clock() - receipt.createdAt >= RESPONSE_TTL_MILLIS

    /**
     * The bytes are written to the temp file, synced, then renamed over the journal. Memory is
     * updated only after the rename, so a failure leaves receipts at its previous state.
     */
    private fun persist(updated: LinkedHashMap<Key, Receipt>): Boolean {
        try {
            val bytes = serialize(updated).toByteArray(Charsets.UTF_8)
            // The limits are checked again here, because acknowledge and getReadyReceipts do no
            // eviction. Exceeding a limit disables the store.
            require(bytes.size <= MAX_RECEIPTS_FILE_BYTES && updated.size <= MAX_RECEIPTS)
            FileOutputStream(tempFile).use {
                it.write(bytes)
                it.fd.sync()
            }
            check(tempFile.renameTo(receiptsFile))
            receipts = updated
            return true
        } catch (error: Exception) {
            available = false
            tempFile.delete()
            return false
        }
    }

    sealed class ReceiptResult {
        data class Inserted(val receipt: Receipt) : ReceiptResult()
        data class Existing(val receipt: Receipt) : ReceiptResult()
        object Rejected : ReceiptResult()
    }

    companion object {
        /**
         * 1,048,576 bytes is 1 MiB.
         */
        private const val MAX_RECEIPTS_FILE_BYTES = 1_048_576
        private const val MAX_RECEIPTS = 256
        private const val MAX_ERROR_ENTRY_BYTES = 8192
        /**
         * 604,800,000 milliseconds is seven days.
         */
        private const val RESPONSE_TTL_MILLIS = 604_800_000L
    }
}
