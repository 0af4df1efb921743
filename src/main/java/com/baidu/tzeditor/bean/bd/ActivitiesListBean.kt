/*
 * Gson-mapped response holding activity items from "list" and a URL string from
 * "activity_list_url".
 */
package com.baidu.tzeditor.bean.bd

import com.google.gson.annotations.SerializedName

data class ActivitiesListBean(
    @SerializedName("list")
    val mList: List<ActivitiesItemBean>,
    @SerializedName("activity_list_url")
    val mActivitiesListUrl: String
)
