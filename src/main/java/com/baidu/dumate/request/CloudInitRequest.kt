/*
 * Sends one cloud-init GET and retries straight away when it fails, with no delay. start begins at
 * retryCount 0. A non-zero code and a transport error both lead to retryAfterFailure, which sends
 * the request again with the next count. The result is only logged and never returned.
 */
package com.baidu.dumate.request

import com.baidu.tzeditor.base.utils.AppLogger
import com.google.gson.annotations.SerializedName

class CloudInitRequest {
    /**
     * code defaults to -1, so a body without a code counts as a failure and triggers a retry.
     */
    data class Response(
        @SerializedName("code") val code: Int = -1,
        @SerializedName("message") val message: String? = null
    )

    private companion object {
        const val TAG = "CloudInit"
        const val MAX_CLOUD_INIT_RETRY = 3
    }

    fun start() {
        requestCloudInit(retryCount = 0)
    }

    private fun requestCloudInit(retryCount: Int) {
        // Picks one of the two paths according to the current environment.
        val path = Hosts.pickByEnvironment(
            "/cloudinit",
            "/v1/cloud_init"
        )
        ApiClient.Instance.get(
            path = path,
            tag = TAG,
            clazz = Response::class.java,
            callback = object : ApiClient.ResponseCallback<Response> {
                override fun onSuccess(data: Response) {
                    if (data.code == 0) {
                        AppLogger.i(TAG, "cloud init success")
                    } else {
                        AppLogger.info(TAG, "cloud init failed: code=${data.code} msg=${data.message}")
                        retryAfterFailure(retryCount)
                    }
                }

                override fun onFailure(error: String) {
                    AppLogger.info(TAG, "cloud init error: $error")
                    retryAfterFailure(retryCount)
                }
            }
        )
    }

    private fun retryAfterFailure(retryCount: Int) {
        // Trace: counts 0, 1 and 2 each retry, as 1, 2 and 3; at 3 it stops. That makes one first
        // request plus three retries, four requests at most.
        if (retryCount < MAX_CLOUD_INIT_RETRY) {
            val nextRetry = retryCount + 1
            AppLogger.i(TAG, "cloud init retry $nextRetry/$MAX_CLOUD_INIT_RETRY")
            requestCloudInit(nextRetry)
        } else {
            AppLogger.info(TAG, "cloud init failed after $MAX_CLOUD_INIT_RETRY retries")
        }
    }
}
