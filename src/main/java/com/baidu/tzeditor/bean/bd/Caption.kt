/*
 * Caption with Long begin and end, text, tts and type strings, and CaptionAxi parts from
 * "caption_axis".
 */
package com.baidu.tzeditor.bean.bd

import com.google.gson.annotations.SerializedName

data class Caption(
    val begin: Long,
    @SerializedName("caption_axis")
    val captionAxis: List<CaptionAxi>,
    val end: Long,
    val text: String,
    val tts: String,
    val type: String
)
