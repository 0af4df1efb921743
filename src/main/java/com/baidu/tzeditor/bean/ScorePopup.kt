/*
 * Gson maps this popup payload from the snake_case JSON keys named in @SerializedName. popType is
 * a String here, not one of the Int codes in PopupType.
 */
package com.baidu.tzeditor.bean

import com.google.gson.annotations.SerializedName

data class ScorePopup(
    @SerializedName("high_light")
    val highLight: String,
    @SerializedName("button_url")
    val buttonURL: String,
    @SerializedName("button_text")
    val buttonText: String,
    @SerializedName("title")
    val title : String,
    @SerializedName("content")
    val content:String,
    @SerializedName("desc")
    val desc : String,
    @SerializedName("pop_type")
    val popType : String
)
