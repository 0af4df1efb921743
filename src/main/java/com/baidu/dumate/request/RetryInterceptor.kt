package com.baidu.dumate.request

import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/**
 * Sends a GET once more when the first attempt fails with an IOException; other methods, and a
 * second failure, pass the error on. Each attempt goes through the interceptors added after this one.
 */
class RetryInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        return try {
            chain.proceed(request)
        } catch (e: IOException) {
            if (request.method != "GET" || chain.call().isCanceled()) throw e
            chain.proceed(request)
        }
    }
}
