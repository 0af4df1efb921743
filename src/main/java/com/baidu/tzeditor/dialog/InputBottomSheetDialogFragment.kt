/*
 * Shows a bottom sheet for entering one line of text. onViewCreated looks up the views, wires the
 * listeners, focuses the editor and preloads initialText. Every text change then refreshes the
 * counter, the clear button and the confirm icon. Confirming passes non-empty text to onConfirm,
 * and the confirm listener does not dismiss the sheet itself. Set initialText before the view is
 * created, because it is read only in onViewCreated.
 */
package com.baidu.tzeditor.dialog

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.runtime.internal.StabilityInferred
import com.baidu.dumate.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlin.math.min
import viewutils.ViewVisibilityUtils

@StabilityInferred(parameters = 0)
class InputBottomSheetDialogFragment : BottomSheetDialogFragment() {

    private var editText: EditText? = null
    private var countView: TextView? = null
    private var clearButton: ImageView? = null
    private var confirmButton: ImageView? = null
    private var closeButton: ImageView? = null

    var initialText: String? = null
    var onConfirm: ((String) -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // This must come before super.onCreateDialog, because that call builds the dialog with the
        // theme set here.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogFragment)
        return super.onCreateDialog(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_mine_tab_draft_rename_input, container, false)
    }

    /**
     * While there is text, the clear button and counter are shown and the enabled confirm icon is
     * used. With no text they are gone and the icon switches to its disabled variant.
     */
    private fun updateActionState(hasContent: Boolean) {
        if (hasContent) {
            clearButton?.visibility = View.VISIBLE
            countView?.visibility = View.VISIBLE
            confirmButton?.setImageResource(R.mipmap.icon_editor_complete)
        } else {
            clearButton?.visibility = View.GONE
            countView?.visibility = View.GONE
            confirmButton?.setImageResource(R.mipmap.icon_editor_complete_disabled)
        }
    }

    private fun setupListeners() {
        editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable) {
                // The counter compares the length against a fixed 20, so 7 characters shows
                // "7/20". This watcher does not truncate longer input.
                countView?.text = "${s.length}/20"
                updateActionState(s.isNotEmpty())
                // Disabling confirm on empty text backs up the empty check in the click listener.
                confirmButton?.isEnabled = s.isNotEmpty()
            }
        })

        // Close only hides the keyboard and does not dismiss the sheet.
        closeButton?.setOnClickListener { editText?.run { ViewVisibilityUtils.hideKeyboard(this) } }

        confirmButton?.setOnClickListener {
            val inputText = editText?.text.toString()
            // Empty input is ignored, so onConfirm never receives an empty string.
            if (inputText.isEmpty()) return@setOnClickListener
            onConfirm?.invoke(inputText)
        }

        // Clearing fires afterTextChanged, which hides the clear button and counter again.
        clearButton?.setOnClickListener { editText?.setText(null) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        editText = view.findViewById(R.id.draft_rename_editor)
        countView = view.findViewById(R.id.draft_rename_input_count)
        clearButton = view.findViewById(R.id.draft_rename_clear_input)
        confirmButton = view.findViewById(R.id.draft_rename_confirm)
        closeButton = view.findViewById(R.id.draft_rename_close)
        // Listeners are attached before initialText is set below, so preloading the text also
        // updates the counter and buttons.
        setupListeners()

        activity?.apply {
            // If the host activity is going away, the sheet dismisses and returns early, skipping
            // focus and the initial text.
            if (isFinishing || isDestroyed) {
                dismiss()
                return
            }

            editText?.let {
                it.requestFocus()
            }
        }

        if (!initialText.isNullOrEmpty()) {
            editText?.setText(initialText)
            // This puts the cursor at the end of the initial text, capped at 20. For example, a
            // 12-character name puts it at 12.
            editText?.setSelection(min(20, initialText?.length ?: 0))
        }
    }

    companion object
}
