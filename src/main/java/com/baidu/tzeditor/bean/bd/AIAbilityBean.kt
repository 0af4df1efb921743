/*
 * Gson-mapped reply pairing an integer is_success flag with a toast message.
 */
package com.baidu.tzeditor.bean.bd

import com.google.gson.annotations.SerializedName

data class AIAbilityBean(
    @SerializedName("is_success")
    val isSuccess: Int,
    val toast: String
)
