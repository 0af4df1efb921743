/*
 * Gson model of three JSON strings; Cates holds one instance in its examples field.
 */
package com.baidu.tzeditor.bean.bd

import com.google.gson.annotations.SerializedName

data class Examples(
    @SerializedName("title")
    val title: String,
    @SerializedName("content")
    val content: String,
    @SerializedName("result")
    val result: String
)
