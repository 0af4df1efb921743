package com.baidu.dumate.diagnostics

import android.app.Application
import android.content.Context
import com.baidu.android.common.util.DeviceId
import java.io.File
import java.security.MessageDigest
import java.util.UUID

/**
 * Holds the diagnostic log store and the current [DiagnosticIdentity]. Attached once by the
 * application; until then nothing is recorded and there is no identity.
 */
object DiagnosticsHub {
    private const val ANONYMOUS_SCOPE = "anonymous"
    private val lock = Any()
    @Volatile private var context: Context? = null
    @Volatile internal var store: DiagnosticLogStore? = null
        private set
    @Volatile private var identity: DiagnosticIdentity? = null
    private var generation = 0L

    fun attach(app: Application) {
        synchronized(lock) {
            if (context != null) return
            context = app.applicationContext
            store = DiagnosticLogStore(File(app.filesDir, "diagnostic_logs"))
        }
        DiagnosticLifecycleObserver.install(app)
    }

    internal val appContext: Context? get() = context

    fun currentIdentity(): DiagnosticIdentity? = identity

    /** Same session: a later bound user id (and its scope) keeps an earlier identity current. */
    fun isCurrent(identity: DiagnosticIdentity): Boolean {
        val current = this.identity ?: return false
        return current.generation == identity.generation && current.sessionId == identity.sessionId
    }

    /** Starts a new session for the device; identities handed out before are no longer current. */
    internal fun newSession(): DiagnosticIdentity? = synchronized(lock) {
        val context = context ?: return null
        generation++
        DiagnosticIdentity(
            // The id the WWS connection gives the device (DeviceIdUtil.getPrefixedCuid).
            deviceId = "1|android.${DeviceId.getCUID(context)}",
            userId = "",
            sessionId = UUID.randomUUID().toString(),
            generation = generation,
            scope = ANONYMOUS_SCOPE,
        ).also { identity = it }
    }

    /**
     * The user id the session learned: later logs of the session go under that user's scope. A
     * null identity (a caller that captured none) binds to the current session.
     */
    fun bindUserId(identity: DiagnosticIdentity?, userId: String) {
        if (userId.isBlank()) return
        synchronized(lock) {
            val current = this.identity ?: return
            if (identity != null && !isCurrent(identity) || current.userId == userId) return
            this.identity = current.copy(userId = userId, scope = scopeFor(userId))
        }
    }

    fun currentScope(): String = identity?.scope ?: ANONYMOUS_SCOPE

    internal fun recordEvent(
        category: LogCategory,
        event: String,
        payload: String?,
        metadata: Map<String, String>,
        identity: DiagnosticIdentity
    ) {
        val current = this.identity
        val scope = if (current != null && current.generation == identity.generation &&
            current.sessionId == identity.sessionId) current.scope else identity.scope
        store?.tryLog(scope, category, event, payload, metadata, System.currentTimeMillis())
    }

    /** A user's scope names a log directory, so it is a hash of the id rather than the id. */
    private fun scopeFor(userId: String): String = "u_" + MessageDigest.getInstance("SHA-256")
        .digest(userId.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }.take(32)
}
