/*
 * Gson model holding a login URL and a nested error object; either may be null.
 */
package com.baidu.dumate.login.enterprise

import com.google.gson.annotations.SerializedName

data class LoginUrlBean(
    @SerializedName("loginUrl")
    val loginUrl: String? = null,
    @SerializedName("error")
    val error: LoginUrlError? = null,
)
