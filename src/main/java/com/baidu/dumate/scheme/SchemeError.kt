package com.baidu.dumate.scheme

/**
 * Scheme 处理错误类型
 */
sealed class SchemeError(val message: String) {
    /** 无效的 URL 格式 */
    object InvalidUrlError : SchemeError("无效的 Scheme URL")

    /** 未找到路由处理器 */
    data class HandlerNotFoundError(val path: String) : SchemeError("未找到路由处理器: $path")

    /** 该路由未实现 */
    object NotImplementedError : SchemeError("该路由未实现")

    /** 其他错误 */
    data class CustomError(val code: Int, val msg: String) : SchemeError(msg)
}
