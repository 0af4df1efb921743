/*
 * Gson-mapped banner entry with an integer id, an icon URL and a redirect URL.
 */
package com.baidu.tzeditor.bean.bd

import com.google.gson.annotations.SerializedName

data class BannerBean(
    @SerializedName("banner_id")
    val bannerId: Int,
    @SerializedName("icon_url")
    val iconUrl: String,
    @SerializedName("redirect_url")
    val redirectUrl: String
)
