/*
 * Prewarms the workspace event connection given a readiness flag: when not ready it only logs a
 * deferral with the reason, otherwise it creates and binds a transport.
 */
package com.baidu.dumate.conversation.data

import com.baidu.tzeditor.base.utils.AppLogger

class PrewarmCallback(
    private val reason: String,
    private val workspace: WorkspaceStore,
) : (Boolean) -> Unit {
    // ready is false while the dtoken is not yet available.
    override fun invoke(ready: Boolean) {
        if (!ready) {
            AppLogger.warn("WorkspaceStore", "prewarmEventConnection deferred (dtoken not ready) reason=$reason")
            return
        }
        val transport = workspace.createTransport()
        AppLogger.info("WorkspaceStore", "prewarmEventConnection reason=$reason transport=$transport")
        // Logging happens before binding, so the log names the transport even if binding then
        // fails.
        workspace.bindTransport(transport)
    }
}
