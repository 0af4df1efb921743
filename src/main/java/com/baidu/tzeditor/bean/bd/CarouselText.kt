/*
 * Gson model of carousel text; every field is nullable, so a missing JSON key reads as null.
 */
package com.baidu.tzeditor.bean.bd

import com.google.gson.annotations.SerializedName

data class CarouselText(
    /**
     * @param text: 轮播的文本
     */
    @SerializedName("h5_extra_text_schema")
    val schema: String?,
    @SerializedName("extra_text")
    val extraText: String?,
    @SerializedName("text")
    val text: String?,
)
