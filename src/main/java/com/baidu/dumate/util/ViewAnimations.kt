package com.baidu.dumate.util

import android.view.View

/*
 * View 显隐过渡动画的公共扩展函数。
 */

/**
 * 淡入显示。已可见时从当前 alpha 继续淡入。
 */
fun View.fadeIn(durationMs: Long = 200L) {
    if (this.visibility == View.VISIBLE) {
        // A fade-out may still be running; cancelling it drops its end action, then fade back in.
        this.animate().cancel()
        this.animate()
            .alpha(1f)
            .setDuration(durationMs)
            .start()
        return
    }
    this.animate().cancel()
    // Starting from alpha 0 keeps the fade visible.
    this.alpha = 0f
    this.visibility = View.VISIBLE
    this.animate()
        .alpha(1f)
        .setDuration(durationMs)
        .start()
}

/**
 * 淡出后设为 GONE 并恢复 alpha=1。已不可见时直接返回。
 */
fun View.fadeOut(durationMs: Long = 160L) {
    // During a running fade-out the view is still VISIBLE, so a second call restarts the fade.
    if (this.visibility != View.VISIBLE) return
    this.animate().cancel()
    this.animate()
        .alpha(0f)
        .setDuration(durationMs)
        .withEndAction {
            // The end action runs only when the fade ends normally. Cancelling leaves the view
            // VISIBLE at its partial alpha.
            this.visibility = View.GONE
            // Restoring alpha lets a later plain visibility change show the view fully.
            this.alpha = 1f
        }
        .start()
}

/**
 * 强制显示（取消淡出播放中可能存在的 alpha=0 状态，确保可见）。
 */
fun View.showImmediately() {
    this.animate().cancel()
    this.alpha = 1f
    this.visibility = View.VISIBLE
}
