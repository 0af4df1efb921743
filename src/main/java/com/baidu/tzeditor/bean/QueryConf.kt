/*
 * Gson maps the polling interval and loop count from JSON; both default to 0.
 */
package com.baidu.tzeditor.bean

import com.google.gson.annotations.SerializedName

data class QueryConf(
    /**
     * 轮询间隔时间
     */
    @SerializedName("interval")
    val interval: Int = 0,
    // 轮询次数
    @SerializedName("loop_count")
    val loopCount: Int = 0
)
