/*
 * Gson model of the user's profile; each field of Result is optional, and a body without code
 * keeps the default -1.
 */
package com.baidu.dumate.bean

import com.google.gson.annotations.SerializedName

/**
 * 用户信息响应（/user/info，登录前 /v1/user）
 */
data class UserInfoBean(
    @SerializedName("code") val code: Int = -1,
    @SerializedName("message") val message: String? = null,
    @SerializedName("result") val result: Result? = null
) {
    /**
     * All ids and names are nullable Strings that stay null when absent; firstLoginBonus is the
     * only non-null field and defaults to false when its key is missing.
     */
    data class Result(
        @SerializedName("userId") val userId: String? = null,
        @SerializedName("bceUserId") val bceUserId: String? = null,
        @SerializedName("bceAccountId") val bceAccountId: String? = null,
        @SerializedName("displayName") val displayName: String? = null,
        @SerializedName("tenantId") val tenantId: String? = null,
        @SerializedName("tenantName") val tenantName: String? = null,
        @SerializedName("organizationName") val organizationName: String? = null,
        @SerializedName("firstLoginBonus") val firstLoginBonus: Boolean = false
    )
}
