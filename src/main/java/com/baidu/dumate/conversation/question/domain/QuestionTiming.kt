/*
 * Tracks a question's deadline against the server clock: clockOffset converts local time to server
 * time, and remaining time is deadlineAt minus the adjusted local now. applyEvent folds a deadline
 * update into a new immutable copy, and getPhase classifies the remaining time.
 */
package com.baidu.dumate.conversation.question.domain

import com.baidu.dumate.conversation.model.domain.OpencodeEvent

/**
 * Deadline-based countdown state for the current question.
 */
data class QuestionTiming(
    val requestId: String,
    val currentIndex: Int,
    val deadlineAt: Long?,
    val clockOffset: Long,
    val timeoutMs: Long,
    val countdownMs: Long,
    val rev: Int,
    val draftAnswers: List<List<String>>?,
    val draftText: String?
) {
    fun applyEvent(event: OpencodeEvent.QuestionDeadlineUpdated, now: Long): QuestionTiming {
        var next = this

        if (event.serverNow != null) {
            // Offset is server minus local, so server 10_500 at local 10_000 gives 500.
            next = next.copy(clockOffset = deltaFrom(event.serverNow, now))
        }

        if (event.deadlineAt != null) {
            next = next.copy(deadlineAt = event.deadlineAt)
        }

        if (event.currentIndex != null) {
            next = next.copy(currentIndex = event.currentIndex)
        }

        // A missing rev becomes -1, so drafts change only on a newer revision; null answers or
        // text keep the previous draft.
        val newRev = event.rev ?: -1
        if (newRev > next.rev) {
            next = next.copy(
                rev = newRev,
                draftAnswers = event.answers ?: next.draftAnswers,
                draftText = event.text ?: next.draftText
            )
        }

        return next
    }

    fun withRestartedDeadline(now: Long): QuestionTiming {
        // Without a deadline the countdown is disabled and stays so.
        if (deadlineAt == null) {
            return this
        }
        return copy(deadlineAt = now + clockOffset + timeoutMs)
    }

    fun getPhase(now: Long): Phase {
        val remaining = getRemainingMs(now) ?: return Phase.DISABLED
        return when {
            // Deadline 20_000 at adjusted now 15_000 leaves 5_000, which is CRITICAL when
            // countdownMs is 10_000.
            remaining <= 0 -> Phase.EXPIRED
            remaining <= countdownMs -> Phase.CRITICAL
            else -> Phase.SILENT
        }
    }

    fun getRemainingMs(now: Long): Long? {
        val deadline = deadlineAt ?: return null
        return deadline - (now + clockOffset)
    }

    enum class Phase {
        DISABLED, SILENT, CRITICAL, EXPIRED
    }

    companion object {
        fun deltaFrom(serverNow: Long?, localNow: Long): Long {
            return if (serverNow != null) serverNow - localNow else 0L
        }
    }
}
