/*
 * Launches two steps concurrently in the scope. Only the second step's Job is returned, so callers
 * cannot await or cancel the first through it.
 */
package com.baidu.dumate.activity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

private class LaunchStepsCoroutine(
    private val activity: PublishActivity,
) {
    fun run(scope: CoroutineScope): Job {
        scope.launch { LaunchFirstStep(activity).run() }
        return scope.launch { LaunchSecondStep(activity).run() }
    }
}
