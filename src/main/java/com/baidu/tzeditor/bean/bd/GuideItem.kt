/*
 * Gson model of two strings; @Parcelize generates its Parcelable code, letting instances pass
 * through Intent or Bundle extras.
 */
package com.baidu.tzeditor.bean.bd

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class GuideItem(
    /**
     * @param text: 引导文案
     * @param img: 图片地址
     */
    @SerializedName("text")
    val text: String,
    @SerializedName("img")
    val img: String,
) : Parcelable
