/*
 * Creates views for the tool-step dialog. Step rendering is passed to ToolRegistry, while plain
 * text gets a TextView styled with fixed dp padding, size, colour and line height. dpToPx converts
 * those dp sizes using the display density.
 */
package com.baidu.dumate.conversation.ui.dialog

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import com.baidu.dumate.R
import com.baidu.dumate.conversation.model.domain.Part
import tool.render.ToolRegistry

/**
 * 步骤视图工厂
 *
 * 负责创建工具执行步骤的视图。
 */
object StepViewFactory {

    /**
     * 为步骤构建视图
     */
    fun buildStepView(context: Context, step: Part.ToolPart): View? {
        // The nullable return passes on whatever ToolRegistry.render returns for a step.
        return ToolRegistry.render(context, step)
    }

    /**
     * 创建文本视图
     */
    fun createTextView(context: Context, text: String): TextView {
        return TextView(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            setPadding(dpToPx(context, 18), dpToPx(context, 8), dpToPx(context, 18), dpToPx(context, 24))
            textSize = 14f
            setTextColor(ContextCompat.getColor(context, R.color.tool_text_secondary))
            setLineSpacing(0f, 1f)
            setTextIsSelectable(false)
            includeFontPadding = false
            setText(text)
            // TextViewCompat.setLineHeight works by changing the extra line spacing. It must run
            // after setLineSpacing(0f, 1f), which would otherwise reset it.
            TextViewCompat.setLineHeight(this, dpToPx(context, 26))
        }
    }

    /**
     * dp 转 px
     */
    fun dpToPx(context: Context, dp: Int): Int {
        // The result is truncated, not rounded: 18 dp at density 2.625 is 47.25, which gives 47
        // px.
        return (dp * context.resources.displayMetrics.density).toInt()
    }
}
