/*
 * Holds one entry of the center's task_list as read by Gson, with its two ids, its title and the
 * rewards it grants.
 */
package com.baidu.tzeditor.bean.bd

import com.google.gson.annotations.SerializedName

data class IntegralTaskItem(
    @SerializedName("task_id") val taskId: String,
    @SerializedName("user_task_id") val userTaskId: String,
    @SerializedName("title") val title: String,
    @SerializedName("rewards") val rewards: List<IntegralRewardItem>,
)
