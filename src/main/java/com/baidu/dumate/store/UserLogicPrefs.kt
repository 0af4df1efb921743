/*
 * Exposes typed getters and setters for single flags and strings in the app_user_logic store. Each
 * pair is bound to one fixed key and calls SharedPrefsStore directly with no caching, so a read
 * always sees the last write made through that store. Boolean reads default to false, except
 * guide-to-desktop and remote control, which read as true when never set. String reads return an
 * empty string when the key is absent.
 */
package com.baidu.dumate.store

object UserLogicPrefs {
    /**
     * Same store id that BridgeStorage uses, so these keys share one store with its persisted
     * entry. The key_ names here cannot collide with its bridge.storage. prefixed keys.
     */
    private const val STORE_ID = "app_user_logic"

    // 托管布尔键 #1
    fun setUserCheckInEnabled(value: Boolean) {
        SharedPrefsStore.getInstance().encodeBoolean(STORE_ID, "key_user_check_in_enabled", value)
    }

    fun isUserCheckInEnabled(): Boolean {
        return SharedPrefsStore.getInstance().decodeBoolean(STORE_ID, "key_user_check_in_enabled", false)
    }

    // 托管布尔键 #2
    fun setGuideToDesktopEnabled(value: Boolean) {
        SharedPrefsStore.getInstance().encodeBoolean(STORE_ID, "key_guide_to_desktop_enabled", value)
    }

    fun isGuideToDesktopEnabled(): Boolean {
        // Defaults to true, so the desktop guide counts as enabled for users who never set it.
        return SharedPrefsStore.getInstance().decodeBoolean(STORE_ID, "key_guide_to_desktop_enabled", true)
    }

    // 托管字符串键
    fun setSid(value: String) {
        SharedPrefsStore.getInstance().encodeString(STORE_ID, "key_sid", value)
    }

    fun getSid(): String {
        // The elvis turns a null from decodeString into an empty string, so callers never receive
        // null.
        return SharedPrefsStore.getInstance().decodeString(STORE_ID, "key_sid", "") ?: ""
    }

    // 托管布尔键 #3
    fun setQueryModeChoiceUltraLimitedFree(value: Boolean) {
        SharedPrefsStore.getInstance().encodeBoolean(STORE_ID, "key_query_mode_choice_ultra_limited_free", value)
    }

    fun isQueryModeChoiceUltraLimitedFree(): Boolean {
        return SharedPrefsStore.getInstance()
            .decodeBoolean(STORE_ID, "key_query_mode_choice_ultra_limited_free", false)
    }

    // 托管字符串键 #2
    fun setLocationCoarse(value: String) {
        SharedPrefsStore.getInstance().encodeString(STORE_ID, "key_location_coarse", value)
    }

    fun getLocationCoarse(): String {
        return SharedPrefsStore.getInstance().decodeString(STORE_ID, "key_location_coarse", "") ?: ""
    }

    // 托管布尔键 #4
    fun setNewUserGuideEnabled(value: Boolean) {
        SharedPrefsStore.getInstance().encodeBoolean(STORE_ID, "key_new_user_guide_enabled", value)
    }

    fun isNewUserGuideEnabled(): Boolean {
        return SharedPrefsStore.getInstance().decodeBoolean(STORE_ID, "key_new_user_guide_enabled", false)
    }

    // 托管布尔键 #5
    fun setQueryModeChoiceEnabled(value: Boolean) {
        SharedPrefsStore.getInstance().encodeBoolean(STORE_ID, "key_query_mode_choice_enabled", value)
    }

    fun isQueryModeChoiceEnabled(): Boolean {
        return SharedPrefsStore.getInstance().decodeBoolean(STORE_ID, "key_query_mode_choice_enabled", false)
    }

    // 托管字符串键 #3
    fun setQueryCountTipDismissedDate(value: String) {
        // Stored as an opaque string whose format callers decide; reading a never-set key gives an
        // empty string.
        SharedPrefsStore.getInstance().encodeString(STORE_ID, "key_query_count_tip_dismissed_date", value)
    }

    fun getQueryCountTipDismissedDate(): String {
        return SharedPrefsStore.getInstance()
            .decodeString(STORE_ID, "key_query_count_tip_dismissed_date", "") ?: ""
    }

    // 托管布尔键 #6
    fun setRemoteControlEnabled(value: Boolean) {
        SharedPrefsStore.getInstance().encodeBoolean(STORE_ID, "key_remote_control_enabled", value)
    }

    fun isRemoteControlEnabled(): Boolean {
        // Defaults to true like guide-to-desktop, so clearing the store turns remote control back
        // on.
        return SharedPrefsStore.getInstance().decodeBoolean(STORE_ID, "key_remote_control_enabled", true)
    }

    // 托管布尔键 #7
    fun setTraceEnabled(value: Boolean) {
        SharedPrefsStore.getInstance().encodeBoolean(STORE_ID, "key_trace_enabled", value)
    }

    fun isTraceEnabled(): Boolean {
        return SharedPrefsStore.getInstance().decodeBoolean(STORE_ID, "key_trace_enabled", false)
    }
}
