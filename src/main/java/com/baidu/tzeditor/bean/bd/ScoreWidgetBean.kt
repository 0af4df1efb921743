/*
 * Gson-parsed widget settings whose annotations map snake_case JSON keys onto camelCase fields.
 */
package com.baidu.tzeditor.bean.bd

import com.google.gson.annotations.SerializedName

/**
 * widgetMode and autoFinishTask stay raw Int codes; nothing here checks their values.
 */
data class ScoreWidgetBean (

    val title: String,
    @SerializedName("title_highlight")
    val titleHighlight: List<String>,
    val content: String,
    @SerializedName("content_highlight")
    val contentHighlight: List<String>,
    @SerializedName("widget_mode")
    val widgetMode: Int,
    @SerializedName("auto_finish_task")
    val autoFinishTask: Int,
    @SerializedName("ai_ability_type")
    val aiAbilityType: String
)
