/*
 * Starts cover fetching, cover-state sync, title selection and prefill as sibling coroutines in
 * the receiver scope; sync and selection both wait on one shared files job.
 */
package com.baidu.dumate.activity

import com.baidu.dumate.request.DaziMomentPrefillRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** 4 个并行 launch，返回最后一个（prefill）的 Job。 */
fun CoroutineScope.publishLaunches(
    activity: PublishActivity,
    filesAndArtifacts: Job,
    content: DaziMomentPrefillRequest.Content
): kotlinx.coroutines.Job {
    launch { coverFetch(activity) }
    launch { awaitFilesThenSync(filesAndArtifacts, activity) }
    launch { joinThenSelect(filesAndArtifacts, activity) }
    // Only the prefill Job is returned; the other three are tied only to the scope.
    return launch { prefillFromMoment(activity, content) }
}
