package com.baidu.dumate.bean

import com.google.gson.annotations.SerializedName

/**
 * 统一响应包装（响应体）
 * @param T result 的类型
 */
data class ServiceResult<T>(
    /**
     * 请求结果数据（泛型，可为 null）
     */
    @SerializedName("result")
    val result: T? = null,

    /**
     * 请求是否成功（服务端返回的成功标志）
     */
    @SerializedName("success")
    val success: Boolean = false
)
