/*
 * Describes one idea feed template item that Gson reads from snake_case keys and @Parcelize makes
 * parcelable between Android components. Constructor properties carry the server data with
 * non-null defaults. Body properties hold client-side display state.
 */
package com.baidu.tzeditor.bean.bd

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

@Parcelize
data class IdeaFeedItemBean(
    @SerializedName("template_id")
    var templateId: Int = -1,
    @SerializedName("is_collect")
    var isCollect: Boolean = false,
    @SerializedName("share_url")
    val shareUrl: String = "",
    @SerializedName("template_cover_img")
    var templateCoverImg: String = "",
    @SerializedName("template_cover_shape")
    val templateCoverShape: String = "boxy",
    @SerializedName("template_content")
    var templateContent: List<String> = arrayListOf(),
    @SerializedName("title")
    var title: String = "",
    @SerializedName("subtitle")
    var subTitle: String = "",
    @SerializedName("label")
    val label: String = "",
    @SerializedName("sub_label")
    val subLabel: ArrayList<String> = arrayListOf(),
    @SerializedName("guide")
    val guide: ArrayList<GuideItem> = arrayListOf(),
) : Parcelable {
    var isFooter: Boolean = false

    //点赞指引是否已经显示
    var shown: Boolean = false

    //0:无任何类型  -1  新手点赞指引
    var type = 0

    /**
     * True only when type is -1, so the default 0 gives false.
     */
    fun isNewGuide() = type == -1
}
