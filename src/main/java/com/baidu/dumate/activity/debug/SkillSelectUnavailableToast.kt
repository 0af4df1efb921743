/*
 * Shows the skill-selection-in-development toast for callbacks that take no arguments.
 */
package com.baidu.dumate.activity.debug

import com.baidu.tzeditor.base.utils.ToastUtils

/**
 * 技能选择功能开发中的 Toast 提示
 */
internal object SkillSelectUnavailableToast : () -> Unit {
    
    override fun invoke() {
        ToastUtils.show("技能选择功能开发中")
    }
}
