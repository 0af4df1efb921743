package com.baidu.dumate.request

import java.io.IOException

/**
 * HTTP 请求异常（携带 HTTP status code）
 */
class HttpException(val code: Int, message: String) : IOException(message)
