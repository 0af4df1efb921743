/*
 * Checks two things in QuestionTiming: its phase is reckoned on the server's clock through an
 * offset learned from an event, and a deadline event replaces the draft answers only when its
 * revision is newer. Every event built by update carries a 20,000 deadline.
 */
package com.baidu.dumate.conversation.question.domain

import com.baidu.dumate.conversation.model.domain.OpencodeEvent
import org.junit.Assert.assertEquals
import org.junit.Test

/** The question's countdown follows the server's clock and the newest draft. */
class QuestionTimingTest {

    private val timing = QuestionTiming("que_1", 0, 10_000L, 0L, 120_000L, 3_000L, 1, listOf(listOf("Paris")), null)

    private fun update(rev: Int?, answers: List<List<String>>?, serverNow: Long? = null) =
        OpencodeEvent.QuestionDeadlineUpdated("ses_1", "que_1", 1, 20_000L, serverNow, rev, answers, null, null)

    @Test
    fun phasesOnTheServerClock() {
        // The server is 500 ms ahead, so locally 6_000 is 6_500 there: 3_500 left, still silent.
        val shifted = timing.applyEvent(update(null, null, serverNow = 10_500L), now = 10_000L)
        // The offset is serverNow 10,500 minus the local 10,000.
        assertEquals(500L, shifted.clockOffset)
        assertEquals(QuestionTiming.Phase.SILENT, shifted.copy(deadlineAt = 10_000L).getPhase(6_000L))
        // Local 7,000 is 7,500 on the server, leaving 2,500.
        assertEquals(QuestionTiming.Phase.CRITICAL, shifted.copy(deadlineAt = 10_000L).getPhase(7_000L))
        // Local 9,500 is 10,000 on the server, which is the deadline itself.
        assertEquals(QuestionTiming.Phase.EXPIRED, shifted.copy(deadlineAt = 10_000L).getPhase(9_500L))
        // With no deadline the countdown is off at any time.
        assertEquals(QuestionTiming.Phase.DISABLED, timing.copy(deadlineAt = null).getPhase(0L))
    }

    @Test
    fun onlyANewerRevisionReplacesTheDraft() {
        // Revision 1 is not newer, so the draft stays Paris, while the deadline and index are
        // still taken.
        val stale = timing.applyEvent(update(rev = 1, answers = listOf(listOf("Rome"))), now = 0L)
        assertEquals(listOf(listOf("Paris")), stale.draftAnswers)
        assertEquals(20_000L, stale.deadlineAt)
        assertEquals(1, stale.currentIndex)
        val newer = timing.applyEvent(update(rev = 2, answers = listOf(listOf("Rome"))), now = 0L)
        assertEquals(listOf(listOf("Rome")), newer.draftAnswers)
    }
}
