/*
 * Guide entry parsed by Gson and Serializable, reporting its type and title through BaseGuideInfo.
 */
package com.baidu.tzeditor.bean.bd

import com.google.gson.annotations.SerializedName

data class SecondGuide(
    @SerializedName("content")
    val content: String,
    @SerializedName("role")
    val role: String,
    @SerializedName("sub_title")
    val subTitle: String? = "",
) : BaseGuideInfo(), java.io.Serializable {
    /**
     * Constant for every instance.
     */
    override val guideType: Int
        get() = 2

    /**
     * Passes subTitle through unchanged, so it may be null.
     */
    override val titleContent: String?
        get() = subTitle
}
