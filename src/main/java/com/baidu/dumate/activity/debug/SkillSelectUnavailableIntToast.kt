/*
 * Shows the skill-selection-in-development toast for callbacks that pass an Int, ignoring the
 * value.
 */
package com.baidu.dumate.activity.debug

import com.baidu.tzeditor.base.utils.ToastUtils

/**
 * 技能选择功能开发中的 Toast 提示
 */
internal object SkillSelectUnavailableIntToast : (Int) -> Unit {
    
    override fun invoke(int: Int) {
        ToastUtils.show("技能选择功能开发中")
    }
}
