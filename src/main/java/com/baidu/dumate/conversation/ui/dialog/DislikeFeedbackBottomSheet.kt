/*
 * Feedback sheet where the user toggles one or more of five fixed reasons, may add free text, and
 * submits. The chip click listeners and the submit button share one set of selected reasons.
 * Submit is enabled only while that set is non-empty. The listener receives the selections, the
 * custom text or null, and true on submit. Any other dismissal makes onDismiss report an empty
 * list, null and false. setOnSubmitListener must be called before either path runs, or the result
 * is lost.
 */
package com.baidu.dumate.conversation.ui.dialog

import android.content.DialogInterface
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.doOnLayout
import com.baidu.dumate.R

class DislikeFeedbackBottomSheet : BaseFloatingChatBottomSheet() {

    private val reasons = listOf(
        "没有理解要求", "功能未实现", "错误信息", "不喜欢生成的样式风格", "没有生成后台功能"
    )
    /**
     * A set keeps each reason at most once. mutableSetOf keeps insertion order, so the list passed
     * on follows click order.
     */
    private val selectedReasons = mutableSetOf<String>()
    private var onSubmitListener: ((List<String>, String?, Boolean) -> Unit)? = null
    /**
     * Set before dismiss() so that the onDismiss it triggers does not report a cancel as well.
     */
    private var submitted = false

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.dialog_dislike_feedback, container, false)
        val btnClose = view.findViewById<ImageView>(R.id.btnClose)
        val reasonsContainer = view.findViewById<LinearLayout>(R.id.reasonsContainer)
        val etCustom = view.findViewById<EditText>(R.id.etCustom)
        val btnSubmit = view.findViewById<TextView>(R.id.btnSubmit)

        btnClose.setOnClickListener { dismiss() }
        populateReasons(reasonsContainer, btnSubmit)
        // Starts disabled because no reason is selected yet; the chips are only created after
        // layout.
        btnSubmit.isEnabled = false

        btnSubmit.setOnClickListener {
            if (selectedReasons.isNotEmpty()) {
                submitted = true
                // Blank or whitespace-only text becomes null; other text is passed on untrimmed.
                val customText = etCustom.text?.toString()?.takeIf { it.isNotBlank() }
                // toList hands the listener a copy, not the live set.
                onSubmitListener?.invoke(selectedReasons.toList(), customText, true)
                dismiss()
            }
        }

        return view
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The close button, back and an outside tap all end up here with submitted false.
        if (!submitted) onSubmitListener?.invoke(emptyList(), null, false)
    }

    /**
     * Converts dp to px and truncates; at density 2.75, dp(12) gives 33.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

    /**
     * Declared as a member extension, so ReasonClickListener has to call it inside with(sheet).
     */
    private fun TextView.styleReasonView(selected: Boolean) {
        isSelected = selected
        setTextColor(if (selected) Color.WHITE else Color.BLACK)
    }

    /**
     * Holds the sheet so it can change the sheet's private selectedReasons set.
     */
    private class ReasonClickListener(
        private val sheet: DislikeFeedbackBottomSheet,
        private val reason: String,
        private val reasonView: TextView,
        private val submitButton: TextView
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            // Toggles the reason: a selected one is removed and unstyled, an unselected one is
            // added and highlighted.
            val wasSelected = sheet.selectedReasons.contains(reason)
            if (wasSelected) sheet.selectedReasons.remove(reason) else sheet.selectedReasons.add(reason)
            with(sheet) { reasonView.styleReasonView(!wasSelected) }
            submitButton.isEnabled = sheet.selectedReasons.isNotEmpty()
        }
    }

    // Wraps the reason chips into rows that fit the container width, once its width is known.
    private fun populateReasons(container: LinearLayout, btnSubmit: TextView) {
        container.removeAllViews()
        // Width is zero before layout; doOnLayout runs at once if the container is already laid
        // out, otherwise after its next layout.
        container.doOnLayout {
            val context = requireContext()
            // Usable width excludes the container's horizontal padding.
            val maxRowWidth = container.width - container.paddingLeft - container.paddingRight

            var currentRow: LinearLayout? = null
            var currentRowWidth = 0

            for (reason in reasons) {
                val tv = TextView(context).apply {
                    text = reason
                    textSize = 14f
                    setSingleLine(true)
                    setPadding(dp(12), dp(8), dp(12), dp(8))
                    setBackgroundResource(R.drawable.bg_feedback_reason_btn)
                    styleReasonView(false)
                    setOnClickListener(ReasonClickListener(this@DislikeFeedbackBottomSheet, reason, this, btnSubmit))
                }

                // An UNSPECIFIED measure gives the chip's natural single-line width; itemWidth
                // then adds its 8 dp end margin.
                tv.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                val itemWidth = tv.measuredWidth + dp(8)

                // Example: with maxRowWidth 900 and chips of 400, 300 and 350, the first two share
                // a row (700) and the third (1050 > 900) starts a new one. A chip wider than the
                // row still gets a row to itself.
                if (currentRow == null || currentRowWidth + itemWidth > maxRowWidth) {
                    currentRow = LinearLayout(context).apply {
                        orientation = LinearLayout.HORIZONTAL
                        layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        ).apply { bottomMargin = dp(8) }
                    }
                    container.addView(currentRow)
                    // Counting restarts for the new row.
                    currentRowWidth = 0
                }

                currentRow.addView(
                    tv,
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        marginEnd = dp(8)
                    }
                )

                currentRowWidth += itemWidth
            }
        }
    }

    /**
     * Replaces any earlier listener; only one is kept.
     */
    fun setOnSubmitListener(listener: (List<String>, String?, Boolean) -> Unit) {
        onSubmitListener = listener
    }
}
