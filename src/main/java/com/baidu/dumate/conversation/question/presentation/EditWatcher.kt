/*
 * Keeps the custom-answer confirm button in step with the text field and copies each edit into the
 * sheet's customText.
 */
package com.baidu.dumate.conversation.question.presentation

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView

class EditWatcher(
    private val confirmButton: TextView,
    private val sheet: QuestionBottomSheet
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Null or whitespace-only text disables the button and dims it.
        val enabled = !s.isNullOrBlank()
        confirmButton.isEnabled = enabled
        confirmButton.alpha = if (enabled) 1f else 0.4f
    }

    override fun afterTextChanged(s: Editable?) {
        sheet.customText = s?.toString().orEmpty()
    }

}
