/*
 * Shows a sandbox error as a light, rounded, outlined card with an icon on the left and a wrapping
 * message on the right. The background and border are built in code; setMessage fills the text and
 * makes the banner visible, and nothing here hides it again.
 */
package com.baidu.dumate.conversation.ui.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.baidu.dumate.R

/** 沙盒错误提示卡：左侧图标加右侧文案。 */
class SandboxErrorBanner @JvmOverloads constructor(
    context: Context,
) : LinearLayout(context) {

    private val messageView: TextView

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // Same truncating dp conversion as dpToPx, giving a 40dp minimum height.
        minimumHeight = (40 * resources.displayMetrics.density).toInt()
        setPadding(dpToPx(16), dpToPx(9), dpToPx(16), dpToPx(9))
        background = GradientDrawable().apply {
            cornerRadius = dpToPx(8).toFloat()
            setColor(-525828) // #F7F9FC
            // Half a dp, truncated to whole pixels but never below 1px, e.g. density 1.5 gives 0
            // and then 1.
            val strokeWidth = (resources.displayMetrics.density * 0.5f).toInt().coerceAtLeast(1)
            setStroke(strokeWidth, -1709587) // #E5E9ED
        }

        val iconView = ImageView(context).apply {
            layoutParams = LayoutParams(dpToPx(20), dpToPx(20)).apply {
                rightMargin = dpToPx(8)
            }
            setImageResource(R.drawable.ic_sandbox_error)
            scaleType = ImageView.ScaleType.FIT_CENTER
        }
        addView(iconView)

        messageView = TextView(context).apply {
            // Zero width with weight 1 gives the message all space left after the icon, so long
            // text wraps beside it.
            layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
            textSize = 14f
            setTextColor(0xFF000000.toInt())
            // No line limit, so the banner grows to fit the whole message.
            maxLines = Int.MAX_VALUE
        }
        addView(messageView)
    }

    private fun dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).toInt()

    /** 设置文案并显示自身。 */
    fun setMessage(message: String) {
        messageView.text = message
        visibility = VISIBLE
    }
}
