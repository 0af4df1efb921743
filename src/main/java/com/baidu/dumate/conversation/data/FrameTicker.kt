/*
 * Schedules a single call to onFrame on the next display frame. start asks the main-thread
 * Choreographer for a frame callback, hopping to the main looper when called from another thread,
 * and the callback launches onFrame in the given scope on the main dispatcher. A callback does not
 * request another frame, so each further frame needs another start. Once stop sets the stopped
 * flag, every later request, post and callback returns early.
 */
package com.baidu.dumate.conversation.data

import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Choreographer-based frame ticker that invokes [onFrame] on the next frame after [start].
 */
class FrameTicker(
    private val scope: CoroutineScope,
    private val onFrame: suspend () -> Unit,
) {
    /**
     * Set when a callback is queued and cleared when it fires, so repeated start calls before the
     * next frame queue only one callback.
     */
    @Volatile private var frameRequested = false
    @Volatile private var stopped = false
    private val mainHandler = Handler(Looper.getMainLooper())
    private val choreographer = if (Looper.myLooper() == Looper.getMainLooper()) Choreographer.getInstance() else null

    private val frameCallback = Choreographer.FrameCallback { _ -> doFrame() }

    fun start() {
        if (stopped) return
        requestFrame()
    }

    fun stop() {
        stopped = true
        if (Looper.myLooper() == Looper.getMainLooper()) {
            choreographer?.removeFrameCallback(frameCallback)
        } else {
            // Off the main thread the removal is posted to the main looper, where
            // Choreographer.getInstance returns the same main-thread instance the callback was
            // posted to.
            mainHandler.post { Choreographer.getInstance().removeFrameCallback(frameCallback) }
        }
    }

    private fun doFrame() {
        frameRequested = false
        if (stopped) return
        scope.launch(Dispatchers.Main.immediate) {
            // runCatching swallows exceptions from onFrame, so a failing frame is dropped rather
            // than propagated into the scope.
            runCatching { onFrame() }
        }
    }

    private fun requestFrame() {
        if (stopped) return
        if (frameRequested) return
        frameRequested = true
        if (Looper.myLooper() == Looper.getMainLooper()) {
            postFrame()
        } else {
            mainHandler.post { postFrame() }
        }
    }

    private fun postFrame() {
        // Checked again because stop may run between the handler post and this main-thread
        // callback.
        if (stopped) return
        Choreographer.getInstance().postFrameCallback(frameCallback)
    }
}
