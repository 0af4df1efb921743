/*
 * Gson-mapped response for a user query. When a field is missing from the JSON, its declared
 * default applies: -1 for code and null for every other field.
 */
package com.baidu.dumate.request

import com.google.gson.annotations.SerializedName

class UserQueryInfoRequest {

    data class Response(
        @SerializedName("code") val code: Int = -1,
        @SerializedName("message") val message: String? = null,
        @SerializedName("logId") val logId: String? = null,
        @SerializedName("result") val result: Result? = null,
    )

    data class Result(
        @SerializedName("dailyCount") val dailyCount: Int? = null,
        @SerializedName("msgThreshold") val msgThreshold: Int? = null,
    )
}
