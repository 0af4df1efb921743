package com.baidu.dumate.widget

import androidx.annotation.DrawableRes

/**
 * A skill in the skill sheet. The skill list request names its id [code], the desktop client
 * [name]; both stand for the same identifier ([skillId]).
 */
data class SkillItem(
    val code: String = "",
    val name: String = code,
    val displayName: String,
    val remark: String = "",
    val description: String = "",
    val isTrusted: Boolean = false,
    val isOfficial: Boolean = isTrusted,
    val skillName: String? = null,
    val icon: String? = null,
    val isCombinationSkill: Boolean = false,
    val embeddedSkills: List<SkillItem> = emptyList(),
    val bosZipURL: String? = null,
    val version: String? = null,
    val source: String? = null,
    @DrawableRes val iconRes: Int = 0,
) {
    val skillId: String
        get() = name

    val iconUrl: String? = icon

    val official: Boolean
        get() = isOfficial

    val combinationSkill: Boolean
        get() = isCombinationSkill
}
