package com.baidu.dumate.diagnostics

/**
 * One diagnostic session as [DiagnosticsHub] hands it out: the device, the account whose logs are
 * kept under [scope], and the session. Callers capture it and later ask whether it is still
 * current, so that replies and retries begun for an earlier account or session are dropped.
 */
data class DiagnosticIdentity(
    val deviceId: String,
    val userId: String,
    val sessionId: String,
    val generation: Long,
    val scope: String,
) {
    /** The account the session belongs to: the bound user id, empty until one is bound. */
    val accountId: String get() = userId

    /** How the device names itself in remote responses: the same id the desktop targets. */
    val fingerprint: String get() = deviceId

    fun withScope(scope: String): DiagnosticIdentity = copy(scope = scope)
}
