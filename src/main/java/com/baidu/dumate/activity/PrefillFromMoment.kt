/*
 * Gets a moment prefill result for the activity's session, from the prefetch cache or else a fresh
 * request, and passes it to applyPrefillCover before signalling completion.
 */
package com.baidu.dumate.activity

import com.baidu.dumate.request.DaziMomentPrefillRequest
import com.baidu.dumate.request.MomentPrefetchCache
import app.dialog.DaziLogger

/** launchMomentPrefill 协程体。
 * 先取同 sessionId 的预取结果；无结果再请求 prefill 兜底，失败记日志视为无结果。
 * 有结果 → applyPrefillCover；最后总是 onPrefillFinished。
 * CancellationException 透传不当业务失败。 */
internal suspend fun prefillFromMoment(activity: PublishActivity, content: DaziMomentPrefillRequest.Content) {
    val sessionId = getSessionId(activity)
    val prefetched = MomentPrefetchCache.awaitMoment(sessionId)
    DaziLogger.info("DaziMomentPublish", "prefill from prefetch=${prefetched != null}")
    // Because of the elvis, the prefill request runs only when the cache yields null.
    val result = prefetched
        ?: try {
            DaziMomentPrefillRequest().prefill(
                DaziMomentPrefillRequest.Params(getLayoutOrientation(activity), content)
            )
        } catch (e: kotlinx.coroutines.CancellationException) {
            // This catch must stay before the generic one: CancellationException is an Exception
            // and would otherwise be logged and swallowed, so cancellation would stop working.
            throw e
        } catch (e: Exception) {
            DaziLogger.error("DaziMomentPublish", "prefill failed: ${e.message}")
            null
        }
    if (result != null) applyPrefillCover(activity, result)
    // Reached on a null result and after a logged failure, but skipped if cancellation or another
    // exception escapes the earlier steps.
    onPrefillFinished(activity)
}
