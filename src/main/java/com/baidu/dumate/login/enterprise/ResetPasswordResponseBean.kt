/*
 * Gson model carrying only the redirect URL from a password reset response.
 */
package com.baidu.dumate.login.enterprise

import com.google.gson.annotations.SerializedName

data class ResetPasswordResponseBean(
    @SerializedName("redirectUrl")
    val redirectUrl: String? = null,
)
