package com.baidu.dumate.scheme

import android.app.Activity
import android.net.Uri

/**
 * Scheme 路由处理器接口
 * 每个业务模块实现此接口，处理自己的 Scheme 路由
 */
interface SchemeHandler {

    /**
     * 返回此处理器能处理的 Scheme 路径列表
     * 例如：listOf("/open", "/jobList/open")
     */
    fun getPaths(): List<String>

    /**
     * 处理外部场景触发的Scheme
     * @param uri Scheme 的 Uri
     * @param data URL 的参数
     * @return 返回 SchemeResult，包含成功数据或错误信息
     */
    fun handle(uri: Uri, data: Map<String, String>): SchemeResult? = null

    /**
     * 在 Activity 中处理 Scheme
     * @param activity 当前的 Activity 实例
     * @param uri Scheme 的 Uri
     * @param data URL 的参数
     * @return 返回 SchemeResult，包含成功数据或错误信息
     */
    fun handleInActivity(activity: Activity, uri: Uri, data: Map<String, String>): SchemeResult? = null
}
