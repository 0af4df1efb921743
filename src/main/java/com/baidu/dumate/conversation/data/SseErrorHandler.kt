/*
 * Reacts to an SSE stream failure by logging it, setting the workspace connection status to ERROR
 * and stopping status polling.
 */
package com.baidu.dumate.conversation.data

import com.baidu.dumate.conversation.data.WorkspaceStore.ConnectionStatus
import com.baidu.tzeditor.base.utils.AppLogger
import kotlinx.coroutines.flow.update

/** 更新 SSE 错误状态并停止事件相关轮询。 */
internal class SseErrorHandler(
    private val workspaceStore: WorkspaceStore,
) {
    suspend operator fun invoke(error: Throwable) {
        AppLogger.e("WorkspaceStore", "sse error: ${error.message}")
        workspaceStore.state.update {
            it.copy(connectionStatus = ConnectionStatus.ERROR)
        }
        // SseEventHandler turns polling back on when the next event arrives.
        workspaceStore.setStatusPolling(false)
    }
}
