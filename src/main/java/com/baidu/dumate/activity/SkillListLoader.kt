/*
 * Starts the two list loads as separate coroutines in the caller's scope, so either may finish
 * first and neither waits for the other.
 */
package com.baidu.dumate.activity

import com.baidu.dumate.widget.SkillListBottomSheet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 技能面板加载入口：并发启动主源 + 副源。 */
class SkillListLoader(
    private val dialog: SkillListBottomSheet,
    private val activity: DuMateChatActivity,
) {
    /**
     * Returns at once; cancelling the scope cancels both loads.
     */
    fun run(scope: CoroutineScope) {
        scope.launch { FillSkillListPrimary(dialog, activity).run() }
        scope.launch { FillSkillListSecondary(dialog, activity).run() }
    }
}
