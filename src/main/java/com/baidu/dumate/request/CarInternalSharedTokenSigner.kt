package com.baidu.dumate.request

import okhttp3.HttpUrl
import okhttp3.Request

/**
 * Signs requests with an internal shared token. No shared token is configured in this app, so
 * [signRequestBuilder] signs nothing and returns null; ApiClient then sends the request without
 * the header.
 */
object CarInternalSharedTokenSigner {
    const val INTERNAL_AUTH_HEADER = "X-Internal-Auth"

    @Suppress("UNUSED_PARAMETER")
    fun signRequestBuilder(builder: Request.Builder, method: String, url: HttpUrl): Request.Builder? = null
}
