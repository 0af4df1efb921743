/*
 * Gson model of an authorize response holding a session id and user pool name, each possibly null.
 */
package com.baidu.dumate.login.enterprise

import com.google.gson.annotations.SerializedName

data class AuthorizeBean(
    @SerializedName("sessionId")
    val sessionId: String? = null,
    @SerializedName("userPoolName")
    val userPoolName: String? = null,
)
