/*
 * Gson model of a session activation response: user names and ids, a session id and tenant
 * details. Every field is nullable with a null default, so keys absent from the JSON stay null.
 */
package com.baidu.dumate.login.enterprise

import com.google.gson.annotations.SerializedName

data class ActivateSessionBean(
    @SerializedName("userName")
    val userName: String? = null,
    @SerializedName("displayName")
    val displayName: String? = null,
    @SerializedName("identityUserId")
    val identityUserId: String? = null,
    @SerializedName("dumateSessionId")
    val dumateSessionId: String? = null,
    @SerializedName("tenantId")
    val tenantId: String? = null,
    @SerializedName("bceDomainId")
    val bceDomainId: String? = null,
    @SerializedName("tenantName")
    val tenantName: String? = null,
)
