/*
 * Sends a request's answers to the server as throttled activity posts, each carrying a revision
 * one higher than the last known revision, and merges the server's reply into the shared timing
 * store. reportAnswers records the newest payload in pendingPayload and launches a job in scope,
 * which runs flushPending and then postActivity for each payload. Payloads that arrive while a
 * post is in flight are drained by the same loop, at most one post per ACTIVITY_THROTTLE_MS. The
 * class keeps mutable state without locking, so callers are assumed to stay on one thread or
 * dispatcher.
 */
package com.baidu.dumate.conversation.question.domain

import com.baidu.dumate.conversation.question.data.QuestionActivityResponse
import com.baidu.dumate.request.HttpException
import com.baidu.tzeditor.base.utils.AppLogger
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 将用户作答活动上报给服务器：负责节流、rev 递增以及服务器响应的采纳。
 *
 * @param scope           节流 Job 的协程作用域
 * @param transport       HTTP 传输（[ActivityTransport]）
 * @param timing          存放 request 当前 QuestionTiming 与 rev 的容器
 * @param nowProvider     unix 毫秒时钟
 * @param logWarn         警告日志输出
 */
class QuestionActivityReporter(
    private val scope: CoroutineScope,
    private val transport: ActivityTransport,
    private val timing: QuestionTimingStore,
    private val nowProvider: () -> Long = { System.currentTimeMillis() },
    private val logWarn: (String) -> Unit = { AppLogger.info("QuestionActivityReporter", it) }
) {
    // A null response is not an error; the post still counts, but nothing is merged into the
    // timing store.
    interface ActivityTransport {
        suspend fun postQuestionActivity(
            requestId: String,
            answers: List<List<String>>,
            revision: Int,
            currentIndex: Int,
            text: String?
        ): QuestionActivityResponse?
    }

    // modifyTiming is the non-suspending path used while reporting, updateTiming applies server
    // replies, and resetTiming runs after a 409 conflict.
    interface QuestionTimingStore {
        fun current(): QuestionTiming?
        fun modifyTiming(requestId: String, transform: (QuestionTiming) -> QuestionTiming)
        suspend fun updateTiming(requestId: String, transform: (QuestionTiming) -> QuestionTiming)
        suspend fun resetTiming(requestId: String)
    }

    // Together with revision, tracks the last revision sent for this request; postActivity syncs
    // it with the store before each send.
    private var requestId: String? = null
    private var revision: Int = 0

    // Holds only the newest unsent snapshot, so several reports inside one throttle window
    // collapse into one post.
    private var pendingPayload: Payload? = null
    private var pendingJob: Job? = null
    // Set when a post starts, not when it finishes, so the throttle counts from the send.
    private var lastPostTime = 0L

    fun currentRevision(): Int = revision

    /** setRequestId 对同一 requestId 的重复赋值幂等——不清除 pendingPayload。 */
    fun setRequestId(newRequestId: String?) {
        if (newRequestId == requestId) return
        requestId = newRequestId
        revision = 0
        pendingPayload = null
        // The job reference is kept after cancel; later checks rely on isActive, not on null.
        pendingJob?.cancel()
    }

    fun updateRevision(value: Int) {
        // Revision never moves backwards, so stale values are ignored.
        if (value > revision) revision = value
    }

    /**
     * 上报作答并续期倒计时；已禁用或已过期时不发送。
     * 临近到期或换题时立即发送，否则按节流间隔合并发送。
     */
    fun reportAnswers(requestID: String, answers: List<List<String>>, currentIndex: Int) {
        val current = timing.current() ?: return
        if (current.requestId != requestID) return
        val now = nowProvider()
        val phase = current.getPhase(now)
        if (phase == QuestionTiming.Phase.DISABLED || phase == QuestionTiming.Phase.EXPIRED) return

        // A question change or a CRITICAL phase skips the throttle.
        val immediate = phase == QuestionTiming.Phase.CRITICAL || currentIndex != current.currentIndex
        timing.modifyTiming(requestID) { cur ->
            cur.withRestartedDeadline(now).copy(currentIndex = currentIndex)
        }
        pendingPayload = Payload(
            requestID = requestID,
            answers = answers.map { it.toList() },
            currentIndex = currentIndex,
            text = current.draftText
        )
        // With lastPostTime 2000 ms ago the wait is 3000 ms; with 6000 ms ago it is 0 and the post
        // goes at once.
        val delayMs = if (immediate) 0L else {
            (ACTIVITY_THROTTLE_MS - (now - lastPostTime)).coerceAtLeast(0L)
        }
        // A job that is still waiting will pick up the payload just stored, so a second job is not
        // started.
        if (delayMs > 0 && pendingJob?.isActive == true) return
        // An immediate report cancels a job that is still waiting and replaces it with one that
        // has no delay.
        pendingJob?.cancel()
        pendingJob = scope.launch {
            if (delayMs > 0) delay(delayMs)
            flushPending()
        }
    }

    private data class Payload(
        val requestID: String,
        val answers: List<List<String>>,
        val currentIndex: Int,
        val text: String?
    )

    /** 发送待提交数据；发送期间又有新数据时，按节流间隔继续发送。 */
    private suspend fun flushPending() {
        val p = pendingPayload ?: return
        pendingPayload = null
        postActivity(p)
        /**
         * Each pass waits out the rest of the throttle window before sending the payload stored
         * during the last post.
         */
        while (pendingPayload != null) {
            val wait = (ACTIVITY_THROTTLE_MS - (nowProvider() - lastPostTime)).coerceAtLeast(0L)
            if (wait > 0) delay(wait)
            val next = pendingPayload ?: break
            pendingPayload = null
            postActivity(next)
        }
    }

    private suspend fun postActivity(payload: Payload) {
        val storeRev = timing.current()
            ?.takeIf { it.requestId == payload.requestID }?.rev ?: 0
        // A different request adopts the store's rev outright; the same request only moves it up.
        if (requestId != payload.requestID) {
            requestId = payload.requestID
            revision = storeRev
        } else if (storeRev > revision) {
            revision = storeRev
        }
        // Example: revision 3 and store rev 5 give revision 5, so rev 6 is sent.
        val sentRev = revision + 1
        revision = sentRev
        lastPostTime = nowProvider()
        try {
            val resp = transport.postQuestionActivity(
                requestId = payload.requestID,
                answers = payload.answers,
                revision = sentRev,
                currentIndex = payload.currentIndex,
                text = payload.text
            )
            if (resp != null) applyResponse(payload.requestID, sentRev, resp)
        } catch (e: CancellationException) {
            // Rethrown so that cancelling the job stops it instead of being logged as a failure.
            throw e
        } catch (e: Throwable) {
            // A conflict drops queued data and resets timing; other failures are only logged, and
            // the raised revision stays.
            if (e is HttpException && e.code == 409) {
                logWarn("question activity conflict: ${payload.requestID}")
                pendingPayload = null
                timing.resetTiming(payload.requestID)
                return
            }
            logWarn("postQuestionActivity failed: ${e.message}")
        }
    }

    // The stored rev becomes the largest of the stored, returned and sent values: stored 4,
    // returned 7, sent 6 gives 7.
    private suspend fun applyResponse(requestId: String, sentRev: Int, resp: QuestionActivityResponse) {
        timing.updateTiming(requestId) { cur ->
            val newDeadline = resp.deadlineAt ?: cur.deadlineAt
            val newOffset = if (resp.serverNow != null) {
                QuestionTiming.deltaFrom(resp.serverNow, nowProvider())
            } else cur.clockOffset
            cur.copy(
                currentIndex = resp.currentIndex ?: cur.currentIndex,
                deadlineAt = newDeadline,
                clockOffset = newOffset,
                rev = maxOf(cur.rev, resp.rev ?: sentRev, sentRev)
            )
        }
    }

    // Drops queued data without touching revision or lastPostTime.
    fun cancelPending() {
        pendingJob?.cancel()
        pendingPayload = null
    }

    companion object {
        /** 两次上报之间的最小间隔（毫秒）。 */
        const val ACTIVITY_THROTTLE_MS = 5_000L
    }
}
