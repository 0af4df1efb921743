/*
 * Wraps the third_guide JSON array as a list of ThirdGuide entries.
 */
package com.baidu.tzeditor.bean.bd

import com.google.gson.annotations.SerializedName

data class ThreeGuide(
    @SerializedName("third_guide")
    val thirdGuide: List<ThirdGuide>
)
