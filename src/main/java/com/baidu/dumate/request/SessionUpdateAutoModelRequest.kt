/*
 * Sends only the auto model level to one session's path through the client's patch call and hands
 * back whatever it yields, untyped.
 */
package com.baidu.dumate.request

import com.google.gson.annotations.SerializedName

class SessionUpdateAutoModelRequest {

    suspend fun updateAutoModel(sessionId: String, autoModelLevel: String): Any {
        return ApiClient.Instance.patchWithRetryDefault(
            path = sessionPath(sessionId),
            tag = "SessionUpdateAutoModel",
            body = Params(autoModelLevel = autoModelLevel),
            clazz = Any::class.java,
            apiPath = "/session/:sessionID"
        )
    }

    companion object {
        /**
         * Builds the concrete path, while the apiPath passed beside it keeps the placeholder form.
         */
        fun sessionPath(sessionId: String): String = "/session/$sessionId"
    }

    data class Params(
        @SerializedName("autoModelLevel")
        val autoModelLevel: String,
    )
}
