package com.baidu.dumate.conversation.model.presentation

internal enum class StepGroupMode {
    EXPLORATION,
    STANDALONE
}
