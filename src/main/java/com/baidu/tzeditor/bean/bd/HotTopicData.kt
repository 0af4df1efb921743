/*
 * Holds a hot topic's id and title as nullable Gson-filled strings.
 */
package com.baidu.tzeditor.bean.bd

import com.google.gson.annotations.SerializedName

data class HotTopicData(
    @SerializedName("id")
    val id: String?,
    @SerializedName("title")
    val title: String?,
)
