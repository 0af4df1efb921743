/*
 * Draws the two selection drag handles as small round, non-focusable popup windows and turns
 * touches on them into drag callbacks. showHandles centres each handle on its cursor x. The start
 * handle goes one diameter above its line's top, the end handle just below its line's bottom, and
 * a null anchor hides that handle. While a handle is dragged, it reports down, move, and up or
 * cancel through the three listeners. The move callback carries screen coordinates shifted back
 * onto the text line.
 */
package com.baidu.dumate.conversation.ui.action

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import com.baidu.dumate.R
import com.baidu.dumate.util.DensityUtils

/**
 * 选区两端的拖动手柄，各占一个小窗口：起始手柄挂在行上方，结束手柄挂在行下方。
 * 拖动时回报手指对应的文本行位置（屏幕坐标）。
 */
class HandleWindowManager(private val context: Context) {

    /** 手柄锚点：光标的 x 与所在行的上下沿（屏幕坐标）。 */
    data class Anchor(val x: Int, val lineTop: Int, val lineBottom: Int)

    /**
     * The size in px for both sides of a handle. It is also the offset used in showHandles and in
     * the touch listener.
     */
    val handleDiameter: Int = DensityUtils.dp(context, 18)

    private var onDrag: (() -> Unit)? = null
    private var onMove: ((Boolean, Float, Float) -> Unit)? = null
    private var onDragEnd: (() -> Unit)? = null

    /**
     * These must stay after handleDiameter, because createHandle reads it while these properties
     * initialise. Both windows are built once and then only shown, moved or dismissed.
     */
    private val startWindow = createHandle(isStart = true)
    private val endWindow = createHandle(isStart = false)

    fun setOnDragListener(listener: () -> Unit) {
        onDrag = listener
    }

    fun setOnHandleMoveListener(listener: (Boolean, Float, Float) -> Unit) {
        onMove = listener
    }

    fun setOnDragEndListener(listener: () -> Unit) {
        onDragEnd = listener
    }

    fun showHandles(anchorView: View, start: Anchor?, end: Anchor?) {
        // Example with a 54 px diameter: a start anchor at x 300 with lineTop 1000 puts the handle
        // at (273, 946), so its bottom touches the line top. An end anchor with lineBottom 1040
        // puts it at (273, 1040).
        place(startWindow, anchorView, start?.let { it.x - handleDiameter / 2 to it.lineTop - handleDiameter })
        place(endWindow, anchorView, end?.let { it.x - handleDiameter / 2 to it.lineBottom })
    }

    fun hideHandles() {
        startWindow.dismiss()
        endWindow.dismiss()
    }

    /**
     * A null position or a detached anchor dismisses the window. Otherwise a showing window is
     * moved in place, with -1 keeping its size, and a hidden one is shown.
     */
    private fun place(window: PopupWindow, anchorView: View, pos: Pair<Int, Int>?) {
        if (pos == null || !anchorView.isAttachedToWindow) {
            window.dismiss()
            return
        }
        if (window.isShowing) {
            window.update(pos.first, pos.second, -1, -1)
        } else {
            window.showAtLocation(anchorView, Gravity.NO_GRAVITY, pos.first, pos.second)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun createHandle(isStart: Boolean): PopupWindow {
        val dot = View(context).apply {
            background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(ContextCompat.getColor(context, R.color.chat_selection_highlight))
            }
            setOnTouchListener { _, event ->
                // The finger sits on the handle; the text line is one diameter below (start) or
                // above (end) it.
                val lineY = if (isStart) event.rawY + handleDiameter else event.rawY - handleDiameter
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> onDrag?.invoke()
                    MotionEvent.ACTION_MOVE -> onMove?.invoke(isStart, event.rawX, lineY)
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> onDragEnd?.invoke()
                }
                // Every touch is consumed so the handle keeps receiving the move and up events of
                // its own gesture.
                true
            }
        }
        return PopupWindow(dot, handleDiameter, handleDiameter, false).apply {
            // With clipping off, a handle may extend past the screen edge instead of being pushed
            // back inside.
            isClippingEnabled = false
        }
    }
}
