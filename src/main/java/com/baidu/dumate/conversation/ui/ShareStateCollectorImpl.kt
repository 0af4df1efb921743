/*
 * Handles each session state only while sharing is visible. A state for the shared session
 * refreshes the share blocks, and any other session triggers restoreShare unless shareJob is still
 * active.
 */
package com.baidu.dumate.conversation.ui

import com.baidu.dumate.conversation.data.SessionState
import kotlinx.coroutines.flow.FlowCollector

/**
 * 会话状态收流器：仅在分享可见时处理
 * 会话 ID 与分享会话一致 → 更新分享块；否则在分享任务未运行时恢复分享
 */
internal class ShareStateCollectorImpl(
    private val viewModel: ChatViewModel,
) : FlowCollector<SessionState> {

    override suspend fun emit(value: SessionState) {
        val shareSt = viewModel.shareState.value
        if (!shareSt.visible) return

        val currentSessionId = value.session?.id
        // When the state has no session, this matches only if the share's sessionId is also null.
        if (currentSessionId == shareSt.sessionId) {
            // 分享会话中收到新数据 → 更新分享块
            viewModel.updateShareBlocks(value.blocks)
        } else {
            // 其他会话：分享任务未运行时恢复分享
            if (viewModel.shareJob?.isActive != true) {
                viewModel.restoreShare()
            }
        }
    }
}
