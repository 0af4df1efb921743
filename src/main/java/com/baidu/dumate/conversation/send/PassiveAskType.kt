/*
 * Lists the passive ask kinds and their wire strings. AskSource treats OTHER specially, turning it
 * into an unattributed source instead of a passive one.
 */
package com.baidu.dumate.conversation.send

/**
 * 被动提问类型枚举。
 * 每个枚举的 [wire] 值是与服务端交换的字符串。
 */
enum class PassiveAskType(val wire: String) {
    FOLLOW_UP_QUESTION("follow_up_question"),
    NEWBIE_GUIDE_TO_EXPERIENCE("newbie_guide_to_experience"),
    GROUP_PLAN_TO_FINISH("group_plan_to_finish"),
    DIALOG_RECOMMENDATION("dialog_recommendation"),
    PLUGIN_DETAIL_RECOMMENDATION("plugin_detail_recommendation"),
    DIALOG_SCENE_GUIDE("dialog_scene_guide"),
    UNDERTAKE_PAGE_TO_EXPERIENCE("undertake_page_to_experience"),
    MATE_TIME("mate_time"),
    SELF_MEDIA_COMPETITION_MAKE_SAME("self_media_competition_make_same"),
    PLUGIN_DETAIL_TO_USE("plugin_detail_to_use"),
    SKILL_DETAIL_TO_USE("skill_detail_to_use"),
    SKILL_DETAIL_TRY_CONTENT("skill_detail_try_content"),
    CREATE_AUTO_TASK_BY_DIALOG("create_auto_task_by_dialog"),
    FUFEI_CHANNEL_BAG_AUTO_SEND_QUERY("fufei_channel_bag_auto_send_query"),
    PERSONALIZED_RECOMMENDATION_AUTO_SEND_QUERY("personalized_recommendation_auto_send_query"),
    ADVERTISEMENT_UNDERTAKE("advertisement_undertake"),
    CHAT_MODE("chat_mode"),
    OTHER("other");

    companion object {
        fun findByWire(wire: String?): PassiveAskType? {
            // Null, empty or whitespace-only input returns null before any lookup.
            if (wire.isNullOrBlank()) return null
            // Matching is exact and case-sensitive, so "Mate_Time" or " mate_time " gives null.
            // When several entries match, the first one wins.
            return entries.find { it.wire == wire }
        }
    }
}
