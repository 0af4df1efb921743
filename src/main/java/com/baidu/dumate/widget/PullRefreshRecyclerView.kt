/*
 * A RecyclerView that, when the list is already at its top, lets the user drag it down to trigger
 * a refresh. A DOWN event records the start point. MOVE events from both onInterceptTouchEvent and
 * onTouchEvent call armPull. Once a pull is armed, the view takes the gesture and moves its own
 * translationY, reporting a 0..1 fraction through onPullProgress. On UP, a full-depth pull holds
 * the list at maxPullPx, sets refreshing and calls onRefreshRequest; a shorter pull springs back.
 * The caller sets maxPullPx and calls finishRefresh() when done. While refreshing is true, no new
 * pull can arm.
 */
package com.baidu.dumate.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.animation.OvershootInterpolator
import androidx.recyclerview.widget.RecyclerView

class PullRefreshRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RecyclerView(context, attrs) {

    var onPullProgress: ((Float) -> Unit)? = null
    var onRefreshRequest: (() -> Unit)? = null

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop.toFloat()

    private var touchStartY = 0f
    /**
     * Latches once the pull starts. Only the next DOWN, UP or CANCEL clears it.
     */
    private var pullArmed = false
    private var pulling = false
    /**
     * True from the release that triggers a refresh until finishRefresh().
     */
    var refreshing = false
    private var pullOffset = 0f
    /**
     * Serves both as the clamp for translation and as the depth a pull must reach to refresh.
     */
    var maxPullPx = 0
    private var resetAnimator: ValueAnimator? = null

    fun finishRefresh() {
        // Springs back from the held maxPullPx position to 0.
        refreshing = false
        animateReset()
    }

    /**
     * Example: offset 90 with max 180 gives 0.5. coerceAtLeast(1) avoids dividing by zero when
     * maxPullPx is 0.
     */
    fun getPullFraction(): Float = pullOffset / maxPullPx.coerceAtLeast(1)

    override fun onDetachedFromWindow() {
        // Cancelling still runs onAnimationEnd, which sets translationY to 0 and reports progress
        // 0.
        resetAnimator?.cancel()
        resetAnimator = null
        super.onDetachedFromWindow()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // rawY is in screen coordinates, so moving the view with translationY does not
                // shift the reference point the way local y would.
                touchStartY = ev.rawY
                pullArmed = false
                // A new touch stops any spring-back. Through onAnimationEnd, the list snaps to 0.
                resetAnimator?.cancel()
            }

            MotionEvent.ACTION_MOVE -> {
                // Returning true takes the gesture from the child rows, so later moves arrive in
                // onTouchEvent.
                if (armPull(ev)) return true
            }
        }
        return super.onInterceptTouchEvent(ev)
    }

    private fun armPull(ev: MotionEvent): Boolean {
        val distance = ev.rawY - touchStartY
        // Arms only when not refreshing, the list cannot scroll further up, and the finger has
        // moved down more than the touch slop.
        if (pullArmed || (!refreshing && !canScrollVertically(-1) && distance > touchSlop)) {
            pullArmed = true
        }
        return pullArmed
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                // With no row under the finger (an empty list) the moves skip onInterceptTouchEvent and
                // come here, so the same check arms the pull here too.
                if (armPull(ev)) {
                    pulling = true
                    val distance = ev.rawY - touchStartY
                    // Example: a 300px drag gives 165px. With max 180, the fraction is about 0.92.
                    // A 400px drag gives 220px, which is clamped to 180.
                    pullOffset = (distance * 0.55f).coerceIn(0f, maxPullPx.toFloat())
                    translationY = pullOffset
                    onPullProgress?.invoke(getPullFraction())
                    // Consuming the move keeps RecyclerView from scrolling during the pull.
                    return true
                }
            }

            MotionEvent.ACTION_UP -> {
                if (pulling) {
                    pulling = false
                    pullArmed = false
                    // Because the offset is clamped, this holds only when the pull reached the
                    // clamp. With max 180, that takes about 327px of finger travel.
                    if (pullOffset >= maxPullPx * 1.0f) {
                        refreshing = true
                        translationY = maxPullPx.toFloat()
                        onPullProgress?.invoke(1f)
                        onRefreshRequest?.invoke()
                    } else {
                        animateReset()
                    }
                    // RecyclerView may have been dragging before the pull took over. Kept from the
                    // armed moves and this UP, it is told the gesture ended (a CANCEL, so it does not
                    // fling), so the next touch finds it idle; a CANCEL below reaches it as it is.
                    val cancel = MotionEvent.obtain(ev).apply { action = MotionEvent.ACTION_CANCEL }
                    super.onTouchEvent(cancel)
                    cancel.recycle()
                    return true
                }
            }

            // A pulling gesture that is cancelled springs back. The CANCEL then still reaches
            // RecyclerView through super below.
            MotionEvent.ACTION_CANCEL -> {
                if (pulling) {
                    pulling = false
                    pullArmed = false
                    animateReset()
                }
            }
        }
        return super.onTouchEvent(ev)
    }

    fun animateReset() {
        resetAnimator?.cancel()
        val start = translationY
        // Already at rest, so only progress 0 is reported and no animator is created.
        if (start <= 0f) {
            onPullProgress?.invoke(0f)
            return
        }
        resetAnimator = ValueAnimator.ofFloat(start, 0f).apply {
            duration = 260L
            // The overshoot carries the list slightly above 0 before it settles.
            interpolator = OvershootInterpolator(2f)
            addUpdateListener {
                translationY = it.animatedValue as Float
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Also runs when the animator is cancelled, so the list always ends at 0 with
                    // progress 0.
                    translationY = 0f
                    onPullProgress?.invoke(0f)
                }
            })
            start()
        }
    }

}
