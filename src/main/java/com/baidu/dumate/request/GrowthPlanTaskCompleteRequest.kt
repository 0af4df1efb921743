/*
 * Marks a growth-plan task complete by posting its id as a number, and turns a missing response or
 * any non-zero code into an IOException.
 */
package com.baidu.dumate.request

import com.baidu.dumate.bean.BaseBean
import com.google.gson.annotations.SerializedName
import java.io.IOException

class GrowthPlanTaskCompleteRequest {

    suspend fun complete(taskId: String) {
        require(taskId.isNotBlank()) { "taskId is blank" }
        // A non-numeric id such as "12a" throws NumberFormatException here, before any request is
        // sent.
        val tid = taskId.toLong()
        val resp = DuMateApiClient.postBodyWithRetry(
            "/activity/growth-plan/task/complete",
            "GrowthPlanTaskComplete",
            Body(taskId = tid),
            BaseBean::class.java,
        )
        if (resp == null) {
            throw IOException("empty response")
        }
        if (resp.code != 0) {
            throw IOException("code=${resp.code} msg=${resp.message}")
        }
    }

    data class Body(
        @SerializedName("task_id") val taskId: Long,
        @SerializedName("source") val source: String = "android",
    )
}
