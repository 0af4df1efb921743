/*
 * Gson-parsed material entry; show_start and show_duration JSON keys map onto the camelCase timing
 * fields.
 */
package com.baidu.tzeditor.bean.bd

import com.google.gson.annotations.SerializedName

data class MaterialItem(
    val mid: String,
    val type: Int,
    val name: String?,
    val pkg: String?,
    @SerializedName("show_start")
    val showStart : Long,
    @SerializedName("show_duration")
    val showDuration : Long

)
