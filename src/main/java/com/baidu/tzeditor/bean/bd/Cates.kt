package com.baidu.tzeditor.bean.bd

import com.google.gson.annotations.SerializedName

/**
 * 分类
 * @param tabs 分类子标签
 */
data class Cates(
    @SerializedName("beautify_cate_id")
    val beautifyCateId: Int,

    @SerializedName("category")
    val category: String,

    @SerializedName("icon")
    val icon: String,

    @SerializedName("fields")
    val fields: List<Fields>,

    @SerializedName("desc")
    val desc: String,

    @SerializedName("type")
    val type: String,

    @SerializedName("examples")
    val examples: Examples,

    @SerializedName("tabs")
    val tabs: List<String>,
)
