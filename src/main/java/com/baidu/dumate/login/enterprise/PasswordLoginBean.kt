/*
 * Gson model of a password login result: status text, redirect URL and message, each null when
 * absent.
 */
package com.baidu.dumate.login.enterprise

import com.google.gson.annotations.SerializedName

data class PasswordLoginBean(
    @SerializedName("status")
    val status: String? = null,
    @SerializedName("redirectUrl")
    val redirectUrl: String? = null,
    @SerializedName("message")
    val message: String? = null,
)
