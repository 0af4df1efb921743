/*
 * Exception that keeps the API's nullable error code and message.
 */
package com.baidu.dumate.request

class VoiceRecognizeException(
    val apiErrorCode: Int?,
    val apiErrorMessage: String?,
    message: String
) : Exception(message)
