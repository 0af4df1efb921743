/*
 * Maps one third_guide JSON entry onto BaseGuideInfo, so code that treats guides generically gets
 * this entry's name, type and title through the overrides below.
 */
package com.baidu.tzeditor.bean.bd

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ThirdGuide(
    @SerializedName("content")
    val content: String,
    @SerializedName("guide")
    val guide: String,
    @SerializedName("material_id")
    val materialId: Int,
    @SerializedName("third_title")
    val thirdTitle: String
) : BaseGuideInfo(), Serializable {

    override fun getGuideName(): String {
        return guide
    }

    override fun getGuideType(): Int {
        // Returns the constant 3 for every instance, whatever data was parsed.
        return 3
    }

    /**
     * The title comes from the third_title field, not from content.
     */
    override fun getTitleContent(): String {
        return thirdTitle
    }
}
