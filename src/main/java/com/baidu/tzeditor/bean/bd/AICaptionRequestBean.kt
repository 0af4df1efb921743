/*
 * Gson maps a reply of used and limit counts plus a list of Cates.
 */
package com.baidu.tzeditor.bean.bd

import com.google.gson.annotations.SerializedName

data class AICaptionRequestBean(
    @SerializedName("used")
    val used: Int,
    @SerializedName("limit")
    val limit: Int,
    @SerializedName("cates")
    val cates: List<Cates>,
)
