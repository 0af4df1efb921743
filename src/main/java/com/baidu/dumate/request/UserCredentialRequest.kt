/*
 * Fetches temporary credentials from the session-token endpoint. fetchCredential reads the reply
 * as a raw JsonObject, requires a result object inside it and maps that object to Credential with
 * the shared Gson instance.
 */
package com.baidu.dumate.request

import com.baidu.tzeditor.base.utils.AppLogger
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * 用户凭证请求类
 */
class UserCredentialRequest {
    companion object {
        private const val TAG = "UserCredentialRequest"
        private val gson = Gson()
    }

    /**
     * SerializedName maps the JSON keys accessKeyId, secretAccessKey and sessionToken onto the
     * shorter Kotlin names ak, sk and token.
     */
    data class Credential(
        @SerializedName("bucket") var bucket: String? = null,
        @SerializedName("accessKeyId") var ak: String,
        @SerializedName("secretAccessKey") var sk: String,
        @SerializedName("sessionToken") var token: String,
        @SerializedName("createTime") var createTime: String? = null,
        @SerializedName("expiration") var expiration: String? = null,
        @SerializedName("sessionUniqId") var sessionUniqId: String? = null,
        @SerializedName("endpoint") var endpoint: String? = null
    )

    suspend fun fetchCredential(): Credential {
        val path = Hosts.pickByEnvironment("/system/sessionToken", "/v1/system/sessionToken")
        // 先以 JsonObject 接收, result 为空时抛出带完整响应的异常
        val response = DuMateApiClient.getBodyWithRetry(
            path,
            TAG,
            com.google.gson.JsonObject::class.java
        )
        /**
         * Only key names are logged, not their values, so the log shows the reply's shape.
         */
        AppLogger.i(TAG, "raw response fields: ${response.keySet()}")

        /**
         * getAsJsonObject returns null when result is absent, but throws ClassCastException when
         * result is present and not an object, e.g. JSON null or a string.
         */
        val result = response.getAsJsonObject("result")
            ?: throw Exception(
                "UserCredentialRequest: null result. full=$response"
            )
        AppLogger.i(TAG, "result fields: ${result.keySet()}")
        return gson.fromJson(result, Credential::class.java)
    }
}
