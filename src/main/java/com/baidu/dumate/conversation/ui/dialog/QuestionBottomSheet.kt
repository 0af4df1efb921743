/*
 * Shows a bottom sheet that walks the user through a list of questions one page at a time and
 * reports the answers to a result callback keyed by the request id. Saved drafts for each page
 * live in answers and customTexts, both indexed by question position. selectedOptions, customText
 * and customSelected hold only the page on screen, and goToPage and advanceOrSubmit save and
 * restore them when the page changes. render rebuilds the page from that state after each change.
 * A single-choice pick commits itself through a delayed Runnable, and most entry points remove
 * that task first; setSubmitting locks the sheet until the caller clears it again.
 */
package com.baidu.dumate.conversation.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Typeface
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible

import com.baidu.dumate.R
import com.baidu.dumate.conversation.model.domain.Part
import com.baidu.dumate.databinding.DialogQuestionBinding
import com.baidu.dumate.databinding.DialogQuestionCustomBinding
import com.baidu.dumate.databinding.ItemQuestionOptionBinding

/** 提问底部面板，支持多选、自定义回答和分页草稿。 */
class QuestionBottomSheet : BaseFloatingChatBottomSheet() {
    /**
     * Set only by create and passed back as the first argument of the result callback.
     */
    private var requestId = ""
    private var title = ""
    /**
     * Order fixes the page indices; onCreateContentView sizes the draft lists from this list, so
     * it must be set through create before the view is built.
     */
    private var questions: List<Part.Question> = emptyList()
    /**
     * One entry per question holding option labels plus any trimmed custom text; an empty entry
     * means skipped or not yet answered.
     */
    private var answers: MutableList<List<String>> = mutableListOf()
    private var currentIndex = 0
    /**
     * An insertion-ordered set, so reported labels follow click order and a repeated label appears
     * once.
     */
    private val selectedOptions = linkedSetOf<String>()
    /**
     * Working text for the current page; customSelected decides whether it counts toward the
     * answer.
     */
    private var customText = ""
    private var customSelected = false
    /**
     * submitting blocks navigation and advancing; submitted stops cancelAndSubmit from reporting
     * after a submit or reporting twice.
     */
    private var submitting = false
    private var submitted = false
    /**
     * Posted after a single-choice pick; unless removed first, it commits the page and moves on.
     */
    private val autoAdvanceTask = Runnable { commitCurrentAnswer() }
    private var resultCallback: ((String, List<List<String>>) -> Unit)? = null
    var dismissCallback: (() -> Unit)? = null
    /**
     * Raw custom text per page, parallel to answers; writes are guarded by a size check against
     * questions.
     */
    private var customTexts = mutableListOf<String>()
    /**
     * Tracked so a second open replaces the first and dismissing the sheet also closes it.
     */
    private var customDialog: Dialog? = null

    private lateinit var headerTitle: TextView
    private lateinit var closeButton: ImageView
    private lateinit var progressCurrent: TextView
    private lateinit var progressContainer: View
    private lateinit var previousButton: ImageView
    private lateinit var nextPageButton: ImageView
    private lateinit var optionContainer: LinearLayout
    private lateinit var customCard: LinearLayout
    private lateinit var customCheckbox: ImageView
    private lateinit var customLabel: TextView
    private lateinit var customEditIcon: ImageView
    private lateinit var buttonSpacer: View
    private lateinit var skipButton: TextView
    private lateinit var nextButton: TextView

