/*
 * Uploads an image plus its width and height as a multipart form to a photo-math segment endpoint
 * and turns the reply into a list of question boxes. requestSegment builds the form, sends it
 * through ApiClient.multipartWithRetry and throws on a missing reply or a non-zero status. It then
 * drops questions whose box is absent or empty. requestSegmentWithRetry calls requestSegment again
 * only after an IOException. Response, Question and BBox are the Gson-read reply shapes, and
 * SegmentResponse is what callers receive.
 */
package com.baidu.dumate.request

import com.google.gson.annotations.SerializedName
import java.io.IOException
import kotlinx.coroutines.delay

class PhotoMathSegmentRequest {

    suspend fun requestSegment(
        imageBytes: ByteArray,
        fileName: String,
        imageWidth: Int,
        imageHeight: Int
    ): SegmentResponse {
        // The part is always labelled image/jpeg, whatever bytes are passed.
        val fileBodyPart = ApiClient.MultipartPart.FilePart(
            name = "image",
            fileName = fileName,
            bytes = imageBytes,
            mediaType = "image/jpeg"
        )
        val formFields = listOf(
            fileBodyPart,
            ApiClient.MultipartPart.TextPart(name = "image_width", value = imageWidth.toString()),
            ApiClient.MultipartPart.TextPart(name = "image_height", value = imageHeight.toString())
        )
        val response: Response? = ApiClient.multipartWithRetry(
            path = "/v2/tools/photo_math/segment",
            logTag = "PhotoMathSegmentRequest",
            formFields = formFields,
            responseClass = Response::class.java
        )

        // Any status other than 0 counts as failure. The exception's code and message are null
        // when there was no reply at all.
        if (response == null || response.status != 0) {
            throw PhotoMathSegmentException(
                apiErrorCode = response?.status,
                apiErrorMessage = response?.message,
                message = "PhotoMathSegment failed: status=${response?.status} message=${response?.message}"
            )
        }

        // Keep only questions with a non-empty bounding box.
        val parsedQuestions = response.questions.orEmpty()
        val validQuestions = parsedQuestions.filter { question ->
            val box = question.bbox
            // A width or height of 0 or below drops the question, for example w=120, h=0. x and y
            // are not checked.
            box != null && box.w > 0 && box.h > 0
        }

        // droppedCount is the difference: 5 parsed and 3 kept gives 2.
        return SegmentResponse(
            requestId = response.requestId,
            isQuestion = response.isQuestion,
            questions = validQuestions,
            droppedCount = parsedQuestions.size - validQuestions.size
        )
    }

    // Tries twice; waits 300 ms after the first I/O failure before retrying.
    suspend fun requestSegmentWithRetry(
        imageBytes: ByteArray,
        fileName: String,
        imageWidth: Int,
        imageHeight: Int
    ): SegmentResponse {
        var lastIoException: IOException? = null
        // Only IOException is caught, so other exceptions leave at once without a retry. The
        // return exits the whole function from inside repeat.
        repeat(2) { attempt ->
            try {
                return requestSegment(imageBytes, fileName, imageWidth, imageHeight)
            } catch (e: IOException) {
                lastIoException = e
                if (attempt < 1) {
                    delay(300)
                }
            }
        }
        // This is reached only after both attempts threw IOException, so the second one is
        // rethrown.
        throw lastIoException ?: IllegalStateException("PhotoMathSegment failed")
    }

    companion object {}

    /**
     * questions holds only the boxes that passed the size check, and droppedCount counts the rest.
     */
    data class SegmentResponse(
        val requestId: String?,
        val isQuestion: Boolean,
        val questions: List<Question>,
        val droppedCount: Int
    )

    /**
     * The alternate names let the same fields be read from error_code and error_message keys.
     */
    data class Response(
        @SerializedName(value = "status", alternate = ["error_code"])
        val status: Int = -1,
        @SerializedName(value = "message", alternate = ["error_message"])
        val message: String? = null,
        @SerializedName("requestId") val requestId: String? = null,
        @SerializedName("isQuestion") val isQuestion: Boolean = false,
        @SerializedName("questions") val questions: List<Question>? = null
    )

    data class Question(
        @SerializedName("qid") val qid: Int = 0,
        @SerializedName("bbox") val bbox: BBox? = null
    )

    data class BBox(
        @SerializedName("x") val x: Int = 0,
        @SerializedName("y") val y: Int = 0,
        @SerializedName("w") val w: Int = 0,
        @SerializedName("h") val h: Int = 0
    )
}
