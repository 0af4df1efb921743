/*
 * Three-value presentation enum; IncrementalBlockBuilder uses its own nested Segment instead.
 */
package com.baidu.dumate.conversation.model.presentation

enum class Segment {
    INTENT,
    EXECUTION,
    RESULT
}
