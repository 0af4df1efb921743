/*
 * Gson-mapped banner list plus the integer "more" and "total" fields from the response.
 */
package com.baidu.tzeditor.bean.bd

import com.google.gson.annotations.SerializedName

data class BannerListBean(
    @SerializedName("list")
    val list: List<BannerBean>,
    @SerializedName("more")
    val more: Int,
    @SerializedName("total")
    val total: Int
)
