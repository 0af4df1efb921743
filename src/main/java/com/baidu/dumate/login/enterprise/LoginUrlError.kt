/*
 * Gson model of an error's type and message text, both nullable.
 */
package com.baidu.dumate.login.enterprise

import com.google.gson.annotations.SerializedName

data class LoginUrlError(
    @SerializedName("type")
    val type: String? = null,
    @SerializedName("message")
    val message: String? = null,
)
