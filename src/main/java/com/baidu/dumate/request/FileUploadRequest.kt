/*
 * Sends an object id and a session id to the file upload endpoint through ApiClient's retrying
 * POST and returns the server's filePath. Hosts.pickByEnvironment chooses between two paths by
 * environment.
 */
package com.baidu.dumate.request

import com.google.gson.annotations.SerializedName

class FileUploadRequest {


    suspend fun uploadFile(objectId:String,sessionId:String): String? {
        val params = Params(
            objectId = objectId,
            sessionId = sessionId
        )
        val response =
            ApiClient.Instance.postBodyWithRetry(
                path = Hosts.pickByEnvironment("/file/upload", "/v1/file/upload"),
                tag = "FileUploadRequest",
                body = params,
                clazz = Response::class.java,
            )
        // A null reply or a nonzero code throws instead of returning; null is returned only when
        // code is 0 but result is missing.
        if (response == null || response.code != 0)
            throw Exception("FileUploadRequest failed: code=${response?.code} message=${response?.message}")
        return response.result?.filePath
    }


    data class Params(
        @SerializedName("objectId")
        val objectId: String,
        @SerializedName("sessionId")
        val sessionId: String,
    )

    data class Response(
        @SerializedName("code")
        var code:Int,
        @SerializedName("message")
        var message:String?,
        @SerializedName("result")
        var result: Result?
    )
    data class Result(
        @SerializedName("filePath")
        var filePath: String
    )

    companion object

}
