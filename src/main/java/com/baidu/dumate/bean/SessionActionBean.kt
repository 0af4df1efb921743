/*
 * Holds a Gson-mapped session action reply whose code, message and result may each be absent.
 */
package com.baidu.dumate.bean

import com.google.gson.annotations.SerializedName

/**
 * 会话操作结果，code 为空或为 0 时视为成功
 */
data class SessionActionBean(
    @SerializedName("code") val code: Int?,
    @SerializedName("message") val message: String?,
    @SerializedName("result") val result: Any?
) {
    /**
     * Computed on every read, not stored; for example, code 3 gives false.
     */
    val isSuccess: Boolean get() = code == null || code == 0
}
