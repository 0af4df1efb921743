/*
 * Holds remote configuration that Gson fills from JSON, with each @SerializedName key mapped onto
 * a camelCase property. Every constructor parameter has a default, so Kotlin also generates a
 * no-argument constructor, and keys absent from the JSON keep these defaults. Most switches are
 * Int values rather than Booleans. Two methods add logic: h5SchemaMap picks an entry from the
 * nested SchemaMap by key, and getScoreCenterUrl exposes the private scoreCenter with a fallback.
 */
package com.baidu.tzeditor.bean.bd

import android.text.TextUtils
import com.google.gson.annotations.SerializedName

/**
 * scoreCenter is private, so callers go through getScoreCenterUrl and get its empty-value
 * fallback. The collection defaults are mutable lists and a HashMap, so code that holds the bean
 * could change them in place.
 */
data class CloudConfigBean(
    @SerializedName("update_check_interval_days")
    val updateCheckIntervalDays: Int = 7,
    @SerializedName("publish_to_haokan_app")
    val publishToHaokanApp: Int = 1,
    @SerializedName("music_default_volume")
    val musicDefaultVolume: Int = 70,
    @SerializedName("soundeffects_default_volume")
    val soundeffectsDefaultVolume: Int = 90,
    @SerializedName("android_human_mask")
    val androidHumanMask: Int = 0,
    @SerializedName("enable_ms_effects")
    val enableMsEffects: Int = 0,
    @SerializedName("web_video_play_fullscreen_switch")
    val webVideoPlayFullScreenSwitch: Int = 1,
    @SerializedName("ai_beautify")
    val aiBeautify: Int = 0,
    @SerializedName("h5_white_list")
    val h5WhiteList: MutableList<String> = mutableListOf(),
    @SerializedName("ai_beautify_args")
    val aiBeautifyArgs: MutableList<Int> = mutableListOf(),
    @SerializedName("schema_map")
    val schemaMap: SchemaMap = SchemaMap(),
    @SerializedName("export_tips")
    val exportTips: MutableList<String> = mutableListOf(),
    @SerializedName("ttv_ai_generate")
    val ttvAiGenerate: Int = 0,
    @SerializedName("camera_ai_generate")
    val cameraAiGenerate: Int = 0,
    @SerializedName("ai_extract_summary")
    val aiExtractSummary: Int = 1,
    @SerializedName("ai_extract_title")
    val aiExtractTitle: Int = 0,
    @SerializedName("publish_wait_timeout")
    val publishWaitTimeout: Int = 50,
    @SerializedName("wanxiang_activity_open")
    val wanxiangActivityOpen: Int = 0,
    @SerializedName("camera_ai_beautify")
    val cameraAiBeautify: Int = 0,
    @SerializedName("mourning_switch")
    val mourningSwitch: Int = 0,
    @SerializedName("homepage_hot_issue_tips")
    val homepageHotIssueTips: String = "全网热点 每分钟更新",
    @SerializedName("cp_reading_switch")
    val cpReadingSwitch: Int = 0,
    @SerializedName("digital_man")
    val digitalMan: Int = 1,
    @SerializedName("sign_check_switch")
    val signCheckSwitch: Int = 0,
    @SerializedName("statistics_disk_space_switch")
    val diskSpaceSwitch: Int = 0,
    @SerializedName("is_use_part_upload")
    val isUsePartUpload: Int = 0,
    @SerializedName("is_execute_snapshot")
    val isExecuteSnapshot: Boolean = false,
    @SerializedName("lib_zip_url")
    val libSoUrl: String = "",
    @SerializedName("ai_man_tips")
    val aiManTips: String = "",
    @SerializedName("dujia_log_ball_switch")
    val dujiaLogBallSwitch: Int = 0,
    @SerializedName("spring_desc_popup")
    val springDescPopup: String? = null,
    @SerializedName("score_center")
    private val scoreCenter: String = "https://score.example/home/task-416.html?fullscreen=1",
    @SerializedName("enable_http_dns")
    val enableHttpDns: Int = 0,
    @SerializedName("hot_tab_mapping")
    val hotTabMapping: HashMap<String, String> = HashMap(),
    @SerializedName("homepage_default_tab")
    val feedDefaultTab: String = "",
    @SerializedName("auto_quickedit_count")
    val autoQuickEditCount: Int = 2,
    @SerializedName("auto_quickedit_lufs")
    val autoQuickEditLufs: Float = -19f
) {
    // Returns the H5 schema for the given key, or an empty string for unknown keys.
    fun h5SchemaMap(key: String): String {
        // TextUtils.equals compares content and accepts null, and the match is case-sensitive. For
        // example, "ducut" returns schemaMap.ducut, while "Ducut" or null falls through to "".
        return if (TextUtils.equals(key, "butter")) {
            schemaMap.butter
        } else if (TextUtils.equals(key, "ducut")) {
            schemaMap.ducut
        } else {
            ""
        }
    }

    // The fallback is the same URL as the constructor default. A JSON value of "" would otherwise
    // replace that default and leave callers without a usable URL.
    fun getScoreCenterUrl(): String {
        // TextUtils.isEmpty is true for both null and "", so a null written by Gson also ends up
        // here.
        if (TextUtils.isEmpty(scoreCenter)) return "https://score.example/home/task-416.html?fullscreen=1"
        return scoreCenter
    }
}
