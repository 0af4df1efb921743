/*
 * A Gson-mapped record pairing an auth scene and an auth id with a token string.
 */
package com.baidu.tzeditor.bean

import com.google.gson.annotations.SerializedName

data class PassAuthInfo(
    @SerializedName("auth_scene")
    val authScene: String,
    @SerializedName("auth_id")
    val authId: String,
    @SerializedName("token")
    val token: String
)
