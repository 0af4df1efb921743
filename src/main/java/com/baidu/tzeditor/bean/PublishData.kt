/*
 * Holds the title plus topic and activity names and ids for publishing; only activityName has a
 * default.
 */
package com.baidu.tzeditor.bean

data class PublishData(
    val title: String,
    val topicName: String,
    val activityName: String = "",
    val topicId: String,
    val activityId: String
)
