/*
 * Loads the skill sessions from the activity and puts them into the bottom sheet's skill list;
 * SkillListLoader launches it.
 */
package com.baidu.dumate.activity

import com.baidu.dumate.widget.SkillListBottomSheet

/** 主拉取：加载技能列表并填入面板。 */
class FillSkillListPrimary(
    private val dialog: SkillListBottomSheet,
    private val activity: DuMateChatActivity,
) {
    suspend fun run() {
        val skills = activity.loadSkillSessions()
        dialog.updateSkills(skills)
    }
}
