/*
 * Gson reads the toast, mask_count and content keys, and the count field keeps its snake_case
 * name.
 */
package com.baidu.tzeditor.bean.bd

import com.google.gson.annotations.SerializedName

data class TtvDesensitizeBean(
    @SerializedName("toast")
    val toast: String,

    @SerializedName("mask_count")
    val mask_count: Int,

    @SerializedName("content")
    val content: String,
)
