/*
 * Runs a recovery sequence each time a reconnect signal is emitted. It first reconciles the
 * store's active session, then refreshes the active session store's status, and finally reconciles
 * that store with a forced history load.
 */
package com.baidu.dumate.conversation.data

import com.baidu.tzeditor.base.utils.AppLogger
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.FlowCollector

internal class ReconnectCollector(private val store: WorkspaceStore) : FlowCollector<Unit> {

    override suspend fun emit(value: Unit) {
        handleReconnect()
    }

    private suspend fun handleReconnect() {
        try {
            store.reconcileActiveSession()
        } catch (e: Throwable) {
            // Cancellation is rethrown so the collecting coroutine stops. Any other failure is
            // only logged, and the status refresh and reconcile below still run.
            if (e is CancellationException) throw e
            AppLogger.log("WorkspaceStore", "loadSessions on reconnect failed: ${e.message}")
        }
        val active = store.activeStore
        if (active != null) {
            // All status-refresh options are left at their defaults.
            active.refreshStatus()
        }
        val rs = store.activeStore
        if (rs != null) {
            store.reconcileSession(rs, forceLoadHistory = true)
        }
    }
}
