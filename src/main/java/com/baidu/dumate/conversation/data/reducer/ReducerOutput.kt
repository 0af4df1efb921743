package com.baidu.dumate.conversation.data.reducer

import com.baidu.dumate.conversation.data.SessionState

/**
 * Reducer 输出：新快照状态 + 副作用列表。
 */
data class ReducerOutput(
    val state: SessionState,
    val sideEffects: List<SideEffect> = emptyList(),
)
