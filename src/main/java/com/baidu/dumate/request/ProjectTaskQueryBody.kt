/*
 * Gson request body listing the projects to query, each with its ID and a limit, under these JSON
 * keys.
 */
package com.baidu.dumate.request

import com.google.gson.annotations.SerializedName

data class ProjectTaskQueryBody(
    @SerializedName("projects") val projects: List<Entry>,
) {
    data class Entry(
        @SerializedName("projectID") val projectID: String,
        @SerializedName("limit") val limit: Int,
    )
}
