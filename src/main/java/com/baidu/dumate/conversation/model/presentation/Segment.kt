package com.baidu.dumate.conversation.model.presentation

/**
 * Inside IncrementalBlockBuilder, the nested Segment class shadows this enum.
 */
internal enum class Segment {
    INTENT,
    EXECUTION,
    RESULT
}
