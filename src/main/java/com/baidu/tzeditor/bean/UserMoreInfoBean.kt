/*
 * Gson maps the v_type_img, v_info and publish_schema JSON keys onto these three non-null string
 * fields.
 */
package com.baidu.tzeditor.bean

import com.google.gson.annotations.SerializedName

data class UserMoreInfoBean(
    @SerializedName("v_type_img")
    val vTypeImg:String,
    @SerializedName("v_info")
    val vInfo:String,
    @SerializedName("publish_schema")
    val publishSchema:String)
