/*
 * Gson model for each entry of Cates.fields; the JSON must value is an integer, not a boolean.
 */
package com.baidu.tzeditor.bean.bd

import com.google.gson.annotations.SerializedName

data class Fields(
    @SerializedName("must")
    val must: Int,

    @SerializedName("field_name")
    val fieldName: String,

    @SerializedName("label")
    val label: String,

    @SerializedName("placeholder")
    val placeholder: String
)
