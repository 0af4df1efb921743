/*
 * Gson model; tts lacks @SerializedName, so Gson reads the JSON key tts.
 */
package com.baidu.tzeditor.bean.bd

import com.google.gson.annotations.SerializedName

data class DigitalManInfo(
    val tts: String,
    @SerializedName("media_url")
    val mediaUrl: String,
    @SerializedName("media_type")
    val mediaType: String

)
