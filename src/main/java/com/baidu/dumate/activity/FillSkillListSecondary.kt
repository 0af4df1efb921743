/*
 * Loads the schedule sessions from the activity and passes them to the bottom sheet as its plugin
 * list, separately from the skill load.
 */
package com.baidu.dumate.activity

import com.baidu.dumate.widget.SkillListBottomSheet

/** 副拉取：独立加载第二个列表并填入面板。 */
class FillSkillListSecondary(
    private val dialog: SkillListBottomSheet,
    private val activity: DuMateChatActivity,
) {
    suspend fun run() {
        val plugins = activity.loadScheduleSessions()
        dialog.updatePlugins(plugins)
    }
}
