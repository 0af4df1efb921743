package com.baidu.dumate.conversation.ui.dialog

/**
 * Selects a section header's icon and its title string.
 */
internal enum class RunSameSectionType {
    FILE,
    SKILL,
}
