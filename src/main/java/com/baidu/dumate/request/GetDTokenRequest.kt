/*
 * Fetches a user token and its expiry time by GET, with the path chosen per environment. The reply
 * goes to GetDTokenRequestCallback, which validates it before notifying the caller's
 * GetDTokenCallback. Every instance uses the same TAG, and cancel passes that tag to
 * ApiClient.cancelByTag.
 */
package com.baidu.dumate.request

import com.google.gson.annotations.SerializedName

class GetDTokenRequest {
    data class Response(
        @SerializedName("code")
        val code: Int = -1,
        @SerializedName("message")
        val message: String? = null,
        @SerializedName("result")
        val result: Result? = null
    )

    data class Result(
        @SerializedName("token")
        val token: String? = null,
        @SerializedName("expired_at")
        val expiredAt: String? = null
    )

    fun fetchToken(callback: GetDTokenCallback?) {
        ApiClient.Instance.get(
            path = Hosts.pickByEnvironment("/app/token/get","/v1/user_token"),
            tag = TAG,
            clazz = Response::class.java,
            callback = GetDTokenRequestCallback(callback))
    }

    interface GetDTokenCallback {
        fun onToken(token: String, expiredAt: String)
        fun onError(error: String)
    }
    fun cancel(){
        ApiClient.Instance.cancelByTag(TAG)
    }

    companion object {
        private const val TAG = "GetDToken"
    }
}
