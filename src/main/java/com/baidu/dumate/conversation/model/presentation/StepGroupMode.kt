/*
 * Declares two step grouping modes: EXPLORATION and STANDALONE.
 */
package com.baidu.dumate.conversation.model.presentation

enum class StepGroupMode {
    EXPLORATION,
    STANDALONE
}
