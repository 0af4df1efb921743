/*
 * Watches whether this relative layout is visible on screen and tells
 * onExposureStateChangeListener about each change, after a short delay. All triggers (scroll,
 * global layout, attach, visibility and window focus) go through updateExposure. It posts at most
 * one show task or one hide task to a main-looper Handler and cancels the opposite one. setExposed
 * filters out calls that would not change the state.
 */
package com.baidu.tzeditor.base.view.exposure

import android.content.Context
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import android.widget.RelativeLayout

class ExposureRelativeLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Reused by getGlobalVisibleRect, so checks made on each scroll do not allocate.
     */
    private val visibleRect = Rect()
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Becoming exposed waits 300 ms; ceasing to be exposed waits 250 ms.
     */
    private val exposeDelayMillis = 300L
    private val hideDelayMillis = 250L

    private var exposed = false
    private var showTask: Runnable? = null
    private var hideTask: Runnable? = null

    var onExposureStateChangeListener: ((Boolean) -> Unit)? = null

    private val scrollListener = ViewTreeObserver.OnScrollChangedListener {
        updateExposure()
    }

    /**
     * Layout passes can move the view without scrolling, so they trigger a check too.
     */
    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        updateExposure()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        viewTreeObserver.addOnScrollChangedListener(scrollListener)
        viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        updateExposure()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        viewTreeObserver.removeOnScrollChangedListener(scrollListener)
        viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        // Clearing also removes queued tasks, so none runs after detach.
        clearExposure()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        updateExposure()
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        updateExposure()
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        updateExposure()
    }

    // Schedules the exposed state to change after a short delay, depending on on-screen visibility.
    private fun updateExposure() {
        // Hidden, not shown through an ancestor, or fully transparent: the state drops to false
        // without delay.
        if (visibility != View.VISIBLE || !isShown || alpha == 0f) {
            clearExposure()
            return
        }

        val visibleOnScreen = getGlobalVisibleRect(visibleRect) && !visibleRect.isEmpty
        val windowVisible = hasWindowFocus() && windowVisibility == View.VISIBLE

        // A window without focus, or one that is not visible, ends exposure immediately instead of
        // going through the hide delay.
        if (!windowVisible) {
            clearExposure()
            return
        }

        if (visibleOnScreen) {
            cancelHideTask()

            // Skipped while a show task is pending, so scrolling does not push the 300 ms deadline
            // back.
            if (!exposed && showTask == null) {
                showTask = Runnable {
                    setExposed(true)
                    showTask = null
                }.also { task ->
                    handler.postDelayed(task, exposeDelayMillis)
                }
            }
        } else {
            // Example: visible for 100 ms, then scrolled away; the show task is cancelled here and
            // the listener is never called.
            cancelShowTask()

            if (exposed && hideTask == null) {
                hideTask = Runnable {
                    setExposed(false)
                    hideTask = null
                }.also { task ->
                    handler.postDelayed(task, hideDelayMillis)
                }
            }
        }
    }

    /**
     * Used on every path that must end exposure at once; it is silent if the view was not exposed.
     */
    private fun clearExposure() {
        cancelShowTask()
        cancelHideTask()
        setExposed(false)
    }

    private fun cancelShowTask() {
        showTask?.let { task ->
            handler.removeCallbacks(task)
            showTask = null
        }
    }

    private fun cancelHideTask() {
        hideTask?.let { task ->
            handler.removeCallbacks(task)
            hideTask = null
        }
    }

    private fun setExposed(value: Boolean) {
        if (exposed == value) return

        exposed = value
        onExposureStateChangeListener?.invoke(value)
    }
}
