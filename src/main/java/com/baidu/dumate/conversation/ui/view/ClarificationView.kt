/*
 * Shows a rounded, bordered card listing clarification entries. setEntries rebuilds every child
 * from the given list, and createEntryView builds one vertical block per entry. Each block has a
 * title line, which is the header or the question when the header is empty, and then a result
 * line. The result line holds the answers one per line, or a skipped string when there are no
 * answers. An empty list leaves only the padded background.
 */
package com.baidu.dumate.conversation.ui.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.baidu.dumate.R
import com.baidu.dumate.conversation.model.presentation.ClarificationEntry

class ClarificationView @JvmOverloads constructor(
    context: Context
) : LinearLayout(context) {

    init {
        orientation = LinearLayout.VERTICAL
        val density = resources.displayMetrics.density
        setPadding(dpToPx(density, 16), dpToPx(density, 12), dpToPx(density, 16), dpToPx(density, 12))

        val bg = GradientDrawable().apply {
            cornerRadius = dpToPx(density, 12).toFloat()
            setColor(0xFFF7F9FC.toInt())
            // Half a dp, truncated but at least 1 px: density 2 gives 1 px, density 3 gives 1 px
            // (1.5 truncated), density 4 gives 2 px.
            setStroke((1 * density * 0.5f).toInt().coerceAtLeast(1), 0xFFE4E7EB.toInt())
        }
        background = bg
    }

    /**
     * Truncates: at density 2.75, 16 dp becomes 44 px.
     */
    private fun dpToPx(density: Float, dp: Int): Int = (dp * density).toInt()

    fun setEntries(entries: List<ClarificationEntry>) {
        // Every call discards the previous blocks, so passing the same list again rebuilds the
        // views rather than duplicating them.
        removeAllViews()
        val density = resources.displayMetrics.density

        for ((index, entry) in entries.withIndex()) {
            if (index > 0) {
                val gap = spacingPx(density, 16)
                // The gap is set as the previous block's bottom margin, so the last block has
                // none. The cast succeeds because createEntryView gives each block
                // LinearLayout.LayoutParams.
                val lastChild = getChildAt(childCount - 1)
                if (lastChild != null) {
                    (lastChild.layoutParams as? MarginLayoutParams)?.bottomMargin = gap
                }
            }
            addView(createEntryView(entry))
        }
    }

    private fun createEntryView(entry: ClarificationEntry): View {
        val density = resources.displayMetrics.density

        return LinearLayout(context).apply {
            orientation = VERTICAL
            layoutParams = LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

            val title = TextView(context).apply {
                text = entry.header.ifEmpty { entry.question }
                textSize = 13f
                setTextColor(ContextCompat.getColor(context, R.color.clarification_summary_title))
                setLineSpacing(0f, 1.69f)
                maxLines = Int.MAX_VALUE
            }
            addView(title)

            // No answers shows the skipped text. Otherwise the answers are joined with newlines,
            // so a single empty answer yields an empty string.
            val rawResult = if (entry.answers.isEmpty()) {
                context.getString(R.string.conversation_clarification_skipped)
            } else {
                entry.answers.joinToString("\n")
            }
            // An empty result, such as one empty answer, adds no result view and no 4 dp top
            // margin.
            if (rawResult.isNotEmpty()) {
                val result = TextView(context).apply {
                    layoutParams = LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).also { it.topMargin = dpToPx(density, 4) }
                    text = rawResult
                    textSize = 13f
                    setTextColor(ContextCompat.getColor(context, R.color.clarification_summary_result))
                    setLineSpacing(0f, 1.54f)
                    maxLines = Int.MAX_VALUE
                }
                addView(result)
            }
        }
    }

    private fun spacingPx(density: Float, dp: Int): Int = (dp * density).toInt()
}
