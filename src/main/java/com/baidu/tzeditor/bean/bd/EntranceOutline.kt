/*
 * Gson model of a text description and an integer reminder.
 */
package com.baidu.tzeditor.bean.bd

import com.google.gson.annotations.SerializedName

data class EntranceOutline(
    @SerializedName("desc")
    val desc: String,

    @SerializedName("reminder")
    val reminder: Int
)
