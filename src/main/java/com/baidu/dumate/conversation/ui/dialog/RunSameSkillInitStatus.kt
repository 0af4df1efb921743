package com.baidu.dumate.conversation.ui.dialog

/**
 * Skill 初始状态：未安装 / 未启用 / 已启用。
 */
enum class RunSameSkillInitStatus {
    UNINSTALLED,
    NOT_ENABLED,
    ENABLED,
}
