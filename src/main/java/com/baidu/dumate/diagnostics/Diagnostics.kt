package com.baidu.dumate.diagnostics

import com.baidu.dumate.DuMateApplication

/**
 * The diagnostics entry point the app calls: the current identity, logging into the
 * [DiagnosticsHub]'s store, and remote log-export requests from the desktop, which the
 * [Filter] (the WWS connection) admits and answers.
 */
object Diagnostics {

    interface Filter {
        fun accepts(identity: DiagnosticIdentity): Boolean
        fun sendResponse(json: String, identity: DiagnosticIdentity): Boolean
    }

    internal val hub = DiagnosticsHub

    @Volatile private var filter: Filter? = null
    @Volatile private var exportQueue: DiagnosticExportQueue? = null

    fun setFilter(filter: Filter) {
        this.filter = filter
    }

    /**
     * Begins the first session once the hub is attached; later calls keep the session. On a first
     * run the application could not attach the hub before the privacy agreement: it attaches here.
     */
    fun start() {
        if (DiagnosticsHub.appContext == null) DiagnosticsHub.attach(DuMateApplication.application)
        val context = DiagnosticsHub.appContext ?: return
        synchronized(this) {
            if (exportQueue != null) return
            if (DiagnosticsHub.currentIdentity() == null) DiagnosticsHub.newSession()
            exportQueue = DiagnosticExportQueue(context.filesDir.resolve("diagnostic_receipts"), DesktopLogExporter)
        }
    }

    /** The account or session changed: identities captured before stop being current. */
    fun reset() {
        exportQueue?.cancelInFlight()
        DiagnosticsHub.newSession()
    }

    fun currentIdentity(): DiagnosticIdentity? = DiagnosticsHub.currentIdentity()

    fun currentScope(): String = DiagnosticsHub.currentScope()

    fun isCurrentIdentity(identity: DiagnosticIdentity): Boolean = DiagnosticsHub.isCurrent(identity)

    fun isValid(identity: DiagnosticIdentity): Boolean = DiagnosticsHub.isCurrent(identity)

    internal fun log(
        category: LogCategory,
        event: String,
        attributes: Map<String, String> = emptyMap(),
        identity: DiagnosticIdentity? = currentIdentity()
    ) {
        identity ?: return
        DiagnosticsHub.recordEvent(category, event, null, attributes, identity)
    }

    internal fun logEvent(
        category: LogCategory,
        event: String,
        footprintType: String?,
        metadata: Map<String, String>,
        identity: DiagnosticIdentity?
    ) {
        identity ?: return
        val attributes = if (footprintType == null) metadata else metadata + ("footprint_type" to footprintType)
        DiagnosticsHub.recordEvent(category, event, null, attributes, identity)
    }

    /** A control envelope from the desktop; only the identity the connection holds active is served. */
    fun handleRemoteRequest(envelope: String, identity: DiagnosticIdentity) {
        if (filter?.accepts(identity) != true) return
        exportQueue?.submitEnvelope(envelope, identity)
    }

    /** The desktop acknowledged a response. */
    fun onAck(messageId: String) {
        exportQueue?.enqueueMessageId(messageId)
    }

    /** The connection is (again) registered: answers not yet acknowledged go out again. */
    fun flushPending() {
        exportQueue?.requestFlush()
    }

    internal fun sendResponse(json: String, identity: DiagnosticIdentity): Boolean =
        filter?.sendResponse(json, identity) == true
}
