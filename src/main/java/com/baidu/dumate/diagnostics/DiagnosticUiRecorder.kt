/*
 * Records UI interactions as ui_action BEHAVIOR events, each made of a surface, a target and an
 * action. The enums pin every value to a fixed wire string. The logged attributes therefore come
 * only from these lists. Renaming an enum constant leaves logged data unchanged, but editing a
 * wireValue changes what consumers receive. record builds the attribute map through toAttributes
 * and passes it to Diagnostics.log, with CLICK as the default action. Any exception is swallowed,
 * so a logging failure cannot propagate into the code that called it.
 */
package com.baidu.dumate.diagnostics

object DiagnosticUiRecorder {
    /**
     * The first coordinate of an event; its wireValue is logged under the surface key.
     */
    enum class Surface(val wireValue: String) {
        CHAT_TITLE("chat_title"),
        CHAT_TITLE_MENU("chat_title_menu"),
        CHAT_PANEL("chat_panel"),
        CHAT_FEEDBACK("chat_feedback"),
        CHAT_MESSAGE("chat_message"),
        CHAT_MESSAGE_MENU("chat_message_menu"),
        CHAT_SELECTION_MENU("chat_selection_menu"),
        INPUT_COLLAPSED("input_collapsed"),
        INPUT_EXPANDED("input_expanded"),
        INPUT_VOICE("input_voice"),
        INPUT_EXPAND_DIALOG("input_expand_dialog"),
        INPUT_ACTION_DIALOG("input_action_dialog"),
        INPUT_ATTACHMENT("input_attachment"),
        MODEL_TIER_DIALOG("model_tier_dialog"),
        CHAT_USER_MESSAGE("chat_user_message"),
        CAPSULES("capsules"),
        DRAWER("drawer"),
        DRAWER_ACTIONS("drawer_actions"),
        DRAWER_TASK_MENU("drawer_task_menu"),
        SESSION_DELETE_DIALOG("session_delete_dialog"),
        SESSION_RENAME_DIALOG("session_rename_dialog")
    }

    /**
     * Logged under the target key. Targets are not tied to surfaces, so any pairing, such as
     * DRAWER with TIER_ULTRA, compiles and is logged as given.
     */
    enum class Target(val wireValue: String) {
        MENU("menu"),
        NEW_CHAT("new_chat"),
        MORE("more"),
        COPY("copy"),
        LIKE("like"),
        DISLIKE("dislike"),
        CONTINUE("continue"),
        SHARE("share"),
        MOMENT("moment"),
        QUOTE("quote"),
        SELECT_TEXT("select_text"),
        EDIT("edit"),
        QUERY("query"),
        ANSWER_TEXT("answer_text"),
        TABLE("table"),
        CODE("code"),
        NEW_MESSAGE("new_message"),
        USER_EXPAND("user_expand"),
        SHARE_SELECT("share_select"),
        RETAKE_PHOTO("retake_photo"),
        FILE_CARD("file_card"),
        APP_CARD("app_card"),
        EXECUTION_STEPS("execution_steps"),
        FOLLOW_UP("follow_up"),
        DOWNLOAD_PC("download_pc"),
        UPGRADE("upgrade"),
        BROWSER_PREVIEW("browser_preview"),
        BROWSER_TAKEOVER("browser_takeover"),
        HOME_RECOMMEND("home_recommend"),
        HOME_REFRESH("home_refresh"),
        OFFLINE_TIP("offline_tip"),
        ADD("add"),
        VOICE("voice"),
        CAMERA("camera"),
        SEND("send"),
        PAUSE("pause"),
        MODEL_TIER("model_tier"),
        CLOSE("close"),
        EXPAND("expand"),
        COLLAPSE("collapse"),
        KEYBOARD("keyboard"),
        TEXT_INPUT("text_input"),
        PHOTO("photo"),
        FILE("file"),
        ARTIFACT("artifact"),
        SKILL("skill"),
        CONNECT_APP("connect_app"),
        AUTOMATION("automation"),
        FILE_LIBRARY("file_library"),
        DEVICES("devices"),
        HEADER_NEW_CHAT("header_new_chat"),
        ACCOUNT("account"),
        SECTION("section"),
        TASK("task"),
        PIN("pin"),
        UNPIN("unpin"),
        DELETE("delete"),
        CANCEL("cancel"),
        CONFIRM("confirm"),
        MEMBER_RENEW("member_renew"),
        MEMBER_TIP_CLOSE("member_tip_close"),
        CONNECT_COMPUTER("connect_computer"),
        PRIMARY_CAPSULE("primary_capsule"),
        SECONDARY_CAPSULE("secondary_capsule"),
        TIER_ULTRA("tier_ultra"),
        TIER_TURBO("tier_turbo"),
        TIER_STANDARD("tier_standard"),
        IMAGE_REMOVE("image_remove"),
        IMAGE_RETRY("image_retry"),
        IMAGE_PREVIEW("image_preview"),
        FILE_REMOVE("file_remove"),
        FILE_RETRY("file_retry"),
        FILE_PREVIEW("file_preview")
    }

    /**
     * The third coordinate, logged under the action key; record falls back to CLICK when none is
     * passed.
     */
    enum class Action(val wireValue: String) {
        CLICK("click"),
        LONG_PRESS("long_press"),
        IME_SEND("ime_send")
    }

    /**
     * A pure mapping with no side effects: DRAWER, TASK and LONG_PRESS yield surface=drawer,
     * target=task and action=long_press.
     */
    internal fun toAttributes(surface: Surface, target: Target, action: Action): Map<String, String> = mapOf(
        "surface" to surface.wireValue,
        "target" to target.wireValue,
        "action" to action.wireValue
    )

    fun record(surface: Surface, target: Target, action: Action = Action.CLICK) {
        // runCatching discards any failure from Diagnostics.log, so a recording call never throws
        // into a UI handler.
        runCatching {
            Diagnostics.log(
                category = LogCategory.BEHAVIOR,
                event = "ui_action",
                attributes = toAttributes(surface, target, action)
            )
        }
    }
}
