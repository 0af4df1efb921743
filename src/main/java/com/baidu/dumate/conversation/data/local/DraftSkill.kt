package com.baidu.dumate.conversation.data.local

/** 编辑草稿：技能 / 插件快照。 */
data class DraftSkill(
    val label: String,
    val skillId: String,
    val start: Int,
    val end: Int,
    val isPlugin: Boolean,
    val invokeWay: String
)
