/*
 * Gson-mapped pair of an activity's id and name, read from the activity_id and activity_name keys.
 */
package com.baidu.tzeditor.bean

import com.google.gson.annotations.SerializedName

data class ActivityFetchInfo (
    @SerializedName(value = "activity_id")
    val activityId: String,
    @SerializedName(value = "activity_name")
    val activityName: String
)
