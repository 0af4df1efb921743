/*
 * Asks the server whether the user has opened the growth-plan page, and turns the callback-based
 * API client into a suspend call. The coroutine registers a cancel handler and then sends the
 * request. ResponseCallback resumes it with true or false when the response reports success, or
 * with null on failure or an error response.
 */
package com.baidu.dumate.request

import com.google.gson.annotations.SerializedName
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class GrowthPageStatusRequest {

    /**
     * Returns null rather than throwing when the status cannot be read, so callers must handle
     * three outcomes.
     */
    suspend fun fetchHasOpenedPage(): Boolean? = suspendCancellableCoroutine { continuation ->
        continuation.invokeOnCancellation(CancelHandler)

        DuMateApiClient.request(
            "/activity/growth-plan/page/status",
            "GrowthPageStatus",
            Response::class.java,
            ResponseCallback(continuation)
        )
    }

    /**
     * Cancelling any one call cancels every request tagged "GrowthPageStatus", including other
     * calls to fetchHasOpenedPage() still in flight.
     */
    private object CancelHandler : (Throwable?) -> Unit {
        override fun invoke(e: Throwable?) {
            DuMateApiClient.cancelByTag("GrowthPageStatus")
        }
    }

    private class ResponseCallback(
        private val continuation: CancellableContinuation<Boolean?>,
    ) : DuMateApiClient.ResponseCallback<Response> {

        // A null result tells the caller the status could not be read.
        override fun onFailure(error: String) {
            if (continuation.isActive) {
                continuation.resume(null)
            }
        }

        override fun onSuccess(data: Response) {
            // Resuming a continuation twice throws, so a coroutine that was already cancelled or
            // resumed is left alone.
            if (!continuation.isActive) return
            // For example, code 0 with success true and a null result yields false, while code 0
            // with success false yields null.
            val hasOpened = if (data.code == 0 && data.success) {
                data.result?.hasOpenedPage == true
            } else {
                null
            }
            continuation.resume(hasOpened)
        }
    }

    data class Response(
        @SerializedName("code") val code: Int = -1,
        @SerializedName("message") val message: String? = null,
        @SerializedName("success") val success: Boolean = false,
        @SerializedName("result") val result: Result? = null,
    )

    data class Result(
        @SerializedName("has_opened_page") val hasOpenedPage: Boolean = false,
    )
}
