package com.baidu.dumate.conversation.data

import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

/** Streamed text of one part is merged and handed on once its interval has passed. */
class DebouncedFlusherTest {

    @Test
    fun timerFlushHandsOnTheMergedValue() = runBlocking {
        val flushed = mutableListOf<Pair<String, String>>()
        val flusher = DebouncedFlusher<String, String>(
            this,
            DebouncedFlusher.FlushMode.Timer(IntervalPolicy(defaultMs = 20L)),
            { a, b -> a + b },
            { key, merged -> flushed.add(key to merged) },
        )
        flusher.submit("prt_1", "You ")
        flusher.submit("prt_1", "said")
        flusher.submit("prt_2", "x")
        delay(100)
        assertEquals(listOf("prt_1" to "You said", "prt_2" to "x"), flushed.sortedBy { it.first })

        // After a flush the key starts a fresh window.
        flusher.submit("prt_1", "!")
        flusher.flush("prt_1")
        assertEquals("prt_1" to "!", flushed.last())
    }
}
