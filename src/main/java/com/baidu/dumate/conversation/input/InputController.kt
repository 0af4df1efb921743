/*
 * Connects every callback of a DuMateInputView to an InputEventListener host. The view raises UI
 * events, and the host supplies login state, uploads, parsing, model switching and voice handling.
 * bind() installs all listener groups and unbind() clears each one of them with null, which drops
 * the lambdas that capture host and inputView. Most handlers forward straight to the host; retry,
 * model tier and voice handlers also drive the view's own state.
 */
package com.baidu.dumate.conversation.input

import com.baidu.dumate.widget.Attachment
import com.baidu.dumate.widget.AttachmentState
import com.baidu.dumate.widget.DuMateInputView

class InputController(
    private val inputView: DuMateInputView,
    private val host: InputEventListener
) {
    /**
     * Installs every group. If a new setter is added to any group, unbind() must null it as well,
     * or the view keeps a lambda holding the host.
     */
    fun bind() {
        bindLogin()
        bindSend()
        bindAddActions()
        bindAttachments()
        bindSkill()
        bindModelTier()
        bindVoice()
    }

    fun bindLogin() {
        inputView.setLoginCheckCallback { callback -> host.checkLogin(callback) }
        inputView.setLoggedInProvider { host.isLoggedIn() }
        inputView.setStartLoginCallback { host.startLogin() }
    }

    fun bindSend() {
        inputView.setOnSendButtonClickListener { text, attachmentList, fileAttachmentList, skillNames, pluginIds, pluginNames, invokeWays, isHttpSdkMode, quotes ->
            host.onSendButtonClick(text, attachmentList, fileAttachmentList, skillNames, pluginIds, pluginNames, invokeWays, isHttpSdkMode, quotes)
        }
        inputView.setOnDidSendListener { host.onDidSend() }
        inputView.setOnPauseClickListener { host.onPause() }
        inputView.setOnInputActivityListener { hasContent -> host.onInputActivity(hasContent) }
    }

    fun bindAddActions() {
        inputView.setOnAddActionClickListener { host.onAddActionClick() }
        inputView.setOnActionDialogCloseClickListener { host.onActionDialogClose() }
    }

    fun bindAttachments() {
        inputView.setOnPhotoClickListener { host.onPhotoClick() }
        inputView.setOnCameraClickListener { host.onCameraClick() }
        inputView.setOnFileClickListener { host.onFileClick() }

        inputView.setOnLongPasteTextFileListener { name, content, callback ->
            host.saveTextFile(name, content, callback)
        }

        // A failed parse with an existing upload result only needs re-parsing; otherwise upload again
        val retryHandler: (Attachment) -> Unit = { attachment ->
            if (attachment.state == AttachmentState.PARSE_FAILED && attachment.upload.uploadResult() != null) {
                // The upload already succeeded, so progress is set to 100 and only parsing is
                // repeated, without re-sending the file.
                inputView.updateAttachmentStateById(attachment.id, AttachmentState.PARSING, 100)
                host.parseAttachment(attachment)
            } else {
                // Any other failure, including PARSE_FAILED with no upload result, restarts from
                // progress 0 with a fresh upload.
                inputView.updateAttachmentStateById(attachment.id, AttachmentState.UPLOADING, 0)
                host.startUpload(attachment)
            }
        }
        // Image and file retries share one handler, so both kinds of attachment follow the same
        // parse-or-upload rule.
        inputView.setOnRetryAttachmentListener(retryHandler)
        inputView.setOnRetryFileListener(retryHandler)
        inputView.setOnCancelUploadListener { id -> host.cancelUpload(id) }
    }

    fun bindSkill() {
        inputView.setOnSkillClickListener { host.onSkillClick() }
        inputView.setOnSlashTriggerListener { cursorPos -> host.onSlashTrigger(cursorPos) }
    }

    fun bindModelTier() {
        inputView.setOnModelTierSelectorClickListener {
            // The session id is read at click time, before the collapse, so the switch targets the
            // session that was active when the user tapped.
            val sid = host.getSessionId()
            // The tier switch starts only after the collapse finishes, and the input is
            // re-expanded only when the host calls onComplete.
            inputView.collapseThen {
                host.switchModelTier(sid) { inputView.focusExpanded() }
            }
        }
    }

    fun bindVoice() {
        inputView.setOnVoiceButtonClickListener {
            host.onVoiceClick()
            // The host is told first; the view then changes to voice mode and hides the keyboard
            // itself.
            inputView.switchToVoiceAndHideKeyboard()
        }
        // Returning to the keyboard is handled inside the view alone; the host gets no callback.
        inputView.setOnSwitchToKeyboardListener { inputView.expandInput() }
        inputView.setOnVoiceGestureStateChanged { state -> host.onVoiceGestureState(state) }
        inputView.setOnVoiceGestureUp { zone -> host.onVoiceGestureUp(zone) }
    }

    fun unbind() {
        inputView.setLoginCheckCallback(null)
        inputView.setLoggedInProvider(null)
        inputView.setStartLoginCallback(null)
        inputView.setOnSendButtonClickListener(null)
        inputView.setOnDidSendListener(null)
        inputView.setOnInputActivityListener(null)
        inputView.setOnPauseClickListener(null)
        inputView.setOnAddActionClickListener(null)
        inputView.setOnActionDialogCloseClickListener(null)
        inputView.setOnPhotoClickListener(null)
        inputView.setOnCameraClickListener(null)
        inputView.setOnFileClickListener(null)
        inputView.setOnLongPasteTextFileListener(null)
        inputView.setOnRetryAttachmentListener(null)
        inputView.setOnRetryFileListener(null)
        inputView.setOnCancelUploadListener(null)
        inputView.setOnSkillClickListener(null)
        inputView.setOnSlashTriggerListener(null)
        inputView.setOnModelTierSelectorClickListener(null)
        inputView.setOnVoiceButtonClickListener(null)
        inputView.setOnSwitchToKeyboardListener(null)
        inputView.setOnVoiceGestureStateChanged(null)
        inputView.setOnVoiceGestureUp(null)
    }
}
