package com.baidu.dumate.request

/** 携带接口错误码与错误信息的拍照搜题异常 */
class PhotoMathSegmentException(
    val apiErrorCode: Int?,
    val apiErrorMessage: String?,
    message: String
) : Exception(message)
