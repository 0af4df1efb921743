/*
 * Provides a one-shot timeout on the main looper that can be paused and resumed, carrying the
 * remaining time across pauses.
 */
package com.baidu.dumate.conversation.ui.export

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import kotlin.ranges.coerceAtLeast

class TimeoutTimer(private val onTimeout: () -> Unit) {
        private val handler = Handler(Looper.getMainLooper())
        private val timeoutTask = Runnable { fire() }
        private var armed = false
        private var timeoutMillis = 0L
        private var startedAt = 0L
        private var paused = false
        private fun fire() {
            // armed is cleared before the callback, so the callback may call start again.
            armed = false
            onTimeout()
        }

        fun cancel() {
            armed = false
            handler.removeCallbacks(timeoutTask)
        }

        fun pause() {
            if (paused) return
            paused = true
            handler.removeCallbacks(timeoutTask)
            if (!armed || startedAt == 0L) return
            // Keeps only the time left, e.g. 20000 ms armed and paused after 5000 gives 15000; the
            // minimum of 1 ms still lets resume post the task.
            timeoutMillis = (timeoutMillis - (SystemClock.uptimeMillis() - startedAt)).coerceAtLeast(1L)
            startedAt = 0L
        }

        fun resume() {
            if (!paused) return
            paused = false
            if (!armed) return
            handler.removeCallbacks(timeoutTask)
            startedAt = SystemClock.uptimeMillis()
            handler.postDelayed(timeoutTask, timeoutMillis)
        }

        fun start(millis: Long) {
            handler.removeCallbacks(timeoutTask)
            armed = true
            timeoutMillis = millis
            // Starting while paused arms the timer without posting; resume posts the full duration
            // later.
            if (paused) { startedAt = 0L; return }
            startedAt = SystemClock.uptimeMillis()
            handler.postDelayed(timeoutTask, timeoutMillis)
        }
    }
