/*
 * Gson-mapped, Serializable guide content that plugs into BaseGuideInfo by supplying titleContent
 * from the sub-title and a constant guideType.
 */
package com.baidu.tzeditor.bean.bd

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AITabNewGuideInfo(
    @SerializedName("content")
    val content: String,
    @SerializedName("second_guide")
    val secondGuide: List<SecondGuide>,
    @SerializedName("theme")
    val theme: String,
    @SerializedName("title")
    val title: String,
    @SerializedName("sub_title")
    val subTitle: String? = "",
) : BaseGuideInfo(), Serializable {
    /**
     * Returns the sub-title, not title; a null sub_title gives "".
     */
    override val titleContent: String
        get() = subTitle.orEmpty()

    /**
     * Constant 1 for every instance, never read from the JSON.
     */
    override val guideType: Int
        get() = 1
}
