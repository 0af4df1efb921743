/*
 * Gson-mapped holder for two strings read from JSON keys butter and ducut.
 */
package com.baidu.tzeditor.bean.bd

import com.google.gson.annotations.SerializedName

data class SchemaMap(
    @SerializedName("butter")
    val butter:String = "",
    @SerializedName("ducut")
    val ducut:String = ""
)
