/*
 * Gson maps the audio_url and caption_axis keys to camel-case fields, while begin and end are Long
 * values.
 */
package com.baidu.tzeditor.bean.bd

import com.google.gson.annotations.SerializedName

data class TtsTimberInfo(
    val begin: Long,
    val end: Long,
    @SerializedName("audio_url")
    val audioUrl: String,
    val text: String,
    @SerializedName("caption_axis")
    val captionAxis: List<CaptionAxi>
)
