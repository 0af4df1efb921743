/*
 * One session or job entry of a project; it is Serializable so that ProjectDetailSnapshot can be
 * serialised too.
 */
package com.baidu.dumate.project

import java.io.Serializable

data class ProjectTask(
    val sessionId: String,
    val title: String,
    val updatedAt: Long = 0L,
    val jobId: String? = null,
    val deviceId: String? = null,
    val directory: String? = null,
    val schedulerMode: String? = null,
    val execEnv: String? = null
) : Serializable
