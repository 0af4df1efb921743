/*
 * Walks the user through a list of questions one page at a time in a bottom sheet, with single- or
 * multi-choice options and an optional free-text answer typed in a separate dialog. Each page's
 * answer lives in selections, while selectedOptions, customText and customSelected hold the page
 * on screen and are rebuilt from selections on every page change. While a QuestionTiming is set,
 * answer changes go to answersListener and restart a timeout that fires timeoutListener after the
 * deadline plus a grace period. Finishing the last page submits all answers through
 * submitListener, and closing submits empty ones.
 */
package com.baidu.dumate.conversation.question.presentation

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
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

import answers.BorderSpan

import com.baidu.dumate.R
import com.baidu.dumate.conversation.model.domain.Part
import com.baidu.dumate.conversation.question.domain.QuestionTiming
import com.baidu.dumate.conversation.ui.dialog.BaseFloatingChatBottomSheet
import com.baidu.dumate.databinding.DialogQuestionBinding
import com.baidu.dumate.databinding.DialogQuestionCustomBinding
import com.baidu.dumate.databinding.ItemQuestionOptionBinding

class QuestionBottomSheet : BaseFloatingChatBottomSheet() {

    /**
     * reportsActivity decides whether showQuestion calls notifyAnswers after changing page, so a
     * page reached by following the server's index is not reported back.
     */
    private enum class Trigger(val reportsActivity: Boolean) {
        USER_NEXT(true),
        USER_PREV(true),
        USER_SKIP(true),
        AUTO_SINGLE(true),
        SERVER_FOLLOW(false),
        RESET(false)
    }

    // ----------------- Views ----------------- //
    private lateinit var headerTitle: TextView
    private lateinit var closeButton: ImageView

    private lateinit var progressContainer: View
    private lateinit var previousButton: ImageView
    private lateinit var progressCurrent: TextView
    private lateinit var nextPageButton: ImageView

    private lateinit var optionContainer: LinearLayout

    private lateinit var customCard: LinearLayout
    private lateinit var customCheckbox: ImageView
    private lateinit var customLabel: TextView
    private lateinit var customEditIcon: ImageView

    private lateinit var buttonSpacer: View
    private lateinit var skipButton: TextView
    private lateinit var nextButton: TextView

    private lateinit var customEdit: EditText

    // ----------------- State ----------------- //
    private var customDialog: Dialog? = null
    /**
     * Receives the request id, a copy of every page's answer and the current page index each time
     * answers are reported.
     */
    var answersListener: ((String, List<List<String>>, Int) -> Unit)? = null
    var dismissListener: (() -> Unit)? = null
    /**
     * Receives the request id and one answer list per question: either the collected answers, or
     * all empty lists when the sheet is closed or cancelled.
     */
    var submitListener: ((String, List<List<String>>) -> Unit)? = null
    var timeoutListener: (() -> Unit)? = null

    /**
     * submitRequested marks that answers were handed to submitListener. submitting mirrors
     * setSubmitting and blocks navigation, advancing and a second empty submit.
     */
    private var submitRequested = false
    private var submitting = false

    private var requestId: String = ""
    private var title: String = ""

    private var questions: List<Part.QuestionItem> = emptyList()
    private var currentIndex: Int = 0
    /**
     * Holds one stored answer per question, indexed like questions. It is sized in
     * createContentView and then replaced entry by entry.
     */
    private var selections = mutableListOf<List<String>>()
    /**
     * Holds the labels selected on the page on screen. The linked set keeps click order and drops
     * duplicates, so options that share a label select together.
     */
    private val selectedOptions = linkedSetOf<String>()
    /**
     * Internal so that EditWatcher can write each edit into it. It counts as an answer only while
     * customSelected is true.
     */
    internal var customText: String = ""
    private var customSelected: Boolean = false

    /**
     * Stays null until applyTiming accepts a timing for this request. While it is null, answers
     * are not reported and no timeout is scheduled.
     */
    private var timing: QuestionTiming? = null
    /**
     * Set by saveCurrentAnswer and cleared on each page change. It is passed to mergeDraftAnswers
     * together with the current index.
     */
    private var answerChanged = false

    /**
     * Posted 350 ms after a single-choice pick. Toggles, skips, opening the custom input, page
     * changes, setSubmitting and dismissal each remove it first.
     */
    private val autoAdvanceRunnable = Runnable {
        commitAndAdvance()
    }
    private val timeoutRunnable = Runnable {
        timeoutListener?.invoke()
    }

