/*
 * Drives the bounded ring queue and the unbounded linked queue through offer, peek and poll on one
 * thread. It checks first-in, first-out order, the capacity limit, and null from poll and peek on
 * an empty queue.
 */
package app.queue

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The single-producer single-consumer queues hand elements over first in, first out. */
class SpscQueuesTest {

    @Test
    fun ringHoldsItsRoundedSizeRefusesMoreAndNull() {
        // A requested capacity of 3 holds 4 elements: four offers succeed, the fifth is refused,
        // and it fits again only once two polls have freed slots.
        val queue = BoundedSpscQueue<String>(3)
        assertTrue((1..4).all { queue.offer("e$it") })
        assertFalse(queue.offer("e5"))
        assertEquals(4, queue.size)
        assertEquals("e1", queue.peek())
        assertEquals(listOf("e1", "e2"), listOf(queue.poll(), queue.poll()))
        assertTrue(queue.offer("e5"))
        assertEquals(listOf("e3", "e4", "e5", null), List(4) { queue.poll() })
        assertTrue(queue.isEmpty())
        assertTrue(runCatching { queue.offer(null) }.exceptionOrNull() is NullPointerException)
    }

    @Test
    fun linkedQueueGrowsAndEmptiesInOrder() {
        val queue = UnboundedSpscQueue<Int>()
        assertNull(queue.poll())
        (1..100).forEach { queue.offer(it) }
        assertEquals(1, queue.peek())
        assertEquals((1..100).toList(), List(100) { queue.poll() })
        assertNull(queue.peek())
    }
}
