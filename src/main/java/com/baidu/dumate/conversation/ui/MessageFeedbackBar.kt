/*
 * Binds one message's feedback row to its views and may be called repeatedly; each bind replaces
 * every listener. bind either wires the buttons to the given callbacks or calls unbind, which
 * hides the bar, clears listeners and resets icons. The current rating and a pending copy-icon
 * reset are per-instance state, and unbind clears both. Share and moment buttons are hidden when
 * LoginManager reports sharing disabled. Each tap records a diagnostic event before invoking its
 * callback.
 */
package com.baidu.dumate.conversation.ui

import android.view.View
import android.widget.ImageView
import com.baidu.dumate.R
import com.baidu.dumate.diagnostics.DiagnosticUiRecorder
import com.baidu.dumate.login.LoginManager
import com.baidu.tzeditor.base.view.exposure.ExposureLinearLayout
import com.baidu.ubc.UbcLogger

/**
 * Message feedback bar.
 * Provides copy / thumbs / optional continue controls plus share and moment entries.
 */
class MessageFeedbackBar(
    private val feedbackBar: ExposureLinearLayout,
    private val btnCopy: ImageView,
    private val btnThumbsUp: ImageView,
    private val btnThumbsDown: ImageView,
    private val btnContinue: View,
    private val btnShare: ImageView,
    private val btnRefresh: ImageView,
) {
    /**
     * The last rating shown, read by the like button to decide whether to toggle. Null means
     * neither thumb is highlighted.
     */
    private var currentRating: Boolean? = null
    /**
     * Kept as a single instance so removeCallbacks can cancel exactly the runnable that
     * showCopySuccess posted.
     */
    private val resetCopyIconRunnable = Runnable {
        btnCopy.setImageResource(R.drawable.ic_feedback_copy)
    }

    init {
        // Set once at construction. Only a change to exposed logs anything, so hiding the bar logs
        // nothing.
        feedbackBar.onExposureStateChangeListener = { isExposed ->
            if (isExposed) UbcLogger.reportReplyFeedbackShow()
        }
    }

    fun bind(
        messageId: String,
        mainText: String,
        rating: Boolean?,
        visible: Boolean,
        showActions: Boolean,
        showContinue: Boolean,
        shareEnabled: Boolean,
        momentEnabled: Boolean,
        onRate: ((String, Boolean) -> Unit)?,
        onCopy: ((String) -> Unit)?,
        onContinue: (() -> Unit)?,
        onShare: (() -> Unit)?,
        onMoment: (() -> Unit)?,
    ) {
        // showActions false and visible false both end in unbind. Listeners are attached only when
        // both are true.
        if (!showActions) {
            unbind()
            return
        }

        if (visible) {
            feedbackBar.visibility = View.VISIBLE
            btnCopy.setOnClickListener {
                DiagnosticUiRecorder.record(
                    DiagnosticUiRecorder.Surface.CHAT_FEEDBACK, DiagnosticUiRecorder.Target.COPY
                )
                onCopy?.invoke(mainText)
                showCopySuccess()
            }
            btnThumbsUp.setOnClickListener {
                DiagnosticUiRecorder.record(
                    DiagnosticUiRecorder.Surface.CHAT_FEEDBACK, DiagnosticUiRecorder.Target.LIKE
                )
                // Tapping like again clears the highlighted state
                updateRating(if (currentRating == true) null else true)
                onRate?.invoke(messageId, true)
            }
            btnThumbsDown.setOnClickListener {
                DiagnosticUiRecorder.record(
                    DiagnosticUiRecorder.Surface.CHAT_FEEDBACK, DiagnosticUiRecorder.Target.DISLIKE
                )
                // Dislike changes no icon and leaves currentRating alone. Its look changes only
                // when updateRating is called, for example by the next bind.
                onRate?.invoke(messageId, false)
            }
            btnContinue.visibility = if (showContinue) View.VISIBLE else View.GONE
            // The listener is set to null when hidden, so a lambda from an earlier bind cannot
            // fire on a hidden button.
            btnContinue.setOnClickListener(
                if (showContinue) View.OnClickListener {
                    DiagnosticUiRecorder.record(
                        DiagnosticUiRecorder.Surface.CHAT_FEEDBACK, DiagnosticUiRecorder.Target.CONTINUE
                    )
                    onContinue?.invoke()
                } else null
            )
            bindShareButton(shareEnabled, onShare)
            bindMomentButton(momentEnabled, onMoment)
            // Runs last, so the passed rating replaces any local toggle and currentRating matches
            // the icons.
            updateRating(rating)
        } else {
            unbind()
        }
    }

    private fun bindMomentButton(enabled: Boolean, onMoment: (() -> Unit)?) {
        // With sharing disabled, the button is hidden and has no listener, whatever enabled says.
        if (LoginManager.isSharingDisabled()) {
            btnRefresh.visibility = View.GONE
            btnRefresh.setOnClickListener(null)
            return
        }
        btnRefresh.visibility = View.VISIBLE
        btnRefresh.setImageResource(
            if (enabled) R.drawable.ic_dazi_moment_entry else R.drawable.ic_dazi_moment_entry_disabled
        )
        // enabled only picks the icon. The listener is set either way, so onMoment still runs from
        // the disabled-looking button; the share button works the same with onShare.
        btnRefresh.setOnClickListener {
            DiagnosticUiRecorder.record(
                DiagnosticUiRecorder.Surface.CHAT_FEEDBACK, DiagnosticUiRecorder.Target.MOMENT
            )
            onMoment?.invoke()
        }
    }

    private fun bindShareButton(enabled: Boolean, onShare: (() -> Unit)?) {
        if (LoginManager.isSharingDisabled()) {
            btnShare.visibility = View.GONE
            btnShare.setOnClickListener(null)
            return
        }
        btnShare.visibility = View.VISIBLE
        btnShare.setImageResource(
            if (enabled) R.drawable.ic_feedback_share else R.drawable.ic_feedback_share_disabled
        )
        btnShare.setOnClickListener {
            DiagnosticUiRecorder.record(
                DiagnosticUiRecorder.Surface.CHAT_FEEDBACK, DiagnosticUiRecorder.Target.SHARE
            )
            onShare?.invoke()
        }
    }

    /**
     * Leaves the visibility and icon of btnShare, and the visibility of btnRefresh, as last set.
     * They are hidden with the bar until the next visible bind sets them.
     */
    private fun unbind() {
        currentRating = null
        feedbackBar.visibility = View.GONE
        // Cancelling first stops an old timer from swapping the icon after the row is rebound.
        btnCopy.removeCallbacks(resetCopyIconRunnable)
        btnCopy.setImageResource(R.drawable.ic_feedback_copy)
        btnCopy.setOnClickListener(null)
        btnThumbsUp.setOnClickListener(null)
        btnThumbsDown.setOnClickListener(null)
        btnContinue.visibility = View.GONE
        btnContinue.setOnClickListener(null)
        btnShare.setOnClickListener(null)
        btnRefresh.setImageResource(R.drawable.ic_dazi_moment_entry)
        btnRefresh.setOnClickListener(null)
    }

    /**
     * Removing before posting restarts the 2-second window. Taps at 0s and 1.5s reset the icon at
     * 3.5s, not at 2s.
     */
    private fun showCopySuccess() {
        btnCopy.removeCallbacks(resetCopyIconRunnable)
        btnCopy.setImageResource(R.drawable.ic_feedback_copy_success)
        btnCopy.postDelayed(resetCopyIconRunnable, 2_000L)
    }

    /**
     * Can be called outside bind. Every branch sets both icons, so no highlight survives from a
     * previous state.
     */
    fun updateRating(rating: Boolean?) {
        currentRating = rating
        when (rating) {
            true -> {
                btnThumbsUp.setImageResource(R.drawable.ic_feedback_thumbs_up_filled)
                btnThumbsDown.setImageResource(R.drawable.ic_feedback_thumbs_down_outline)
            }

            false -> {
                btnThumbsUp.setImageResource(R.drawable.ic_feedback_thumbs_up_outline)
                btnThumbsDown.setImageResource(R.drawable.ic_feedback_thumbs_down_filled)
            }

            null -> {
                btnThumbsUp.setImageResource(R.drawable.ic_feedback_thumbs_up_outline)
                btnThumbsDown.setImageResource(R.drawable.ic_feedback_thumbs_down_outline)
            }
        }
    }
}
