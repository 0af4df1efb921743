/*
 * Gson maps the JSON "topic" object into a nullable HotTopicData.
 */
package com.baidu.tzeditor.bean.bd

import com.google.gson.annotations.SerializedName

data class HotTopicBean(
    @SerializedName("topic")
    val topic: HotTopicData?,
)
