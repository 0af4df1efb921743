/*
 * Shows a guide bubble in a PopupWindow, centred horizontally under an anchor view and shifted by
 * the given offsets. show() inflates the bubble layout, fills in the text and wires the close
 * button. It measures the bubble so it can centre it, then places it at screen coordinates taken
 * from the anchor. The close button goes through onGuideCloseClick, which dismisses the bubble and
 * then fires onDismissByUser. popupWindow holds the current window and is cleared by dismiss(), so
 * isShowing() turns false after either kind of close.
 */
package com.baidu.dumate.widget

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.baidu.dumate.R

/**
 * 气泡引导 PopupWindow：用于在特定 View 下方展示引导提示。
 */
class GuideBubblePopup(
    private val anchorView: View,
    private val text: String,
    private val arrowDirection: ArrowDirection = ArrowDirection.UP,
    private val offsetX: Int = 0,
    private val offsetY: Int = 0,
    /** 用户点击关闭按钮时的回调；自动消失时不调用 */
    private val onDismissByUser: (() -> Unit)? = null
) {

    enum class ArrowDirection {
        UP, DOWN, LEFT, RIGHT
    }

    /**
     * Set by show() and cleared by dismiss(), so it is null before the first show and after any
     * dismiss.
     */
    private var popupWindow: PopupWindow? = null

    /** 关闭气泡并通知调用方 */
    private fun onGuideCloseClick(v: View) {
        // The bubble is closed before the callback runs, so inside the callback isShowing()
        // already returns false.
        dismiss()
        onDismissByUser?.invoke()
    }

    /** 显示气泡 */
    fun show() {
        // A detached anchor has no usable screen position or root size, so nothing is shown and
        // popupWindow stays as it was.
        if (!anchorView.isAttachedToWindow) return

        // Inflated with no parent, so the PopupWindow's WRAP_CONTENT size below decides the
        // bubble's size.
        val popupView = LayoutInflater.from(anchorView.context)
            .inflate(R.layout.view_guide_bubble_popup, null)

        val tvText = popupView.findViewById<android.widget.TextView>(R.id.tvGuideText)
        tvText.text = text

        // 箭头（目前只支持 UP 方向）
        popupView.findViewById<View>(R.id.ivArrowUp).visibility =
            if (arrowDirection == ArrowDirection.UP) View.VISIBLE else View.GONE

        // 气泡自身的关闭按钮
        popupView.findViewById<View>(R.id.ivGuideClose).setOnClickListener { onGuideCloseClick(it) }

        // The popup is neither focusable nor outside-touchable, so touches outside it do not close
        // it. Only the close button or dismiss() removes it.
        popupWindow = PopupWindow(
            popupView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            false // 不可获取焦点
        ).apply {
            isOutsideTouchable = false
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            elevation = 12f
        }

        // 测量气泡尺寸用于对齐
        popupView.measure(
            View.MeasureSpec.makeMeasureSpec(anchorView.rootView.width, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(anchorView.rootView.height, View.MeasureSpec.AT_MOST)
        )
        // The view is not laid out before it is shown, so its width must be measured here. AT_MOST
        // lets it wrap its content, up to the root view's width.
        val popupWidth = popupView.measuredWidth

        // 计算位置：水平居中于 anchor，位于 anchor 底部下方，再加上偏移量
        val location = IntArray(2)
        anchorView.getLocationOnScreen(location)

        // Example: anchor at x=100, 200 wide, bubble 160 wide, offsetX 0 gives 100+100-80=120. The
        // bubble then spans 120..280, centred on the anchor's centre at 200. The result is not
        // clamped to the screen.
        val x = location[0] + anchorView.width / 2 - popupWidth / 2 + offsetX
        // Screen coordinates fit showAtLocation with NO_GRAVITY, which treats x and y as absolute
        // positions.
        val y = location[1] + anchorView.height + offsetY

        popupWindow?.showAtLocation(
            anchorView.rootView,
            Gravity.NO_GRAVITY,
            x,
            y
        )
    }

    /** 移除气泡 */
    fun dismiss() {
        // Safe to call when nothing is showing, because the null check skips it.
        popupWindow?.dismiss()
        popupWindow = null
    }

    /** 是否正在显示 */
    fun isShowing(): Boolean = popupWindow?.isShowing == true
}
