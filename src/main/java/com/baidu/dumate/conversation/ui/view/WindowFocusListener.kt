package com.baidu.dumate.conversation.ui.view

import android.view.View
import android.view.ViewTreeObserver

/**
 * On the first window focus gain, unregisters itself and posts the callback
 * to the view's message queue.
 */
internal class WindowFocusListener(
    private val observer: ViewTreeObserver,
    private val panel: View,
    private val callback: () -> Unit
) : ViewTreeObserver.OnWindowFocusChangeListener {
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        // Focus loss is ignored, and the listener stays registered.
        if (!hasFocus) return
        // Removed before posting, so later focus gains never run the callback again.
        observer.removeOnWindowFocusChangeListener(this)
        panel.post { callback() }
    }
}