    /**
     * When the draft lists do not match the question count, both are rebuilt empty, e.g. three
     * questions give three empty answer lists and three empty strings. Matching sizes keep
     * existing drafts when the view is rebuilt.
     */
    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup): View {
        val root = DialogQuestionBinding.inflate(inflater, container, false)
        if (answers.size != questions.size) {
            answers = MutableList(questions.size) { mutableListOf() }
            customTexts = MutableList(questions.size) { "" }
        }
        headerTitle = root.questionTitle
        closeButton = root.questionClose
        optionContainer = root.questionOptions
        customCard = root.questionCustom
        customCheckbox = root.questionCustomCheckbox
        customLabel = root.questionCustomLabel
        customEditIcon = root.questionCustomEditIcon
        progressContainer = root.questionProgress
        previousButton = root.questionPrevious
        progressCurrent = root.questionProgressCurrent
        nextPageButton = root.questionNextPage
        buttonSpacer = root.questionButtonSpacer
        skipButton = root.questionSkip
        nextButton = root.questionNext
        // Closing goes through cancelAndSubmit, so it reports an all-empty result before
        // dismissing.
        closeButton.setOnClickListener { cancelAndSubmit() }
        // goToPage ignores indices outside the list, so these do nothing on the first or last
        // page.
        previousButton.setOnClickListener { goToPage(currentIndex - 1) }
        nextPageButton.setOnClickListener { goToPage(currentIndex + 1) }
        customCard.setOnClickListener { openCustomDialog() }
        skipButton.setOnClickListener { skipQuestion() }
        nextButton.setOnClickListener { commitCurrentAnswer() }
        render()
        return root.root
    }

    /**
     * Back press or outside tap reports the cancel result; cancelAndSubmit returns early if a
     * result was already sent.
     */
    override fun onCancel(dialog: DialogInterface) {
        cancelAndSubmit(); super.onCancel(dialog)
    }

    /**
     * Removing the pending task keeps a commit from running after the sheet is gone;
     * dismissCallback runs after the base dismiss.
     */
    override fun onDismiss(dialog: DialogInterface) {
        view?.removeCallbacks(autoAdvanceTask)
        customDialog?.dismiss()
        super.onDismiss(dialog)
        dismissCallback?.invoke()
    }

    /**
     * The listener gets the request id and one list per question, in question order.
     */
    fun setOnResultListener(listener: ((String, List<List<String>>) -> Unit)?) {
        resultCallback = listener
    }

    private fun goToPage(nextIndex: Int) {
        // Does nothing while submitting, for an out-of-range index, or for the page already shown.
        if (submitting || nextIndex !in questions.indices || nextIndex == currentIndex) return
        view?.removeCallbacks(autoAdvanceTask)
        // 先保存当前页草稿，再切题。
        val collected = selectedOptions.toMutableList()
        // Custom text counts only when selected and non-blank, and it is stored trimmed.
        if (customSelected && customText.isNotBlank()) collected += customText.trim()
        answers[currentIndex] = collected
        if (customTexts.size == questions.size) customTexts[currentIndex] = customText
        currentIndex = nextIndex
        selectedOptions.clear()
        // Only labels that match an option come back into the set, so saved custom text is left
        // out. For example, saved ["A", "note"] with options A and B restores just {A}.
        selectedOptions.addAll(
            answers[currentIndex].filter { answer ->
                questions[currentIndex].options.any { it.label == answer }
            })
        customText = customTexts.getOrNull(currentIndex).orEmpty()
        // Custom text is marked selected again only if its trimmed form is still in the saved
        // answer.
        customSelected = customText.isNotBlank() && customText.trim() in answers[currentIndex]
        render()
    }

    /**
     * Multi-choice toggles the label and waits for Next. Single choice clears the custom answer,
     * toggles the option, and schedules an auto-commit when an option is newly picked.
     */
    private fun selectOption(question: Part.Question, label: String) {
        view?.removeCallbacks(autoAdvanceTask)
        hideKeyboard()
        if (question.multiple) {
            if (label in selectedOptions) selectedOptions.remove(label) else selectedOptions.add(
                label
            )
            render()
            return
        }
        // In single choice, an option and a custom answer exclude each other, so picking an option
        // drops this page's custom draft.
        customSelected = false
        customText = ""
        if (customTexts.size == questions.size) customTexts[currentIndex] = ""
        // Tapping the chosen option again deselects it, and nothing is scheduled.
        if (label in selectedOptions) {
            selectedOptions.clear()
            render()
            return
        }
        selectedOptions.clear()
        selectedOptions.add(label)
        render()
        // After 350 ms commitCurrentAnswer runs; another tap in that time removes the pending task
        // first.
        view?.postDelayed(autoAdvanceTask, 350L)
    }

    private fun hideKeyboard() {
        // Prefers the custom input's window and falls back to the sheet's view; it returns
        // silently if neither has a token.
        val windowToken =
            (if (::customEdit.isInitialized) customEdit.windowToken else null)
                ?: view?.windowToken ?: return
        val imm =
            context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager

        imm?.hideSoftInputFromWindow(windowToken, 0)
        if (::customEdit.isInitialized) customEdit.clearFocus()
    }

    /**
     * The enabled state follows the same test commitCurrentAnswer uses, so an enabled Next never
     * hits its empty-answer return.
     */
    private fun updateNextButton() {
        val question = questions.getOrNull(currentIndex) ?: return
        // && binds tighter than ||, so this reads as (custom allowed, selected and text non-blank)
        // or any option selected.
        val ready = question.custom && customSelected && customText.trim().isNotEmpty() || selectedOptions.isNotEmpty()
        nextButton.isEnabled = ready
        nextButton.alpha = if (ready) 1f else 0.5f
    }

    private fun render() {
        // With no question at the current index, such as an empty list, the sheet dismisses
        // itself.
        val question = questions.getOrNull(currentIndex) ?: return dismiss()
        // Fallback order is question text, then header, then the sheet title, then a string
        // resource.
        headerTitle.text = question.question.ifEmpty {
            question.header.ifEmpty { title.ifEmpty { getString(R.string.conversation_question_fallback_title) } }
        }
        progressContainer.isVisible = true
        val pageText = "${currentIndex + 1}"
        // On page 2 of 5 this gives "2/5", with "2" bold in the primary colour and "/5" in the
        // tertiary colour.
        progressCurrent.text = SpannableString("$pageText/${questions.size}").apply {
            val primary = ContextCompat.getColor(requireContext(), R.color.question_text_primary)
            val tertiary = ContextCompat.getColor(requireContext(), R.color.question_text_tertiary)

            setSpan(
                ForegroundColorSpan(primary), 0, pageText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            setSpan(
                StyleSpan(Typeface.BOLD), 0, pageText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            setSpan(
                ForegroundColorSpan(tertiary),
                pageText.length,
                length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        previousButton.isEnabled = currentIndex > 0
        nextPageButton.isEnabled = currentIndex < questions.lastIndex
        previousButton.setImageResource(if (previousButton.isEnabled) R.drawable.ic_question_previous_enabled else R.drawable.ic_question_previous_disabled)
        nextPageButton.setImageResource(if (nextPageButton.isEnabled) R.drawable.ic_question_next_enabled else R.drawable.ic_question_next_disabled)
        // Rows are removed and inflated again on every render, so each click listener holds the
        // current question.
        optionContainer.removeAllViews()
        val density = resources.displayMetrics.density
        // Converts dp to pixels and truncates, e.g. 8 dp at density 2.75 gives 22 px.
        fun scaleDp(n: Int): Int = (n * density).toInt()
        question.options.forEachIndexed { index, option ->
            val label =
                if (option.description.isBlank()) option.label else "${option.label} (${option.description})"
            val selected = option.label in selectedOptions
            val item = ItemQuestionOptionBinding.inflate(layoutInflater, optionContainer, false)
            item.root.apply {
                setPadding(
                    if (question.multiple) scaleDp(16) else scaleDp(12),
                    scaleDp(10),
                    scaleDp(12),
                    scaleDp(10),
                )
                setBackgroundResource(if (selected) R.drawable.bg_question_selected else R.drawable.bg_question_option)
                setOnClickListener { selectOption(question, option.label) }
            }
            item.optionCheckbox.isVisible = question.multiple
            item.optionCheckbox.setImageResource(if (selected) R.drawable.ic_question_checkbox_selected else R.drawable.ic_question_checkbox_unselected)
            item.optionCheckbox.contentDescription = getString(
                if (selected) R.string.conversation_question_selected else R.string.conversation_question_unselected
            )
            item.optionLabel.text = label
            // The style argument 1 is Typeface.BOLD and 0 is Typeface.NORMAL.
            item.optionLabel.setTypeface(item.optionLabel.typeface, if (selected) 1 else 0)
            optionContainer.addView(
                item.root, LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    if (index > 0) topMargin = scaleDp(8)
                }
            )
        }
        if (question.custom) {
            customCard.isVisible = true
            customCard.setPadding(
                if (question.multiple) scaleDp(16) else scaleDp(12), 0, scaleDp(12), 0
            )
            customCard.setBackgroundResource(if (customSelected) R.drawable.bg_question_selected else R.drawable.bg_question_option)
            customCheckbox.isVisible = question.multiple
            customCheckbox.setImageResource(if (customSelected) R.drawable.ic_question_checkbox_selected else R.drawable.ic_question_checkbox_unselected)
            customCheckbox.contentDescription = getString(
                if (customSelected) R.string.conversation_question_selected else R.string.conversation_question_unselected
            )
            // Saved text shows only when selected and non-blank; it then fills the remaining width
            // through weight 1 and the edit icon is hidden. Otherwise the placeholder shows at
            // wrap width.
            val showCustomText = customSelected && customText.isNotBlank()
            customLabel.text =
                if (showCustomText) customText else getString(R.string.conversation_question_custom)
            customLabel.layoutParams =
                (customLabel.layoutParams as LinearLayout.LayoutParams).apply {
                    width = if (showCustomText) 0 else LinearLayout.LayoutParams.WRAP_CONTENT
                    weight = if (showCustomText) 1f else 0f
                }
            customEditIcon.isVisible = !showCustomText
            customLabel.setTypeface(Typeface.DEFAULT, 0)
        } else {
            customCard.isVisible = false
            customCheckbox.isVisible = false
        }
        // On the last page this only changes the button text; advanceOrSubmit decides when to
        // submit.
        val shouldAutoSubmit = currentIndex == questions.size - 1

        nextButton.setText(
            if (shouldAutoSubmit) R.string.conversation_question_submit else R.string.conversation_question_next
        )
        // Next appears only for multi-choice; single choice relies on the auto-commit, with a
        // spacer beside Skip.
        nextButton.isVisible = question.multiple
        buttonSpacer.isVisible = !question.multiple
        skipButton.layoutParams = (skipButton.layoutParams as LinearLayout.LayoutParams).apply {
            width = if (question.multiple) 0 else scaleDp(110)
            weight = if (question.multiple) 1f else 0f
        }
        skipButton.isVisible = true
        updateNextButton()
    }

    /**
     * Builds the answer from the selected labels, then the trimmed custom text. For example,
     * clicks B then A plus custom " hi " give ["B", "A", "hi"]. An empty answer returns without
     * advancing.
     */
    private fun commitCurrentAnswer() {
        val question = questions.getOrNull(currentIndex) ?: return
        val answer = buildList {
            addAll(selectedOptions)
            if (question.custom && customSelected && customText.trim().isNotEmpty()) add(customText.trim())
        }
        if (answer.isEmpty()) return
        answers[currentIndex] = answer
        if (customTexts.size == questions.size) customTexts[currentIndex] = customText
        advanceOrSubmit()
    }

    /**
     * Called with true by advanceOrSubmit and cancelAndSubmit; a caller passing false unlocks the
     * sheet. Before the views exist, only the flag and cancelability change.
     */
    fun setSubmitting(submitting: Boolean) {
        this.submitting = submitting
        isCancelable = !submitting
        if (::closeButton.isInitialized) {
            closeButton.isEnabled = !submitting
            closeButton.alpha = if (submitting) 0.5f else 1f
        }
        if (!::nextButton.isInitialized) return
        view?.removeCallbacks(autoAdvanceTask)
        if (submitting) {
            nextButton.isEnabled = false
            nextButton.alpha = 0.5f
            skipButton.isEnabled = false
            skipButton.alpha = 0.5f
            nextButton.setText(R.string.conversation_question_submitting)
            return
        }
        // Clearing submitted lets the last page be submitted or cancelled again after the caller
        // unlocks.
        submitted = false
        skipButton.isEnabled = true
        skipButton.alpha = 1f
        render()
    }

    /**
     * Any open dialog is closed first. The input starts from the saved customTexts entry rather
     * than customText, and Confirm is enabled only for non-blank text.
     */
    private fun showCustomDialog(question: Part.Question) {
        customDialog?.dismiss()

        val cBinding = DialogQuestionCustomBinding.inflate(layoutInflater)

        Dialog(requireContext()).apply {
            cBinding.questionCustomInput.apply {
                hint = question.question.ifEmpty { title }
                setText(customTexts.getOrNull(currentIndex) ?: "")
                setSelection(text.length)
                customEdit = this
            }
            cBinding.tvConfirm.apply {
                isEnabled = cBinding.questionCustomInput.text.isNullOrBlank().not()
                alpha = if (isEnabled) 1f else 0.4f
            }
            cBinding.ivDismiss.setOnClickListener { dismiss() }

            customEdit.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?, start: Int, count: Int, after: Int
                ) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    val enabled = s.isNullOrBlank().not()
                    cBinding.tvConfirm.isEnabled = enabled
                    cBinding.tvConfirm.alpha = if (enabled) 1.0f else 0.4f
                }

                override fun afterTextChanged(s: Editable?) {
                    // Each edit goes straight into customText, so unconfirmed typing stays in the
                    // page state after the dialog closes, and goToPage saves it.
                    customText = s?.toString().orEmpty()
                }

            })

            cBinding.tvConfirm.setOnClickListener {
                val value = customEdit.text?.toString()?.trim().orEmpty()
                if (value.isEmpty()) return@setOnClickListener
                // Confirm stores the trimmed text. In single choice it clears the options so the
                // custom text is the only answer, and the page's answer is updated at once.
                customTexts[currentIndex] = value
                customText = value
                if (!question.multiple) selectedOptions.clear()
                answers[currentIndex] =
                    selectedOptions.toMutableList().apply { add(value) }
                customSelected = true
                dismiss()
                // Multi-choice re-renders and waits for Next; single choice advances or submits at
                // once.
                if (question.multiple) render() else advanceOrSubmit()
            }

            setOnDismissListener {
                customEdit.clearFocus()
                customDialog = null
            }

            setContentView(cBinding.root)

            window?.apply {
                setBackgroundDrawableResource(android.R.color.transparent)
                setGravity(Gravity.BOTTOM)
                decorView.setPadding(0, 0, 0, 0)
                // Keeps the keyboard shown and resizes the window so the input stays above it.
                setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE or
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                )
            }

            customDialog = this
            show()
            // Full width and content height, set once the dialog is showing.
            window?.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
            )
            customEdit.requestFocus()
        }

    }

    /**
     * Records an empty answer and advances, so skipping the last page submits. The page's custom
     * draft in customTexts is kept.
     */
    private fun skipQuestion() {
        view?.removeCallbacks(autoAdvanceTask)
        answers[currentIndex] = mutableListOf()
        advanceOrSubmit()
    }

    private fun openCustomDialog() {
        val question = questions.getOrNull(currentIndex) ?: return
        view?.removeCallbacks(autoAdvanceTask)
        showCustomDialog(question)
    }

    /**
     * On the last page it marks the result sent, locks the sheet and reports. Otherwise it moves
     * forward and restores the next page the same way goToPage does.
     */
    private fun advanceOrSubmit() {
        if (submitting) return
        if (currentIndex == questions.size - 1) {
            submitted = true
            setSubmitting(true)
            // toList hands the listener new lists, so later edits to answers do not change what
            // was sent.
            resultCallback?.invoke(requestId, answers.map { it.toList() })
            return
        }
        currentIndex += 1
        selectedOptions.clear()
        // 恢复该题已保存且仍属于选项列表的答案。
        selectedOptions.addAll(
            answers[currentIndex].filter { answer ->
                questions[currentIndex].options.any { it.label == answer }
            })
        customText = customTexts.getOrNull(currentIndex).orEmpty()
        customSelected = customText.isNotBlank() && customText.trim() in answers[currentIndex]
        render()
    }

    /**
     * Reports one empty list per question whatever was drafted. dismissAllowingStateLoss lets the
     * close go ahead even after the state has been saved.
     */
    private fun cancelAndSubmit() {
        if (submitted || submitting) return
        submitted = true
        // For example, three questions give [[], [], []].
        val cancelledAnswers = List(questions.size) { emptyList<String>() }
        setSubmitting(true)
        resultCallback?.invoke(requestId, cancelledAnswers)
        dismissAllowingStateLoss()
    }

    /**
     * Assigned when the custom dialog first opens; the isInitialized checks cover the time before
     * that.
     */
    private lateinit var customEdit: EditText

    companion object {
        /**
         * Sets the request id, title and questions as plain fields on a new instance; the draft
         * lists are sized later, in onCreateContentView.
         */
        fun create(
            requestID: String,
            title: String,
            questions: List<Part.Question>,
        ): QuestionBottomSheet {
            return QuestionBottomSheet().apply {
                this.requestId = requestID
                this.title = title
                this.questions = questions
            }
        }
    }
}
