/*
 * Checks that WorkspaceEventQueue holds enqueued events until flush and then hands each to
 * onFlush. Deltas of one part are joined into a single event, while every other event keeps its
 * place in the order. Reset empties the queue, so a later flush delivers nothing.
 */
package com.baidu.dumate.conversation.data

import com.baidu.dumate.conversation.model.domain.OpencodeEvent
import com.baidu.dumate.conversation.model.domain.Role
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The streamed events are batched before they reach a session. */
@RunWith(RobolectricTestRunner::class)
class WorkspaceEventQueueTest {

    /**
     * Builds a text delta of message msg_1 in session ses_1. Only a delta marked first carries the
     * first-token flag and the request id "req_1".
     */
    private fun delta(part: String, text: String, first: Boolean = false) = OpencodeEvent.MessagePartDelta(
        "ses_1", "msg_1", part, "text", text, first, false, false, if (first) "req_1" else null,
        null, null, null, null, null,
    )

    @Test
    fun deltasOfOnePartJoinAndOthersKeepTheirOrder() = runBlocking {
        val delivered = mutableListOf<OpencodeEvent>()
        val queue = WorkspaceEventQueue(this, onFlush = { delivered.add(it) })
        val updated = OpencodeEvent.MessageUpdated("ses_1", "msg_1", Role.ASSISTANT, 1L, null, null)
        queue.enqueue(delta("prt_1", "You ", first = true))
        queue.enqueue(updated)
        queue.enqueue(delta("prt_2", "x"))
        // This prt_1 delta arrives after two other events, so the join has to reach back past
        // them.
        queue.enqueue(delta("prt_1", "said"))
        queue.flush()

        // Four events are enqueued and three are delivered. "You " and "said" become "You said",
        // standing where the first prt_1 delta stood. That joined delta keeps the first delta's
        // flag and request id, and the update and prt_2 follow in their original order.
        assertEquals(3, delivered.size)
        val joined = delivered[0] as OpencodeEvent.MessagePartDelta
        assertEquals("You said", joined.delta)
        assertEquals(true, joined.isFirstResponseToken)
        assertEquals("req_1", joined.requestID)
        assertEquals(updated, delivered[1])
        assertEquals("prt_2", (delivered[2] as OpencodeEvent.MessagePartDelta).partID)
    }

    @Test
    fun resetDropsWhatIsQueued() = runBlocking {
        val delivered = mutableListOf<OpencodeEvent>()
        val queue = WorkspaceEventQueue(this, onFlush = { delivered.add(it) })
        queue.enqueue(OpencodeEvent.SessionIdle("ses_1"))
        queue.reset()
        queue.flush()
        assertEquals(emptyList<OpencodeEvent>(), delivered)
    }
}
