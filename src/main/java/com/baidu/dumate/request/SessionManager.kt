package com.baidu.dumate.request

/**
 * 当前会话令牌：ApiClient 以 Bearer 方式附加，与 SSE 使用同一个 d_token。
 */
object SessionManager {
    val token: String get() = AuthTokenStore.getToken()
}
