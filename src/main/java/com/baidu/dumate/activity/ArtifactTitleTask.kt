/*
 * Forwards one artifact to fetchArtifactTitle and returns its nullable title unchanged, as one
 * async task's body.
 */
package com.baidu.dumate.activity

import com.baidu.dumate.bean.PersonalArtifactBean

/** 单个 artifact 取标题的 async 任务体。 */
internal suspend fun artifactTitleTask(activity: PublishActivity, artifact: PersonalArtifactBean): String? {
    return fetchArtifactTitle(activity, artifact)
}
