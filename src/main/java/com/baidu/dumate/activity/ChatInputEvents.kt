/*
 * Handles the chat input bar's events for DuMateChatActivity. It builds the plus-menu dialog and
 * routes its camera, photo, file and skill choices. The image and file pickers it registers hand
 * their results back to the activity. It wires the voice view model's callbacks and collectors,
 * and forwards upload, skill-sheet and model-tier requests to the activity's active delegate or to
 * controllers. The one piece of state that ties these together is actionDialog: it is set when the
 * menu opens, dismissed once a pick returns, and cleared by the dialog's own dismiss handler. The
 * pickers are registered in property initializers, so an instance has to exist before the activity
 * reaches STARTED.
 */
package com.baidu.dumate.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.widget.Toast
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.baidu.dumate.activity.camera.CameraMode
import com.baidu.dumate.conversation.input.InputEventListener
import com.baidu.dumate.conversation.input.SkillSheetController
import com.baidu.dumate.conversation.send.InputQuote
import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.module.modeltier.ModelTierController
import com.baidu.dumate.util.requestPermissions
import com.baidu.dumate.voiceinput.VoiceGestureEvent
import com.baidu.dumate.voiceinput.VoiceGestureState
import com.baidu.dumate.voiceinput.VoiceGestureZone
import com.baidu.dumate.widget.Attachment
import com.baidu.dumate.widget.AttachmentItem
import com.baidu.dumate.widget.DumateInputActionDialog
import com.baidu.dumate.widget.FileAttachmentItem
import kotlinx.coroutines.launch

/**
 * 对话页输入框的事件：加号菜单（拍照、相册、文件、技能）、长文本附件、上传重试与取消、技能面板、
 * 模型档位与按住说话。发送与登录由对话页自己绑定。须在 onCreate 中创建（注册了选择结果回调）。
 */
internal class ChatInputEvents(private val activity: DuMateChatActivity) : InputEventListener {

    /**
     * The plus menu that is currently open, or null. It stops a second menu from opening and lets
     * a finished pick close the menu.
     */
    private var actionDialog: DumateInputActionDialog? = null
    /**
     * The skill sheet is built on the first skill click or slash trigger, not when this object is
     * constructed.
     */
    private val skillSheet by lazy { SkillSheetController(activity, activity.inputView) }

    /**
     * An empty list, for example when the user backs out, imports nothing and leaves the menu
     * open. A non-empty pick closes the menu and imports the uris in the activity's lifecycle
     * scope.
     */
    private val imagePicker = activity.registerForActivityResult(ActivityResultContracts.PickMultipleVisualMedia()) { uris ->
        if (uris.isNotEmpty()) {
            actionDialog?.dismissSafely()
            activity.lifecycleScope.launch { DuMateChatActivity.PickedUriImporter(activity, uris)() }
        }
    }