    /**
     * Submits one empty list per question and closes the sheet. It is ignored once a submit was
     * requested or is in progress, so a close after a submit sends nothing more.
     */
    fun dismissWithEmptyAnswers() {
        if (submitRequested || submitting) return

        submitRequested = true
        val emptyAnswers = MutableList(questions.size) {
            emptyList<String>()
        }
        setSubmitting(true)
        submitListener?.invoke(requestId, emptyAnswers)
        dismissAllowingStateLoss()
    }

    /**
     * A back press or outside touch submits empty answers before the normal cancel.
     * setSubmitting(true) turns cancelling off while a submit is in progress.
     */
    override fun onCancel(dialog: DialogInterface) {
        dismissWithEmptyAnswers()
        super.onCancel(dialog)
    }

    /**
     * Removes pending auto-advance and timeout callbacks so they cannot run against a dismissed
     * sheet. dismissListener runs after the base dismissal.
     */
    override fun onDismiss(dialog: DialogInterface) {
        view?.removeCallbacks(autoAdvanceRunnable)
        view?.removeCallbacks(timeoutRunnable)
        customDialog?.dismiss()
        super.onDismiss(dialog)
        dismissListener?.invoke()
    }

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup
    ): View {
        val binding = DialogQuestionBinding.inflate(inflater, container, false)

        // newInstance leaves selections empty, so the first inflation creates one empty answer per
        // question. A later inflation with a matching size keeps the existing answers.
        if (selections.size != questions.size) {
            selections = MutableList(questions.size) {
                mutableListOf()
            }
        }

        headerTitle = binding.questionTitle
        closeButton = binding.questionClose

        optionContainer = binding.questionOptions

        customCard = binding.questionCustom
        customCheckbox = binding.questionCustomCheckbox
        customLabel = binding.questionCustomLabel
        customEditIcon = binding.questionCustomEditIcon

        progressContainer = binding.questionProgress
        previousButton = binding.questionPrevious
        progressCurrent = binding.questionProgressCurrent
        nextPageButton = binding.questionNextPage

        buttonSpacer = binding.questionButtonSpacer
        skipButton = binding.questionSkip
        nextButton = binding.questionNext

        closeButton.setOnClickListener {
            dismissWithEmptyAnswers()
        }
        previousButton.setOnClickListener {
            goToQuestion(currentIndex - 1)
        }
        nextPageButton.setOnClickListener {
            goToQuestion(currentIndex + 1)
        }
        customCard.setOnClickListener {
            openCustomInput()
        }
        skipButton.setOnClickListener {
            skipQuestion()
        }
        nextButton.setOnClickListener {
            commitAndAdvance()
        }

        renderQuestion()

        // Posted so that it runs once the root is attached, when isAdded holds and scheduleTimeout
        // has a view to post on. A timing stored before the view existed is applied here.
        binding.root.post {
            timing?.let {
                applyTiming(it)
            }
        }

        return binding.root
    }

    private fun renderQuestion() {
        // An index outside questions, including any index when the list is empty, closes the sheet
        // instead of rendering.
        val item = questions.getOrNull(currentIndex) ?: run {
            dismiss()
            return
        }

        // The title falls back from the question text to its header, then to the sheet title, then
        // to a string resource, skipping empty values at each step.
        headerTitle.text = item.question.ifEmpty {
            item.header.ifEmpty {
                title.ifEmpty { getString(R.string.conversation_question_fallback_title) }
            }
        }

        progressContainer.visibility = View.VISIBLE

        val currentPageText = "${currentIndex + 1}"
        // For page index 1 of 5 the text is "2/5": range 0..1 gets the primary colour and bold,
        // and range 1..3 gets the tertiary colour. With "10/12", the first two characters are
        // highlighted.
        val progressText = SpannableString("$currentPageText/${questions.size}")
        val activeProgressColor =
            ContextCompat.getColor(
                requireContext(),
                R.color.question_text_primary
            )
        val inactiveProgressColor =
            ContextCompat.getColor(
                requireContext(),
                R.color.question_text_tertiary
            )
        progressText.setSpan(
            ForegroundColorSpan(activeProgressColor),
            0,
            currentPageText.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        progressText.setSpan(
            StyleSpan(Typeface.BOLD),
            0,
            currentPageText.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        progressText.setSpan(
            ForegroundColorSpan(inactiveProgressColor),
            currentPageText.length,
            progressText.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        progressCurrent.text = progressText

        // The arrows follow the index bounds: previous is disabled on the first page and next-page
        // on the last. Each icon is chosen from the enabled flag just set.
        previousButton.isEnabled = currentIndex > 0
        nextPageButton.isEnabled = currentIndex < questions.lastIndex
        previousButton.setImageResource(
            if (previousButton.isEnabled) {
                R.drawable.ic_question_previous_enabled
            } else {
                R.drawable.ic_question_previous_disabled
            }
        )
        nextPageButton.setImageResource(
            if (nextPageButton.isEnabled) {
                R.drawable.ic_question_next_enabled
            } else {
                R.drawable.ic_question_next_disabled
            }
        )

        // Option rows are rebuilt from scratch on every render, which is how selection changes
        // appear on screen.
        optionContainer.removeAllViews()
        val density = resources.displayMetrics.density
        // Converts dp to pixels, truncating the result. At density 2.75, 16.toDp() gives 44.
        fun Int.toDp() = (this * density).toInt()

        item.options.forEachIndexed { index, option ->
            val optionLabel = option.label
            val description = option.description
            // A non-blank description is shown as "Label (description)", but selection is stored
            // and compared by the bare label.
            val labelText = if (description.isNotBlank()) {
                "$optionLabel ($description)"
            } else {
                optionLabel
            }
            val isSelected = selectedOptions.contains(optionLabel)
            val optionBinding =
                ItemQuestionOptionBinding.inflate(
                    layoutInflater,
                    optionContainer,
                    false
                )
            val optionView = optionBinding.root
            // Multi-choice rows, which show a checkbox, get 16 dp of start padding. Single-choice
            // rows get 12 dp.
            optionView.setPadding(
                if (item.isMultiple) 16.toDp() else 12.toDp(),
                10.toDp(),
                12.toDp(),
                10.toDp()
            )
            optionView.setBackgroundResource(
                if (isSelected) {
                    R.drawable.bg_question_selected
                } else {
                    R.drawable.bg_question_option
                }
            )
            optionView.setOnClickListener {
                toggleOption(item, optionLabel)
            }

            val checkbox = optionBinding.checkbox
            checkbox.visibility = if (item.isMultiple) View.VISIBLE else View.GONE
            checkbox.setImageResource(
                if (isSelected) {
                    R.drawable.ic_question_checkbox_selected
                } else {
                    R.drawable.ic_question_checkbox_unselected
                }
            )
            checkbox.contentDescription = getString(
                if (isSelected) {
                    R.string.conversation_question_selected
                } else {
                    R.string.conversation_question_unselected
                }
            )

            val optionText = optionBinding.text
            optionText.text = labelText
            optionText.setTypeface(
                optionText.typeface,
                if (isSelected) Typeface.BOLD else Typeface.NORMAL
            )
            optionContainer.addView(
                optionView,
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).also {
                    // Every row after the first gets an 8 dp gap above it.
                    if (index > 0) {
                        it.topMargin = 8.toDp()
                    }
                }
            )
        }

        if (item.isCustom) {
            customCard.visibility = View.VISIBLE
            customCard.setPadding(
                if (item.isMultiple) 16.toDp() else 12.toDp(),
                0,
                12.toDp(),
                0
            )
            customCard.setBackgroundResource(
                if (customSelected) {
                    R.drawable.bg_question_selected
                } else {
                    R.drawable.bg_question_option
                }
            )
            customCheckbox.visibility = if (item.isMultiple) View.VISIBLE else View.GONE
            customCheckbox.setImageResource(
                if (customSelected) {
                    R.drawable.ic_question_checkbox_selected
                } else {
                    R.drawable.ic_question_checkbox_unselected
                }
            )
            customCheckbox.contentDescription = getString(
                if (customSelected) {
                    R.string.conversation_question_selected
                } else {
                    R.string.conversation_question_unselected
                }
            )
            // The label shows the entered text only when the custom answer is selected and not
            // blank. Otherwise it shows the prompt string next to the edit icon.
            val hasCustomText = customSelected && customText.isNotBlank()
            customLabel.text = if (hasCustomText) {
                customText
            } else {
                getString(R.string.conversation_question_custom)
            }
            // With text shown, the label takes the remaining width (width 0, weight 1). With the
            // prompt, it wraps its content.
            customLabel.layoutParams =
                (customLabel.layoutParams as LinearLayout.LayoutParams).also { params ->
                    params.width = if (hasCustomText) 0 else ViewGroup.LayoutParams.WRAP_CONTENT
                    params.weight = if (hasCustomText) 1f else 0f
                }
            customEditIcon.visibility = if (hasCustomText) View.GONE else View.VISIBLE
            customLabel.setTypeface(Typeface.DEFAULT, Typeface.NORMAL)
        } else {
            customCard.visibility = View.GONE
            customCheckbox.visibility = View.GONE
        }

        // On the last page the primary button reads submit instead of next.
        val isLast = currentIndex == questions.size - 1
        nextButton.setText(if (isLast) R.string.conversation_question_submit else R.string.conversation_question_next)
        // The next button appears only on multi-choice pages, and a spacer takes its place
        // otherwise. Single-choice pages advance through auto-advance or the custom confirm.
        nextButton.visibility = if (item.isMultiple) View.VISIBLE else View.GONE
        buttonSpacer.visibility = if (item.isMultiple) View.GONE else View.VISIBLE
        // Skip shares the row by weight beside next on multi-choice pages and is fixed at 110 dp
        // otherwise.
        skipButton.layoutParams =
            (skipButton.layoutParams as LinearLayout.LayoutParams).also { params ->
                params.width = if (item.isMultiple) 0 else 110.toDp()
                params.weight = if (item.isMultiple) 1f else 0f
            }
        skipButton.visibility = View.VISIBLE
        updateNextButton()
    }

    private fun toggleOption(question: Part.QuestionItem, label: String) {
        // A new click cancels any pending auto-advance and closes the keyboard before the
        // selection changes.
        view?.removeCallbacks(autoAdvanceRunnable)
        hideKeyboard()

        if (question.isMultiple) {
            if (selectedOptions.contains(label)) {
                selectedOptions.remove(label)
            } else {
                selectedOptions.add(label)
            }
            saveCurrentAnswer()
            renderQuestion()
        } else {
            // On a single-choice page, picking an option drops any custom answer. Clicking the
            // selected option again clears the page's answer, and picking a new one auto-advances
            // after 350 ms.
            customSelected = false
            customText = ""

            if (selectedOptions.contains(label)) {
                selectedOptions.clear()
                saveCurrentAnswer()
                renderQuestion()
            } else {
                selectedOptions.clear()
                selectedOptions.add(label)
                saveCurrentAnswer()
                renderQuestion()
                // commitAndAdvance runs after the delay unless another interaction removes the
                // callback first.
                view?.postDelayed(autoAdvanceRunnable, 350)
            }
        }
    }

    private fun skipQuestion() {
        view?.removeCallbacks(autoAdvanceRunnable)
        // The page's answer is replaced with an empty list before advancing. On the last page,
        // this empty answer is part of the submitted set.
        selections[currentIndex] = mutableListOf()
        advance(Trigger.USER_SKIP)
    }

    /**
     * Builds the stored answer from the selected labels plus the custom text, which is passed only
     * while customSelected is true. With notifyListeners false, reporting is left to the caller.
     */
    private fun saveCurrentAnswer(notifyListeners: Boolean = true) {
        val item = questions.getOrNull(currentIndex) ?: return
        selections[currentIndex] = BorderSpan.helper.buildAnswer(selectedOptions, if (customSelected) customText else "", item.isCustom)
        answerChanged = true
        if (notifyListeners) {
            notifyAnswers()
        }
    }

    /**
     * Does the reverse of saveCurrentAnswer: it rebuilds the page's working state from its stored
     * answer and treats any non-blank custom text as selected.
     */
    private fun restoreSelection() {
        val item = questions.getOrNull(currentIndex) ?: return
        val answers = selections[currentIndex]
        selectedOptions.clear()
        selectedOptions.addAll(BorderSpan.helper.extractSelectedOptions(answers, item.options))
        customText = BorderSpan.helper.extractCustomText(answers, item.options)
        customSelected = customText.isNotBlank()
    }

    private fun goToQuestion(index: Int) {
        // Ignored while submitting, for an index outside the list and for the current page. The
        // answer is saved without reporting because showQuestion reports it under the user
        // trigger.
        if (submitting || index !in questions.indices || index == currentIndex) return
        val trigger = if (index > currentIndex) Trigger.USER_NEXT else Trigger.USER_PREV
        saveCurrentAnswer(notifyListeners = false)
        showQuestion(index, trigger)
    }

    private fun openCustomInput() {
        val question = questions.getOrNull(currentIndex) ?: return
        view?.removeCallbacks(autoAdvanceRunnable)
        showCustomInput(question)
    }

    private fun commitAndAdvance() {
        val item = questions.getOrNull(currentIndex) ?: return
        // Uses the same build as saveCurrentAnswer. An empty answer stops here, so a page with
        // nothing selected cannot advance through this path.
        val answer = BorderSpan.helper.buildAnswer(selectedOptions, if (customSelected) customText else "", item.isCustom)
        if (answer.isEmpty()) return
        selections[currentIndex] = answer
        advance(Trigger.USER_NEXT)
    }

    private fun advance(trigger: Trigger) {
        if (submitting) return
        // On the last page, a copy of all answers is submitted and the page stays on screen with
        // its controls disabled until setSubmitting(false).
        if (currentIndex == questions.size - 1) {
            val answers = selections.map { it.toList() }
            submitRequested = true
            setSubmitting(true)
            submitListener?.invoke(requestId, answers)
            return
        }
        showQuestion(currentIndex + 1, trigger)
    }

    /**
     * May be called before the view exists, so each view is touched only after its isInitialized
     * check. setCancelable(false) blocks back presses and outside touches while submitting.
     */
    fun setSubmitting(isSubmitting: Boolean) {
        submitting = isSubmitting
        setCancelable(!isSubmitting)
        if (::closeButton.isInitialized) {
            closeButton.isEnabled = !isSubmitting
            closeButton.alpha = if (isSubmitting) 0.5f else 1f
        }
        if (!::nextButton.isInitialized) return

        view?.removeCallbacks(autoAdvanceRunnable)
        // While submitting, both buttons are disabled and dimmed, and next shows the submitting
        // text. On false, submitRequested resets and renderQuestion restores next's text and
        // enabled state through updateNextButton.
        if (isSubmitting) {
            nextButton.isEnabled = false
            nextButton.alpha = 0.5f
            skipButton.isEnabled = false
            skipButton.alpha = 0.5f
            nextButton.setText(R.string.conversation_question_submitting)
        } else {
            submitRequested = false
            skipButton.isEnabled = true
            skipButton.alpha = 1f
            renderQuestion()
        }
    }

    private fun updateNextButton() {
        // The enable rule below groups as (customSelected && non-blank text) || any selected
        // option, because && binds tighter than ||.
        val question = questions.getOrNull(currentIndex) ?: return
        // A custom question can proceed on confirmed custom text alone. Whitespace-only text does
        // not count.
        val enabled = if (question.isCustom) customSelected && customText.trim().isNotEmpty() || selectedOptions.isNotEmpty() else selectedOptions.isNotEmpty()
        nextButton.isEnabled = enabled
        nextButton.alpha = if (enabled) 1f else 0.5f
    }

    private fun showCustomInput(question: Part.QuestionItem) {
        // Only one input dialog exists at a time, so the previous one is dismissed first.
        customDialog?.dismiss()
        val binding = DialogQuestionCustomBinding.inflate(layoutInflater)

        val dialog = Dialog(requireContext()).apply {
            customEdit = binding.questionCustomInput
            customEdit.hint = question.question.ifEmpty { title }
            // Prefilled from the stored answer rather than from customText, with the cursor placed
            // at the end.
            customEdit.setText(BorderSpan.helper.extractCustomText(selections[currentIndex], question.options))
            customEdit.setSelection(customEdit.text.length)

            val confirm = binding.questionCustomConfirm
            val isTextEmpty = customEdit.text.isNullOrBlank()

            confirm.isEnabled = !isTextEmpty
            confirm.alpha = if (!isTextEmpty) 1f else 0.4f

            binding.questionCustomClose.setOnClickListener {
                dismiss()
            }
            // The watcher enables the confirm button as the text changes and writes every edit
            // into customText.
            customEdit.addTextChangedListener(EditWatcher(confirm, this@QuestionBottomSheet))

            confirm.setOnClickListener {
                // Trimmed text is required. For single choice, confirming replaces the selected
                // options and advances with AUTO_SINGLE, whose page change reports the answers.
                // For multi-choice, the answers are reported here and the page is re-rendered.
                val text = customEdit.text?.toString()?.trim().orEmpty()
                if (text.isEmpty()) return@setOnClickListener
                customText = text
                if (!question.isMultiple) {
                    selectedOptions.clear()
                }
                customSelected = true
                saveCurrentAnswer(notifyListeners = question.isMultiple)
                dismiss()
                if (question.isMultiple) {
                    renderQuestion()
                } else {
                    advance(Trigger.AUTO_SINGLE)
                }
            }

            // Clearing the reference means onDismiss and the next showCustomInput no longer touch
            // this dialog.
            setOnDismissListener {
                customEdit.clearFocus()
                customDialog = null
            }

            setContentView(binding.root)
            // Sets up a transparent, bottom-aligned window with no decor padding, the keyboard
            // shown and the layout resized above it.
            window?.apply {
                setBackgroundDrawableResource(android.R.color.transparent)
                setGravity(Gravity.BOTTOM)
                decorView.setPadding(0, 0, 0, 0)
                setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE or
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                )
            }
        }
        customDialog = dialog
        dialog.show()
        // Sized after show() to span the full width.
        dialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        customEdit.requestFocus()
    }

    private fun hideKeyboard() {
        // Prefers the input dialog's edit token. If that edit has no window, as after its dialog
        // closed, the sheet's own view token is used, and with neither nothing is hidden.
        val token = takeIf {
            ::customEdit.isInitialized
        }?.customEdit?.windowToken ?: view?.windowToken ?: return
        val manager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        manager?.hideSoftInputFromWindow(token, 0)
        if (::customEdit.isInitialized) {
            customEdit.clearFocus()
        }
    }

    private fun showQuestion(index: Int, trigger: Trigger) {
        // Every page change goes through here: pending auto-advance is cancelled, answerChanged is
        // reset, the working state is restored from selections, and then the page is rendered.
        if (index !in questions.indices) return
        view?.removeCallbacks(autoAdvanceRunnable)
        currentIndex = index
        answerChanged = false
        restoreSelection()
        renderQuestion()

        if (trigger.reportsActivity) {
            notifyAnswers()
        }
    }

    private fun notifyAnswers() {
        // Does nothing until a timing is set. Each report restarts the deadline from now and
        // reschedules the timeout.
        val currentTiming = timing ?: return
        answersListener?.invoke(requestId, selections.map { it.toList() }, currentIndex)
        timing = currentTiming.withRestartedDeadline(System.currentTimeMillis())
        scheduleTimeout()
    }

    /**
     * Timings for another request are dropped. A matching timing is stored even before the view is
     * added, and the posted call in createContentView applies it later.
     */
    fun applyTiming(newTiming: QuestionTiming) {
        if (newTiming.requestId != requestId) return
        timing = newTiming
        if (!isAdded || questions.isEmpty()) return

        var hasAnswersChanged = false
        // Merged drafts are compared per index, and only differing entries are copied in, so
        // hasAnswersChanged reflects real changes.
        BorderSpan.helper.mergeDraftAnswers(selections, newTiming.draftAnswers, currentIndex, answerChanged).forEachIndexed { i, newAnswer ->
            if (newAnswer != selections.getOrNull(i)) {
                selections[i] = newAnswer.toMutableList()
                hasAnswersChanged = true
            }
        }

        // A valid, different server index moves to that page without reporting back. Otherwise,
        // changed answers are reloaded into the current page.
        if (newTiming.currentIndex in questions.indices && newTiming.currentIndex != currentIndex) {
            showQuestion(newTiming.currentIndex, Trigger.SERVER_FOLLOW)
        } else if (hasAnswersChanged) {
            restoreSelection()
            renderQuestion()
        }
        scheduleTimeout()
    }

    private fun scheduleTimeout() {
        // Without a view nothing is posted. Without a timing, the old callback is only removed.
        val decor = view ?: return
        decor.removeCallbacks(timeoutRunnable)
        val remainingMs = timing?.getRemainingMs(System.currentTimeMillis()) ?: return
        // Waits for the remaining time, floored at zero, plus the grace period. With 5000 ms
        // remaining it fires after 15000 ms, and an overdue -3000 fires after 10000 ms.
        decor.postDelayed(timeoutRunnable, remainingMs.coerceAtLeast(0L) + PENDING_GRACE_MS)
    }

    companion object {
        // Extra wait after the deadline before the timeout listener fires
        private const val PENDING_GRACE_MS = 10_000L

        /**
         * Sets the request id, title and questions on the new instance before it is shown, so the
         * first createContentView sees them.
         */
        fun newInstance(requestID: String, title: String, questions: List<Part.QuestionItem>): QuestionBottomSheet =
            QuestionBottomSheet().apply {
                requestId = requestID
                this.title = title
                this.questions = questions
            }
    }
}
