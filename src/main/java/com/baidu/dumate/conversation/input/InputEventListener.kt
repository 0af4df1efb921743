/*
 * Callbacks that InputController forwards from the input view to the conversation screen. They are
 * grouped as login, send and pause, attachments and upload, skill and slash, model tier, and
 * voice. A few methods return data or take a callback, so the view can query login state or wait
 * for the host to finish.
 */
package com.baidu.dumate.conversation.input

import com.baidu.dumate.conversation.send.InputQuote
import com.baidu.dumate.voiceinput.VoiceGestureState
import com.baidu.dumate.voiceinput.VoiceGestureZone
import com.baidu.dumate.widget.Attachment
import com.baidu.dumate.widget.AttachmentItem
import com.baidu.dumate.widget.FileAttachmentItem

interface InputEventListener {
    // 登录
    fun checkLogin(onLoggedIn: () -> Unit)
    /**
     * Passed to the view as a provider, so the view can query login state on demand rather than
     * caching it.
     */
    fun isLoggedIn(): Boolean
    fun startLogin()

    // 发送 / 暂停
    fun onSendButtonClick(
        text: String,
        attachments: List<AttachmentItem>,
        fileAttachments: List<FileAttachmentItem>,
        selectedSkillNames: List<String>,
        selectedPluginIds: List<String>,
        selectedPluginNames: List<String>,
        pluginInvokeWays: Map<String, String>,
        isHttpSdkMode: Boolean,
        quotedList: List<InputQuote>
    )

    fun onPause()
    /**
     * Receives the view's hasContent value unchanged from InputController.
     */
    fun onInputActivity(status: Int)
    fun onDidSend()

    // 附件 / 上传
    fun onAddActionClick()
    fun onPhotoClick()
    fun onCameraClick()
    fun onFileClick()
    fun onActionDialogClose()
    /**
     * The callback is the view's own, forwarded untouched, so the host must invoke it with the
     * save result.
     */
    fun saveTextFile(fileName: String, content: String, callback: (Boolean) -> Unit)
    /**
     * Called on retry after the view has already set the attachment to UPLOADING at progress 0.
     */
    fun startUpload(attachment: Attachment)
    /**
     * Called on retry only for a PARSE_FAILED attachment that already has an upload result, with
     * the view already set to PARSING at 100.
     */
    fun parseAttachment(attachment: Attachment)
    fun cancelUpload(attachmentId: String)

    // Skill + slash
    fun onSkillClick()
    fun onSlashTrigger(cursorPosition: Int)

    // 模型档位
    fun getSessionId(): String?
    fun switchModelTier(sessionId: String?, onComplete: () -> Unit)

    // 语音
    fun onVoiceClick()
    fun onVoiceGestureState(state: VoiceGestureState)
    fun onVoiceGestureUp(zone: VoiceGestureZone)
}
