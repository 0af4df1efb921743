/*
 * Sends a speech URL to a recognition endpoint and returns the transcribed text. recognize builds
 * Params from the device cuid, a 16000 sample rate and a fixed dev_pid, and sends them through
 * ApiClient.requestBody. It turns a missing response, a nonzero error code or blank text into
 * VoiceRecognizeException. recognizeWithRetry repeats recognize.
 */
package com.baidu.dumate.request

import com.baidu.dumate.DuMateApplication
import com.google.gson.annotations.SerializedName
import device.DeviceInfo
import java.io.IOException
import kotlinx.coroutines.delay

class VoiceRecognizeRequest {

    data class Params(
        @SerializedName("speech_url") val speechUrl: String,
        @SerializedName("rate") val rate: Int,
        @SerializedName("cuid") val cuid: String,
        @SerializedName("dev_pid") val devPid: Int,
    )

    data class Response(
        @SerializedName("error_code") val errorCode: Int = -1,
        @SerializedName("error_message") val errorMessage: String? = null,
        @SerializedName("result") val result: List<String>? = null,
    )

    companion object {
        private const val PATH = "/rest/2.0/speech/publiccloudspeech/v1/asr/topspeed"
        private const val TAG = "VoiceRecognizeRequest"
        private const val RATE_16K = 16000
        private const val DEV_PID_CH = 200001
        private const val MAX_RETRY = 3
        private const val RETRY_DELAY_MS = 300L
    }

    suspend fun recognize(speechUrl: String): String {
        val cuid = DeviceInfo.getCuid(DuMateApplication.instance)
        val params = Params(speechUrl, RATE_16K, cuid, DEV_PID_CH)
        val response = ApiClient.requestBody(PATH, TAG, params, Response::class.java)

        // A null response and a nonzero code take the same path; the exception's code and message
        // are null only when the response itself is null.
        if (response == null || response.errorCode != 0) {
            throw VoiceRecognizeException(
                response?.errorCode,
                response?.errorMessage,
                "VoiceRecognize failed: code=${response?.errorCode} message=${response?.errorMessage}"
            )
        }

        // Segments are joined with no separator, e.g. ["hello ", "world"] gives "hello world"; a
        // null list becomes "" and is rejected below with apiErrorCode 0.
        val result = response.result?.joinToString(separator = "") ?: ""
        if (result.isBlank()) {
            throw VoiceRecognizeException(
                response.errorCode,
                response.errorMessage,
                "VoiceRecognize empty result"
            )
        }

        return result
    }

    // Only I/O failures are retried; API errors propagate at once.
    suspend fun recognizeWithRetry(speechUrl: String): String {
        var lastError: IOException? = null
        // repeat is inline, so the return inside the lambda exits recognizeWithRetry with the
        // first successful result.
        repeat(MAX_RETRY) { attempt ->
            try {
                return recognize(speechUrl)
            } catch (e: IOException) {
                lastError = e
                // The delay falls only between attempts: three failures cost two 300 ms waits,
                // then the last IOException is rethrown.
                if (attempt < MAX_RETRY - 1) {
                    delay(RETRY_DELAY_MS)
                }
            }
        }
        throw lastError ?: IllegalStateException("VoiceRecognize failed")
    }
}
