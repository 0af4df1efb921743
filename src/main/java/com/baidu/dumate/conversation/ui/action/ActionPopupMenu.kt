/*
 * Shows a long-press action menu as a dark rounded row of icon-and-label items, in a focusable
 * PopupWindow placed above the touch point. show first closes any menu this instance already has
 * open, so at most one of its popups is visible. Tapping an item dismisses the menu first and then
 * passes that action to onClick. dismiss may be called when nothing is shown.
 */
package com.baidu.dumate.conversation.ui.action

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.baidu.dumate.util.DensityUtils

/**
 * 长按消息弹出的操作菜单：一排图标 + 文字，点击后回调对应的 [MenuAction] 并收起。
 */
class ActionPopupMenu(private val context: Context) {

    private var popup: PopupWindow? = null

    fun show(anchor: View, x: Float, y: Float, actions: List<MenuAction>, onClick: (MenuAction) -> Unit) {
        dismiss()
        // Nothing is shown for an empty action list or for an anchor that is not attached to a
        // window, because showAtLocation needs the anchor's window.
        if (actions.isEmpty() || !anchor.isAttachedToWindow) return
        val row = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            val pad = DensityUtils.dp(context, 6)
            setPadding(pad, pad, pad, pad)
            background = GradientDrawable().apply {
                setColor(Color.parseColor("#FF2B2D33"))
                cornerRadius = DensityUtils.dp(context, 8).toFloat()
            }
        }
        actions.forEach { action ->
            row.addView(buildItem(action) {
                dismiss()
                onClick(action)
            })
        }
        // The row is measured without constraints so its width and height are known before it is
        // placed.
        row.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        // The window is focusable and accepts outside touches, so a tap outside the menu closes
        // it.
        val window = PopupWindow(row, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        window.isOutsideTouchable = true
        popup = window
        val screenWidth = context.resources.displayMetrics.widthPixels
        val margin = DensityUtils.dp(context, 8)
        // The row is centred on x and kept 8 dp from both screen edges. When the row is wider than
        // the screen, the upper bound is raised to the margin so coerceIn never gets an empty
        // range. Example with a 1080 px screen, a 400 px row and a 24 px margin: x 1000 gives 800,
        // which is clamped to 656.
        val left = (x.toInt() - row.measuredWidth / 2)
            .coerceIn(margin, (screenWidth - row.measuredWidth - margin).coerceAtLeast(margin))
        // The row sits 12 dp above y, but never higher than the top margin.
        val top = (y.toInt() - row.measuredHeight - DensityUtils.dp(context, 12)).coerceAtLeast(margin)
        window.showAtLocation(anchor, Gravity.NO_GRAVITY, left, top)
    }

    fun dismiss() {
        popup?.dismiss()
        popup = null
    }

    /**
     * Each item stacks a 20 dp icon over a 12 sp white label, and the whole item is the click
     * target.
     */
    private fun buildItem(action: MenuAction, click: () -> Unit): View {
        val size = DensityUtils.dp(context, 20)
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            val pad = DensityUtils.dp(context, 8)
            setPadding(pad, 0, pad, 0)
            addView(ImageView(context).apply { setImageResource(action.iconRes) }, LinearLayout.LayoutParams(size, size))
            addView(TextView(context).apply {
                setText(action.labelRes)
                setTextColor(Color.WHITE)
                textSize = 12f
            }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            setOnClickListener { click() }
        }
    }
}
