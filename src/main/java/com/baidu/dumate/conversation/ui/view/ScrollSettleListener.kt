package com.baidu.dumate.conversation.ui.view

import androidx.recyclerview.widget.RecyclerView

/**
 * One-shot listener that fires [onSettled] when scrolling returns to idle.
 */
class ScrollSettleListener : RecyclerView.OnScrollListener() {
    /**
     * Must be set before the listener is added; reading it unset throws.
     */
    lateinit var onSettled: () -> Unit
    override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
        if (newState != RecyclerView.SCROLL_STATE_IDLE) return
        // Removed first, so onSettled runs at most once per registration.
        rv.removeOnScrollListener(this)
        onSettled()
    }
}
