/*
 * Wraps PublishActivity.fetchArtifactTitle for a single artifact so it can run as its own async
 * task.
 */
package com.baidu.dumate.activity

import com.baidu.dumate.bean.PersonalArtifactBean

internal class ResolveArtifactTask(
    private val activity: PublishActivity,
    private val bean: PersonalArtifactBean,
) {
    suspend fun run(): String? = PublishActivity.fetchArtifactTitle(activity, bean)
}
