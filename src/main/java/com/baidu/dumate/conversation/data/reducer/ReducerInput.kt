package com.baidu.dumate.conversation.data.reducer

import com.baidu.dumate.conversation.data.SessionState
import com.baidu.dumate.conversation.model.domain.OpencodeEvent

/**
 * Reducer 输入：当前快照状态 + 事件 + 当前会话ID。
 */
data class ReducerInput(
    val state: SessionState,
    val event: OpencodeEvent,
    val currentSessionId: String?,
)
