package app.sandbox

/**
 * @param wsUrl ws 地址
 * @param password vnc 密码
 * @param sessionId session id
 * @param sandboxId sandboxId
 * @param traceId traceId
 */
data class BrowserSandboxPreview(
    val wsUrl: String,
    val password: String?,
    val sessionId: String,
    val sandboxId: String?,
    val traceId: String?,
)

/** The name the session state and reducer use. */
typealias SandboxPreview = BrowserSandboxPreview
