/*
 * Shows a bottom loading row with a looping PAG animation and a text built from the item's label
 * and start time, which pollRunnable refreshes every second while an item is bound and the view is
 * attached. It also smooths layout jumps: a pre-draw listener records the row's screen Y in
 * lastTop. When the item's top changes between layouts, animateOffset shifts the row by
 * translationY so it stays where it was drawn, then slides it back to zero. layoutInitialized
 * marks the first layout after a new item or a visibility change, which only clears the offset.
 */
package com.baidu.dumate.conversation.ui.adapter

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.LinearInterpolator
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.baidu.dumate.R

import model.StepsState

import kotlin.math.abs
import kotlin.math.roundToLong

import org.libpag.PAGFile
import org.libpag.PAGImageView

/**
 * 底部加载占位 VH
 *
 * @Description Bottom loading placeholder VH
 */
class BottomLoadingViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val row: View = view.findViewById(R.id.bottomLoadingRow)
    private val pagAnimation: PAGImageView = view.findViewById(R.id.pagBottomLoading)
    private val tvBottomLoading: TextView = view.findViewById(R.id.tvBottomLoading)
    private val handler = Handler(Looper.getMainLooper())

    // Refreshes the loading text once per second while an item is bound
    private val pollRunnable: Runnable = object : Runnable {
        override fun run() {
            item?.let {
                showLoadingText(it)
            }
            // Reschedules itself every time, and stops only through removeCallbacks in bind,
            // release or detach.
            handler.postDelayed(this, 1000)
        }
    }

    private var item: StepsState.LoadingItem? = null
    private var lastTop: Int? = null
    /**
     * Snapshot of lastTop taken when an offset is applied; the next pre-draw uses it to correct
     * that offset, then clears it.
     */
    private var pendingTop: Int? = null
    private var pendingAnimation: Runnable? = null
    /**
     * False means the next layout change is a fresh placement, so it cancels any offset instead of
     * animating.
     */
    private var layoutInitialized = false
    private var loadingVisible = true

    init {
        itemView.addOnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (!layoutInitialized) {
                layoutInitialized = true
                cancelPendingAnimation()
                return@addOnLayoutChangeListener
            }
            if (top != oldTop) {
                animateOffset(top - oldTop)
            }
        }
        val preDrawListener = ViewTreeObserver.OnPreDrawListener {
            recordPosition()
            true
        }
        itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                v.viewTreeObserver.addOnPreDrawListener(preDrawListener)
                if (item != null) {
                    // Removing first keeps at most one pending copy of the poll.
                    handler.removeCallbacks(pollRunnable)
                    handler.postDelayed(pollRunnable, 1000)
                }
            }

            override fun onViewDetachedFromWindow(v: View) {
                v.viewTreeObserver.removeOnPreDrawListener(preDrawListener)
                handler.removeCallbacks(pollRunnable)
            }
        })
    }

    fun bind(item: StepsState.LoadingItem) {
        val prev = this.item
        // Rebinding the same id keeps layoutInitialized, so a moved row still slides; a new id
        // makes its next layout a fresh placement.
        val changed = prev?.id != item.id
        this.item = item
        if (changed) {
            layoutInitialized = false
        }
        showLoadingText(item)
        handler.removeCallbacks(pollRunnable)
        handler.postDelayed(pollRunnable, 1000)
        updateLoadingVisibility()
    }

    fun setLoadingVisible(visible: Boolean) {
        if (loadingVisible == visible) return
        loadingVisible = visible
        updateLoadingVisibility()
    }

    fun release() {
        handler.removeCallbacks(pollRunnable)
        cancelPendingAnimation()
        pagAnimation.pause()
        item = null
        layoutInitialized = false
    }

    private fun updateLoadingVisibility() {
        val visibility = if (loadingVisible) View.VISIBLE else View.GONE
        // Showing or hiding the row moves it, and that jump is not animated.
        if (row.visibility != visibility) layoutInitialized = false
        row.visibility = visibility
        if (loadingVisible) {
            startLoadingAnimation()
        } else {
            cancelPendingAnimation()
            pagAnimation.pause()
        }
    }

    private fun showLoadingText(item: StepsState.LoadingItem) {
        tvBottomLoading.text = LoadingTextFormatter.format(item.label, item.startTime)
    }

    private fun startLoadingAnimation() {
        // Keeps repeated binds from reloading and restarting a playing animation; a null load
        // leaves the animation stopped.
        if (pagAnimation.isPlaying) return
        val pagFile = PAGFile.Load(itemView.context.assets, "pag/icon_chat_loading.pag") ?: return
        pagAnimation.setComposition(pagFile)
        pagAnimation.setRepeatCount(-1)
        pagAnimation.play()
    }

    // Keeps the row visually in place after a layout jump, then slides it back at a fixed dp/s speed
    private fun animateOffset(diffY: Int) {
        if (!loadingVisible) return
        if (!row.isAttachedToWindow || !row.isShown || row.height <= 0) return
        val speed = appRuntime.ScrollAnimConfig.speedDpPerSecond()
        // Read before cancelPendingAnimation zeroes it, so an offset still in flight is added to
        // the new jump.
        val currentOffset = row.translationY
        cancelPendingAnimation()
        // With a zero, negative or non-finite speed, the row just snaps to its laid-out position.
        if (speed.isInfinite() || speed.isNaN() || speed <= 0f) return
        // Example: top moves from 400 to 460, so diffY is 60 and an offset of 0 gives delta -60,
        // keeping the row drawn at its old spot. At density 3 that is 20 dp, and at 100 dp/s the
        // slide lasts 200 ms, clamped to 1 to 2000 ms.
        val delta = currentOffset - diffY
        if (abs(delta) < 0.5f) {
            row.translationY = 0f
            return
        }
        row.translationY = delta
        pendingTop = lastTop
        val density = row.resources.displayMetrics.density.coerceAtLeast(0.1f)
        val distanceDp = abs(delta).toDouble() / density
        val duration = (distanceDp / speed * 1000.0).coerceIn(1.0, 2000.0)
        val durationMs = duration.roundToLong()
        val runnable = Runnable {
            pendingAnimation = null
            if (!row.isAttachedToWindow) return@Runnable
            row.animate()
                .translationY(0f)
                .setDuration(durationMs)
                .setInterpolator(LinearInterpolator())
                .start()
        }
        pendingAnimation = runnable
        // The slide starts on the next animation frame and is skipped if the row has been detached
        // by then.
        row.postOnAnimation(runnable)
    }

    private fun recordPosition() {
        val currentTop = getScreenY()
        val pendingTopValue = pendingTop
        if (pendingTopValue != null) {
            // Corrects the remainder when the row still lands off its pre-jump spot: for example,
            // pendingTop 400 and currentTop 398 add 2 px to translationY, and lastTop is then
            // measured again.
            val delta = pendingTopValue - currentTop
            if (delta != 0) {
                row.translationY += delta.toFloat()
                lastTop = getScreenY()
            } else {
                lastTop = currentTop
            }
            pendingTop = null
        } else {
            lastTop = currentTop
        }
    }

    private fun cancelPendingAnimation() {
        pendingAnimation?.let { row.removeCallbacks(it) }
        pendingAnimation = null
        row.animate().cancel()
        // Every cancel leaves the row at rest at its laid-out position with no correction pending.
        row.translationY = 0f
        pendingTop = null
    }

    private fun getScreenY(): Int {
        val location = IntArray(2)
        row.getLocationOnScreen(location)
        return location[1]
    }
}