    private val filePicker = activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val data = result.data
        // A multi-select result fills clipData, while a single pick may only set data, so the
        // fallback wraps that one uri. Three files give three uris from clipData; no data at all
        // gives an empty list.
        val uris = data?.clipData?.let { clip -> (0 until clip.itemCount).map { clip.getItemAt(it).uri } }
            ?: listOfNotNull(data?.data)
        // A cancelled result, or one that yields no uris, changes nothing and keeps the menu open.
        if (result.resultCode == Activity.RESULT_OK && uris.isNotEmpty()) {
            actionDialog?.dismissSafely()
            activity.lifecycleScope.launch { activity.onFilesPicked(uris) }
        }
    }

    init {
        // 语音识别带上当前会话；识别结果与浮层由对话页的收集器处理。
        val voice = activity.voiceInputViewModel
        // The session-id lambda reads activeDelegate each time it is called, so it is not fixed to
        // the session that was active at construction.
        voice.setCallbacks({ activity.activeDelegate.sessionId.orEmpty() }, null, DuMateChatActivity.VoiceUploadErrorLogger)
        // Both collectors run in the activity's lifecycleScope, so they stop when the activity is
        // destroyed.
        activity.lifecycleScope.launch { voice.eventFlow.collect(VoiceInputCollector(activity)) }
        activity.lifecycleScope.launch { voice.state.collect(DuMateChatActivity.VoiceInputStateCollector(activity)) }
    }

    override fun checkLogin(onLoggedIn: () -> Unit) = activity.requireLogin(onLoggedIn)

    override fun isLoggedIn(): Boolean = LoginManager.isLoggedIn()

    /**
     * This runs the same login gate with an empty follow-up, so nothing further happens once login
     * succeeds.
     */
    override fun startLogin() = activity.requireLogin {}

    override fun onSendButtonClick(
        text: String,
        attachments: List<AttachmentItem>,
        fileAttachments: List<FileAttachmentItem>,
        selectedSkillNames: List<String>,
        selectedPluginIds: List<String>,
        selectedPluginNames: List<String>,
        pluginInvokeWays: Map<String, String>,
        isHttpSdkMode: Boolean,
        quotedList: List<InputQuote>
    ) = Unit

    override fun onPause() = Unit

    override fun onInputActivity(status: Int) = Unit

    override fun onDidSend() = Unit

    override fun onAddActionClick() {
        // A menu already added to the fragment manager blocks a second one when the button is
        // tapped repeatedly.
        if (actionDialog?.isAdded == true) return
        val input = activity.inputView
        val dialog = DumateInputActionDialog.create()
        actionDialog = dialog
        dialog.apply {
            setOnCamera { onCameraClick() }
            setOnPhoto { onPhotoClick() }
            setOnFile { onFileClick() }
            setOnSkill { onSkillClick() }
            setOnDismiss {
                // State is cleared only while this dialog is still the current one, so a late
                // dismiss of an older menu cannot null a newer one or reset the input's shown
                // flag.
                if (actionDialog === this) {
                    actionDialog = null
                    input.setActionDialogShown(false)
                }
            }
        }
        input.setActionDialogShown(true)
        // commitAllowingStateLoss lets the menu open even after the activity's state has been
        // saved; the menu is then not restored with that state.
        activity.supportFragmentManager.beginTransaction().add(dialog, "DumateInputActionDialog").commitAllowingStateLoss()
    }

    override fun onActionDialogClose() {
        actionDialog?.dismissSafely()
    }

    override fun onPhotoClick() {
        // The camera and the album draw on the same image slot count. With zero or fewer slots
        // left, a toast is shown and no picker opens.
        if (activity.inputView.remainingAttachmentSlots() <= 0) {
            Toast.makeText(activity, "图片数量已达上限", Toast.LENGTH_SHORT).show()
            return
        }
        imagePicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
    }

    override fun onCameraClick() {
        if (activity.inputView.remainingAttachmentSlots() <= 0) {
            Toast.makeText(activity, "图片数量已达上限", Toast.LENGTH_SHORT).show()
            return
        }
        activity.requestPermissions(arrayOf(Manifest.permission.CAMERA)) {
            doOnResult { activity.openCameraMode(CameraMode.PHOTO, "input") }
            // A retry runs the whole method again, including the slot check, before asking for the
            // permission once more.
            doOnRetry { _, _ -> onCameraClick() }
            setTitleAndSubtitle("申请相机权限说明", "请授权相机权限，用于拍照发图、拍照上传等功能")
        }
    }

    override fun onFileClick() {
        // Files are limited separately from images, through canAddFileAttachment.
        if (!activity.inputView.canAddFileAttachment()) {
            Toast.makeText(activity, "文件数量已达上限", Toast.LENGTH_SHORT).show()
            return
        }
        // Any MIME type, the openable category and EXTRA_ALLOW_MULTIPLE together let the user pick
        // several files; filePicker reads them back from clipData.
        filePicker.launch(
            Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        )
    }

    override fun saveTextFile(fileName: String, content: String, callback: (Boolean) -> Unit) {
        // The long text is saved in the activity's lifecycle scope, and callback receives whether
        // it was attached.
        activity.lifecycleScope.launch { AttachLongTextJob(callback, activity, fileName, content).run() }
    }

    /**
     * Uploads, history parsing and cancellation all go to whichever delegate is active when the
     * call arrives.
     */
    override fun startUpload(attachment: Attachment) = activity.activeDelegate.attach(attachment)

    override fun parseAttachment(attachment: Attachment) = activity.activeDelegate.attachHistoryView(attachment)

    override fun cancelUpload(attachmentId: String) = activity.activeDelegate.removeAttachment(attachmentId)

    override fun onSkillClick() = skillSheet.showSkillSheet()

    override fun onSlashTrigger(cursorPosition: Int) = skillSheet.showSkillSheetAt(cursorPosition)

    override fun getSessionId(): String? = activity.activeDelegate.sessionId

    override fun switchModelTier(sessionId: String?, onComplete: () -> Unit) =
        ModelTierController.showPicker(activity, sessionId, onComplete)

    /** 录音需要麦克风权限，切到语音模式时申请。 */
    override fun onVoiceClick() {
        activity.requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO)) {
            setTitleAndSubtitle("申请麦克风权限说明", "请授权麦克风权限，用于语音输入")
        }
    }

    /** 按下开始录音；浮层显示后移动手指更新所在区域。 */
    override fun onVoiceGestureState(state: VoiceGestureState) {
        // Only pressed states act here; a release arrives through onVoiceGestureUp instead.
        if (!state.isPressed) return
        val model = activity.voiceInputViewModel
        // While the overlay is hidden, a pressed state starts recording. Once the overlay shows,
        // pressed states only report the zone under the finger.
        if (model.state.value.isOverlayVisible) model.handleIntent(VoiceGestureEvent.GestureMove(state.zone)) else model.startRecording()
    }

    /** 在取消、编辑或发送区域松手。 */
    override fun onVoiceGestureUp(zone: VoiceGestureZone) = activity.voiceInputViewModel.handleIntent(VoiceGestureEvent.GestureUp(zone))
}
