/*
 * Resolves the titles of all artifacts concurrently in the given scope. Results keep the input
 * order and may be null. If any lookup fails, awaitAll fails too.
 */
package com.baidu.dumate.activity

import com.baidu.dumate.bean.PersonalArtifactBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

private class ResolveAllArtifactsTask(
    private val scoped: List<PersonalArtifactBean>,
    private val activity: PublishActivity,
) {
    suspend fun run(scope: CoroutineScope): List<String?> = scoped.map { artifact ->
        scope.async { ResolveArtifactTask(activity, artifact).run() }
    }.awaitAll()
}
