package com.baidu.tzeditor.dialog.manager.helper

/**
 * Task kinds: login tip, score tip and AI vlog guide popup.
 */
enum class OderTaskType {
    LOGIN_TIP,
    SCORE_TIP,
    AI_VLOG_GUIDE_POPUP
}
