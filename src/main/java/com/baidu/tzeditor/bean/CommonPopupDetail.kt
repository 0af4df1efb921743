/*
 * Gson-mapped popup content: a status, several display strings, and optional share info and share
 * card. Only status, detail and the two share objects are declared nullable.
 */
package com.baidu.tzeditor.bean

import com.google.gson.annotations.SerializedName

data class CommonPopupDetail(
    val status: Int?,
    //按钮文案信息
    val content: String,
    //功能描述文案
    val desc: String,
    //强对比文案信息
    @SerializedName(value = "highlight_info")
    val highlightInfo: String,
    //button名称
    val title: String,
    //我也要领取
    val detail: String?,
    @SerializedName(value = "share_info")
    val shareInfo: PopupShareInfo?,
    @SerializedName(value = "share_card")
    val shareCard: PopupShareCardInfo?
)
