package com.baidu.dumate.conversation.ui.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView
import com.baidu.dumate.conversation.model.domain.Part
import com.baidu.dumate.conversation.model.presentation.ClarificationEntry
import tool.render.ToolRegistry

/**
 * The steps area of a reply: a waiting or thinking line, one line per tool step (the tool's own
 * label) and the clarification answers. Tapping the header shows all steps, tapping a step its detail.
 */
class MobileStepsContainerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    private var onShowAllClick: (() -> Unit)? = null
    private var onDetailClick: (() -> Unit)? = null
    private val stepRows = LinearLayout(context).apply { orientation = VERTICAL }
    private val clarificationRows = LinearLayout(context).apply { orientation = VERTICAL }
    private val header = line("", 14f).apply { setOnClickListener { onShowAllClick?.invoke() } }

    init {
        orientation = VERTICAL
        addView(header)
        addView(stepRows)
        addView(clarificationRows)
    }

    fun showWaiting(waiting: Boolean, text: String?) {
        stepRows.removeAllViews()
        header.text = text.orEmpty()
        header.visibility = if (waiting) VISIBLE else GONE
    }

    fun showThinking(text: String, finished: Boolean) {
        stepRows.removeAllViews()
        header.text = text
        header.visibility = if (finished) GONE else VISIBLE
    }

    /** One row per tool step; the status line shows while the steps run. */
    fun bindSteps(parts: List<Part>, finished: Boolean, statusText: String? = null) {
        stepRows.removeAllViews()
        for (part in parts) {
            if (part !is Part.ToolPart) continue
            stepRows.addView(line(ToolRegistry.describe(part), 14f).apply {
                setOnClickListener { onDetailClick?.invoke() }
            })
        }
        header.text = statusText.orEmpty()
        header.visibility = if (!finished && !statusText.isNullOrEmpty()) VISIBLE else GONE
    }

    fun setClarifications(entries: List<ClarificationEntry>) {
        clarificationRows.removeAllViews()
        for (entry in entries) {
            clarificationRows.addView(line("${entry.question} ${entry.answers.joinToString("、")}", 14f))
        }
    }

    fun setOnShowAllClick(listener: () -> Unit) {
        onShowAllClick = listener
    }

    fun setOnDetailClick(listener: () -> Unit) {
        onDetailClick = listener
    }

    fun release() {
        stepRows.removeAllViews()
        clarificationRows.removeAllViews()
        header.text = ""
        onShowAllClick = null
        onDetailClick = null
    }

    fun reset() = release()

    private fun line(text: String, sizeSp: Float) = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
        this.text = text
    }
}
