package com.baidu.dumate.core

/**
 * 解析后的响应体与响应 header；空响应体时 body 为 null。
 */
data class ApiResult<T>(
    val body: T?,
    val headers: Map<String, String>
)
