/*
 * Implements a chat input bar that switches between a collapsed single line, an expanded
 * multi-line editor with a bottom bar, and a voice bar driven by press-and-hold gestures.
 * updateUiMode sets the visibility of every control for the chosen mode. refreshSendButton,
 * updateVoicePauseVisibility and updateVoicePauseButton then pick the send or pause icons from
 * uiMode, conversationRunning, deviceOffline and the draft contents. The draft is the EditText
 * text, which can carry SkillTagSpan tags, plus three lists (quotes, images, files) that feed one
 * ConcatAdapter; the add and remove operations resubmit a copy of their list and then call
 * notifyDraftChanged unless the clearing flag is set. submitMessage only validates the draft and
 * hands copies of it to the send listener, so the owner must call clearForSend, clearAll or
 * another reset afterwards to empty the input.
 */
package com.baidu.dumate.widget

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.OpenableColumns
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.webkit.MimeTypeMap
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.dumate.R
import com.baidu.dumate.activity.DuMateTextPreviewActivity
import com.baidu.dumate.activity.DuMateWebActivity
import com.baidu.dumate.bean.TodoItemBean
import com.baidu.dumate.conversation.data.local.DraftAttachmentFile
import com.baidu.dumate.conversation.data.local.DraftAttachmentImage
import com.baidu.dumate.conversation.data.local.DraftSkill
import com.baidu.dumate.conversation.data.local.InputDraftCache
import com.baidu.dumate.conversation.data.local.InputDraftSnapshot
import com.baidu.dumate.conversation.send.InputQuote
import com.baidu.dumate.conversation.send.PassiveAskType
import com.baidu.dumate.conversation.ui.view.BrowserSandboxPreviewView
import com.baidu.dumate.conversation.ui.view.TaskProgressView
import com.baidu.dumate.diagnostics.DiagnosticUiRecorder
import com.baidu.dumate.module.modeltier.RedDotState
import com.baidu.dumate.request.Hosts
import com.baidu.dumate.request.RequestUrls
import com.baidu.dumate.store.UserLogicPrefs
import com.baidu.dumate.voiceinput.VoiceGestureState
import com.baidu.dumate.voiceinput.VoiceGestureZone
import com.baidu.tzeditor.base.utils.AppLogger
import com.baidu.tzeditor.base.utils.NetUtils
import com.baidu.tzeditor.base.utils.ToastUtils
import com.baidu.tzeditor.base.view.exposure.ExposureLinearLayout
import com.baidu.ubc.UbcLogger

/**
 * DuMate 统一输入组件。
 */
@StabilityInferred(parameters = 0)
class DuMateInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * The views below are looked up once in init with findViewById, and their values never change
     * afterwards.
     */
    private val inputLayout: LinearLayout
    private val textInputArea: FrameLayout
    private val singleLineLayout: LinearLayout
    private val addCollapsedLayout: FrameLayout
    private val addCollapsedIcon: ImageView
    private val connectGuideRedDotCollapsed: View
    private val voiceCollapsedIcon: ImageView
    private val cameraCollapsedIcon: ImageView
    private val sendCollapsedIcon: ImageView
    /**
     * Public so owners can reach the text field directly; when it is a LongPasteAwareEditText,
     * init routes pasted text through queryLongText.
     */
    val editText: EditText
    private val sendIcon: ImageView
    private val addExpandedLayout: FrameLayout
    private val addExpandedIcon: ImageView
    private val connectGuideRedDotExpanded: View
    private val cameraInInputIcon: ImageView
    private val closeIcon: ImageView
    private val voiceIcon: ImageView
    private val attachmentsLayout: LinearLayout
    private val attachmentsRecycler: RecyclerView
    private val attachmentsDivider: View
    private val expandIcon: ImageView
    private val charCountView: TextView
    private val bottomBar: ExposureLinearLayout
    private val spaceView: View
    private val modelTierSelector: ExposureLinearLayout
    private val modelTierText: TextView
    private val modelTierRedDot: View
    private val taskProgressArea: View
    private val taskProgressShadow: View
    private val taskProgressView: TaskProgressView
    /**
     * Public because owners drive its content; its visibility also feeds
     * updateTaskProgressVisibility.
     */
    val browserSandboxPreviewView: BrowserSandboxPreviewView
    private val voiceBottomBar: ConstraintLayout
    private val addInVoiceIcon: ImageView
    private val cameraInVoiceIcon: ImageView
    private val voiceHintText: TextView
    private val keyboardIcon: ImageView
    private val sendInVoiceIcon: ImageView
    private val aiGenerateTipsText: TextView

    /**
     * The ConcatAdapter keeps the order quote, image, file, so quotes always come first in the
     * horizontal strip; the remove, retry and preview callbacks use each index against the
     * matching backing list.
     */
    private val quoteAdapter = QuoteChipAdapter()
    private val attachmentAdapter = AttachmentAdapter()
    private val fileAttachmentAdapter = FileAttachmentAdapter()
    private val concatAdapter = ConcatAdapter(quoteAdapter, attachmentAdapter, fileAttachmentAdapter)

    /**
     * Backing lists for the draft. The adapters and getters only ever receive copies made with
     * toList, so these private lists are changed only by methods of this view.
     */
    private val attachmentItems = mutableListOf<AttachmentItem>()
    private val fileAttachmentItems = mutableListOf<FileAttachmentItem>()
    private val quotes = mutableListOf<InputQuote>()

    /**
     * Combined with UserLogicPrefs.isQueryModeChoiceEnabled(), this decides whether the model tier
     * selector shows in TEXT_EXPANDED; no other mode ever shows it.
     */
    private var modelTierEntryAllowed = true
    /**
     * Offset of the last single '/' typed, or -1 when none; resetSlashState and insertSkillAtSlash
     * set it back to -1.
     */
    private var slashIndex: Int = -1
    /**
     * A coarse mode for callers: updateUiMode maps both text UI modes to TEXT and VOICE to VOICE,
     * so this field always follows uiMode.
     */
    var currentMode = InputMode.TEXT
        private set
    /**
     * The mode currently applied to the views; every change goes through updateUiMode.
     */
    private var uiMode = UiMode.TEXT_COLLAPSED
    /**
     * Cursor range remembered while the field is unfocused, clamped to the text length when saved;
     * -1 until first set. insertSkill falls back to the start value when the EditText has no
     * focus.
     */
    private var savedSelectionStart = -1
    private var savedSelectionEnd = -1

    /**
     * Only selects whether the add buttons close the action dialog or open the add action;
     * setActionDialogShown always resets the add icons to the same drawable.
     */
    private var actionDialogShown = false
    /**
     * Once true, ensureExpandedDraft becomes a no-op and updateExpandIcon may show the expand
     * icon; only resetDraftState sets it back to false.
     */
    private var draftActive = false
    /**
     * True when the '/' was typed in TEXT_EXPANDED, so insertSkillAtSlash knows to re-expand with
     * focus after replacing it.
     */
    private var slashPending = false
    /**
     * When true, the expanded send button becomes a pause button and the collapsed and voice bars
     * show a pause icon.
     */
    private var conversationRunning = false
    private var deviceOffline = false
    private var keyboardVisible = false
    /**
     * Set during bulk resets so the TextWatcher and list updates triggered by them do not fire
     * onDraftChangedListener; each user resets it in a finally block.
     */
    private var clearing = false
    /**
     * The expanded state last reported to onInputExpandedChanged, used to report only real changes
     * and to debounce the collapse report.
     */
    private var inputExpanded = false

    /**
     * Non-null while registered. onDetachedFromWindow removes and nulls it, so onAttachedToWindow
     * registers again without adding a duplicate.
     */
    private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * Set by collapseThen and run once, by whichever comes first: the keyboard-hidden branch of
     * onKeyboardVisibilityChanged or the 400 ms fallback in collapseThen. Each one nulls the field
     * before running it.
     */
    private var pendingCollapseCallback: (() -> Unit)? = null
    /**
     * The delayed "collapsed" notification from updateUiMode; it is cancelled when the mode flips
     * back to expanded and when the view detaches.
     */
    private var pendingHideRunnable: Runnable? = null
    /**
     * Set by saveSelection and insertSkill, and consumed by restoreSelectionLater on the next
     * entry into TEXT_EXPANDED. setText and appendText clear it so the cursor they place at the
     * end is not overwritten.
     */
    private var selectionRestorePending = false
    /**
     * When set, it replaces both the collapsed and the expanded default hint in updateUiMode.
     */
    private var inputHintText: String? = null
    /**
     * Only the expanded send button checks this; when it returns false, the tap starts login
     * instead of sending or pausing.
     */
    private var loggedInProvider: (() -> Boolean)? = null

    // region callbacks
    var onTaskProgressExpandedChanged: ((Boolean) -> Unit)? = null
    /**
     * The private callbacks below are assigned only through their setters, and a null value makes
     * the matching action a no-op. There are two exceptions: a null loginCheckCallback runs the
     * guarded action directly, and a null onLongPasteTextFileListener leaves long pastes
     * unintercepted.
     */
    private var onInputExpandedChanged: ((Boolean) -> Unit)? = null
    private var onVoiceButtonClickListener: (() -> Unit)? = null
    private var onSwitchToKeyboardListener: (() -> Unit)? = null
    private var onVoiceGestureStateChanged: ((VoiceGestureState) -> Unit)? = null
    private var onVoiceGestureUp: ((VoiceGestureZone) -> Unit)? = null
    var onQuoteClickListener: ((InputQuote) -> Unit)? = null
    /**
     * Receives the formatted text, copies of both attachment lists, the skill ids, plugin ids and
     * plugin names, the invoke way for each id, the closeDialog flag passed to submitMessage, and
     * a copy of the quotes.
     */
    private var onSendButtonClickListener: ((content: String, attachments: List<AttachmentItem>, fileAttachments: List<FileAttachmentItem>, skills: List<String>, plugins: List<String>, pluginNames: List<String>, invokeWay: Map<String, String>, closeDialog: Boolean, quotes: List<InputQuote>) -> Unit)? = null
    private var onCameraClickListener: (() -> Unit)? = null
    private var onPhotoClickListener: (() -> Unit)? = null
    private var onFileClickListener: (() -> Unit)? = null
    private var onSkillClickListener: (() -> Unit)? = null
    private var onAddActionClickListener: (() -> Unit)? = null
    private var onActionDialogCloseClickListener: (() -> Unit)? = null
    /**
     * The listener reports through the callback whether it accepted the text as a file; only true
     * shows the long-paste toast.
     */
    private var onLongPasteTextFileListener: ((fileName: String, content: String, callback: (Boolean) -> Unit) -> Unit)? = null
    private var onSlashTriggerListener: ((Int) -> Unit)? = null
    private var onRetryAttachmentListener: ((Attachment) -> Unit)? = null
    private var onRetryFileListener: ((Attachment) -> Unit)? = null
    private var onModelTierSelectorClickListener: (() -> Unit)? = null
    private var onCancelUploadListener: ((String) -> Unit)? = null
    /**
     * Receives the action to run once login is confirmed; runWithLoginCheck defers to it whenever
     * it is set.
     */
    private var loginCheckCallback: ((action: () -> Unit) -> Unit)? = null
    private var startLoginCallback: (() -> Unit)? = null
    private var onPauseClickListener: (() -> Unit)? = null
    private var onDraftChangedListener: (() -> Unit)? = null
    private var onDidSendListener: (() -> Unit)? = null
    /**
     * Receives the current text length, and only while the field is considered active (see
     * notifyInputActivity).
     */
    private var onInputActivityListener: ((Int) -> Unit)? = null
    // endregion

    fun setOnInputExpandedChanged(listener: ((Boolean) -> Unit)?) {
        onInputExpandedChanged = listener
    }

    fun setOnVoiceButtonClickListener(listener: (() -> Unit)?) {
        onVoiceButtonClickListener = listener
    }

    fun setOnSwitchToKeyboardListener(listener: (() -> Unit)?) {
        onSwitchToKeyboardListener = listener
    }

    fun setOnVoiceGestureStateChanged(listener: ((VoiceGestureState) -> Unit)?) {
        onVoiceGestureStateChanged = listener
    }

    fun setOnVoiceGestureUp(listener: ((VoiceGestureZone) -> Unit)?) {
        onVoiceGestureUp = listener
    }

    fun setOnSendButtonClickListener(listener: ((content: String, attachments: List<AttachmentItem>, fileAttachments: List<FileAttachmentItem>, skills: List<String>, plugins: List<String>, pluginNames: List<String>, invokeWay: Map<String, String>, closeDialog: Boolean, quotes: List<InputQuote>) -> Unit)?) {
        onSendButtonClickListener = listener
    }

    fun setOnCameraClickListener(listener: (() -> Unit)?) {
        onCameraClickListener = listener
    }

    fun setOnPhotoClickListener(listener: (() -> Unit)?) {
        onPhotoClickListener = listener
    }

    fun setOnFileClickListener(listener: (() -> Unit)?) {
        onFileClickListener = listener
    }

    fun setOnSkillClickListener(listener: (() -> Unit)?) {
        onSkillClickListener = listener
    }

    fun setOnAddActionClickListener(listener: (() -> Unit)?) {
        onAddActionClickListener = listener
    }

    fun setOnActionDialogCloseClickListener(listener: (() -> Unit)?) {
        onActionDialogCloseClickListener = listener
    }

    fun setOnLongPasteTextFileListener(listener: ((fileName: String, content: String, callback: (Boolean) -> Unit) -> Unit)?) {
        onLongPasteTextFileListener = listener
    }

    fun setOnSlashTriggerListener(listener: ((Int) -> Unit)?) {
        onSlashTriggerListener = listener
    }

    fun setOnRetryAttachmentListener(listener: ((Attachment) -> Unit)?) {
        onRetryAttachmentListener = listener
    }

    fun setOnRetryFileListener(listener: ((Attachment) -> Unit)?) {
        onRetryFileListener = listener
    }

    fun setOnModelTierSelectorClickListener(listener: (() -> Unit)?) {
        onModelTierSelectorClickListener = listener
    }

    fun setOnCancelUploadListener(listener: ((String) -> Unit)?) {
        onCancelUploadListener = listener
    }

    fun setLoginCheckCallback(listener: ((action: () -> Unit) -> Unit)?) {
        loginCheckCallback = listener
    }

    fun setStartLoginCallback(listener: (() -> Unit)?) {
        startLoginCallback = listener
    }

    fun setOnPauseClickListener(listener: (() -> Unit)?) {
        onPauseClickListener = listener
    }

    fun setOnDraftChangedListener(listener: (() -> Unit)?) {
        onDraftChangedListener = listener
    }

    fun setOnDidSendListener(listener: (() -> Unit)?) {
        onDidSendListener = listener
    }

    fun setOnInputActivityListener(listener: ((Int) -> Unit)?) {
        onInputActivityListener = listener
    }

    /**
     * This view only ever clears this value, in setText, clearAll and clearTextOnly.
     */
    var pendingPassiveAskType: PassiveAskType? = null
    /** 下次发送时携带的 scene（一次性，发送后清空） */
    var pendingUndertakeScene: String? = null

    // ========== 属性 ==========

    val attachments: List<AttachmentItem>
        get() = attachmentItems.toList()
    /**
     * Both attachment getters return snapshot copies, so callers can keep them while the draft
     * keeps changing.
     */
    val fileAttachments: List<FileAttachmentItem>
        get() = fileAttachmentItems.toList()
    /**
     * Plain trimmed text of the field, with skill tags left as their raw characters; submitMessage
     * uses getTextWithSkillFormatted instead.
     */
    val text: String
        get() = editText.text?.toString()?.trim().orEmpty()

    fun setQuotes(items: List<InputQuote>) {
        // Replaces every quote at once and drops items whose text is empty; for example, three
        // items with one empty text leave two chips.
        quotes.clear()
        quotes.addAll(items.filter { item -> item.text.isNotEmpty() })
        quoteAdapter.submitItems(quotes.toList())
        updateAttachmentVisibility()
        refreshSendButton()
        notifyDraftChanged()
    }

    fun setText(text: String) {
        // setText starts a fresh message, so it clears both one-shot send fields first.
        pendingPassiveAskType = null
        pendingUndertakeScene = null
        // On the first text set, ensureExpandedDraft expands the bar, focuses the field and shows
        // the keyboard.
        if (!draftActive) {
            ensureExpandedDraft()
        }

        // This replacement fires the TextWatcher, which updates the send button and character
        // count and reports the draft change.
        editText.setText(text)
        editText.setSelection(text.length)
        // The saved range and the cleared restore flag keep restoreSelectionLater from moving the
        // cursor away from the end later.
        savedSelectionStart = text.length
        savedSelectionEnd = text.length

        selectionRestorePending = false
    }

    fun setVoiceTranscript(text: String) {
        // Unlike setText, this leaves the mode, draft flag, saved selection and one-shot fields
        // untouched, so it can fill the field while the voice bar is showing.
        editText.setText(text)
        editText.setSelection(text.length)
    }

    fun setConnectGuideAddRedDotVisible(visible: Boolean) {
        // Both the collapsed and the expanded add button carry a dot, so whichever one
        // updateUiMode shows stays consistent.
        val redDotVisible = if (visible) View.VISIBLE else View.GONE
        connectGuideRedDotCollapsed.visibility = redDotVisible
        connectGuideRedDotExpanded.visibility = redDotVisible
        AppLogger.i(
            "ConnectGuide",
            "inputView.setAddRedDotVisible: visible=$visible, collapsed=${connectGuideRedDotCollapsed.visibility}, expanded=${connectGuideRedDotExpanded.visibility}, uiMode=$uiMode"
        )
    }

    fun setInputHintText(text: String) {
        inputHintText = text
        editText.hint = text
    }

    fun setModelTierLabel(text: String) {
        modelTierText.text = text
    }

    fun setAiGenerateTipTextSizeSp(sizeSp: Float) {
        aiGenerateTipsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
    }

    fun setBrowserSandboxPreviewVisible(visible: Boolean) {
        browserSandboxPreviewView.visibility = if (visible) View.VISIBLE else View.GONE
        updateTaskProgressVisibility()
    }

    fun setLoggedInProvider(provider: (() -> Boolean)?) {
        loggedInProvider = provider
    }

    fun setActionDialogShown(shown: Boolean) {
        actionDialogShown = shown
        // All three add icons get the same drawable whatever the flag is.
        addExpandedIcon.setBackgroundResource(R.drawable.ic_chat_input_add)
        addInVoiceIcon.setBackgroundResource(R.drawable.ic_chat_input_add)
        addCollapsedIcon.setBackgroundResource(R.drawable.ic_chat_input_add)
    }

    fun setConversationRunning(running: Boolean) {
        // Repeated calls with the same value return early and do not redraw the buttons.
        if (conversationRunning == running) return
        conversationRunning = running
        refreshSendButton()
        updateVoicePauseVisibility()
        updateVoicePauseButton()
    }

    fun setDeviceOffline(offline: Boolean) {
        // refreshSendButton reads this flag to choose the disabled send drawable.
        if (this.deviceOffline == offline) return
        this.deviceOffline = offline
        refreshSendButton()
    }

    /** The input bar has no suggestion strip of its own (the H5 page shows its suggestions), so none is kept. */
    fun setSuggestions(items: List<String>, visible: Boolean) = Unit

    fun setModelTierEntryAllowed(allowed: Boolean) {
        // The new value applies at once only in TEXT_EXPANDED; other modes read it the next time
        // updateUiMode enters the expanded state.
        if (modelTierEntryAllowed == allowed) return
        modelTierEntryAllowed = allowed
        if (uiMode == UiMode.TEXT_EXPANDED) {
            modelTierSelector.visibility =
                if (allowed && UserLogicPrefs.isQueryModeChoiceEnabled()) View.VISIBLE else View.GONE
        }
    }

    // ========== 初始化 ==========

    init {
        // Inflates with attachToRoot true, so the layout's views become children of this
        // FrameLayout and the findViewById calls below can resolve them.
        LayoutInflater.from(context).inflate(R.layout.view_task_input_bar, this, true)

        clipChildren = false
        clipToPadding = false

        inputLayout = findViewById(R.id.layoutInput)
        textInputArea = findViewById(R.id.layoutTextInputArea)
        singleLineLayout = findViewById(R.id.layoutSingleLine)
        addCollapsedLayout = findViewById(R.id.layoutAddInInputCollapsed)
        addCollapsedIcon = findViewById(R.id.ivAddInInputCollapsed)
        connectGuideRedDotCollapsed = findViewById(R.id.viewConnectGuideAddRedDotCollapsed)
        voiceCollapsedIcon = findViewById(R.id.ivVoiceCollapsed)
        cameraCollapsedIcon = findViewById(R.id.ivCameraCollapsed)
        sendCollapsedIcon = findViewById(R.id.ivSendCollapsed)
        // When this field is a LongPasteAwareEditText, the following line routes its intercepted
        // pastes to queryLongText.
        editText = findViewById(R.id.etTaskInput)
        (editText as? LongPasteAwareEditText)?.onPasteTextIntercepted = { text -> queryLongText(text) }
        sendIcon = findViewById(R.id.ivSend)
        addExpandedLayout = findViewById(R.id.layoutAddInInputExpanded)
        addExpandedIcon = findViewById(R.id.ivAddInInput)
        connectGuideRedDotExpanded = findViewById(R.id.viewConnectGuideAddRedDotExpanded)
        cameraInInputIcon = findViewById(R.id.ivCameraInInput)
        closeIcon = findViewById(R.id.ivClose)
        voiceIcon = findViewById(R.id.ivVoice)
        attachmentsLayout = findViewById(R.id.layoutAttachments)
        attachmentsRecycler = findViewById(R.id.rvCombinedAttachments)
        attachmentsDivider = findViewById(R.id.dividerAttachments)
        expandIcon = findViewById(R.id.ivExpand)
        charCountView = findViewById(R.id.tvCharCount)

        bottomBar = findViewById(R.id.layoutBottomBar)
        spaceView = findViewById(R.id.space)
        modelTierSelector = findViewById(R.id.layoutModelTierSelector)
        modelTierText = findViewById(R.id.tvModelTierSelector)
        modelTierRedDot = findViewById(R.id.viewModelTierRedDot)
        // The red dot starts out following RedDotState; clicking the selector consumes it for
        // good.
        modelTierRedDot.visibility =
            if (!RedDotState.shouldShowRedDot()) View.GONE else View.VISIBLE

        // The tap marks the red dot consumed and hides it before the owner's handler runs.
        modelTierSelector.setOnClickListener {
            DiagnosticUiRecorder.record(
                DiagnosticUiRecorder.Surface.INPUT_EXPANDED,
                DiagnosticUiRecorder.Target.MODEL_TIER
            )
            UbcLogger.reportModeChooseClick()
            RedDotState.markRedDotConsumed()
            modelTierRedDot.visibility = View.GONE
            onModelTierSelectorClickListener?.invoke()
        }
        // A show event is logged only when the exposure layout reports itself visible and the
        // selector is actually VISIBLE.
        modelTierSelector.onExposureStateChangeListener = { visible: Boolean ->
            if (visible && modelTierSelector.visibility == View.VISIBLE) {
                UbcLogger.reportModeChooseShow()
            }
        }

        taskProgressArea = findViewById(R.id.layoutTaskProgressArea)
        taskProgressShadow = findViewById(R.id.taskProgressShadow)
        taskProgressView = findViewById(R.id.taskProgressView)
        browserSandboxPreviewView = findViewById(R.id.browser_sandbox_preview)
        // Expansion of the task progress view is forwarded to onTaskProgressExpandedChanged, which
        // is read when the event fires, so the owner can assign it after init.
        taskProgressView.onExpandedChanged = { expanded -> onTaskProgressExpandedChanged?.invoke(expanded) }

        voiceBottomBar = findViewById(R.id.layoutVoiceBottomBar)
        addInVoiceIcon = findViewById(R.id.ivAddInVoice)
        cameraInVoiceIcon = findViewById(R.id.ivCameraInVoice)
        voiceHintText = findViewById(R.id.tvVoiceHint)
        keyboardIcon = findViewById(R.id.ivKeyboard)
        sendInVoiceIcon = findViewById(R.id.ivSendInVoice)
        aiGenerateTipsText = findViewById(R.id.tvAiGenerateTips)

        // The add button toggles: it closes the action dialog if one is marked shown, and
        // otherwise opens the add action behind the login check.
        addCollapsedIcon.setOnClickListener {
            DiagnosticUiRecorder.record(
                DiagnosticUiRecorder.Surface.INPUT_COLLAPSED,
                DiagnosticUiRecorder.Target.ADD
            )
            UbcLogger.reportMainPageAdd()
            if (actionDialogShown) {
                hideActionDialog()
            } else {
                runWithLoginCheck { openAddAction() }
            }
        }
        voiceCollapsedIcon.setOnClickListener {
            DiagnosticUiRecorder.record(
                DiagnosticUiRecorder.Surface.INPUT_COLLAPSED,
                DiagnosticUiRecorder.Target.VOICE
            )
            UbcLogger.reportInvokeCut(true, "voice_input")
            onVoiceButtonClickListener?.invoke()
        }
        cameraCollapsedIcon.setOnClickListener {
            DiagnosticUiRecorder.record(
                DiagnosticUiRecorder.Surface.INPUT_COLLAPSED,
                DiagnosticUiRecorder.Target.CAMERA
            )
            UbcLogger.reportMainPageCamera()
            runWithLoginCheck { onCameraClickListener?.invoke() }
        }
        // The collapsed send icon is only visible while a conversation is running (see
        // updateVoicePauseVisibility), so a tap on it always pauses.
        sendCollapsedIcon.setOnClickListener {
            DiagnosticUiRecorder.record(
                DiagnosticUiRecorder.Surface.INPUT_COLLAPSED,
                DiagnosticUiRecorder.Target.PAUSE
            )
            pauseConversation()
        }

        bottomBar.onExposureStateChangeListener = { _: Boolean -> }

        // collapseInput comes last so the initial UI is the collapsed bar; inputExpanded already
        // starts false, so no expanded-change callback fires during construction.
        setupAttachmentCallbacks()
        bindFocusAndTextListeners()
        bindCloseListener()
        bindExpandListener()
        bindIconListeners()
        registerKeyboardListener()
        collapseInput()
    }

    // ========== 监听绑定 ==========

    fun bindFocusAndTextListeners() {
        // The field's focus decides between the two text modes. The voice mode ignores focus
        // changes, so the voice bar is not replaced while the text field gains or loses focus.
        editText.setOnFocusChangeListener { _, hasFocus ->
            if (uiMode == UiMode.VOICE) return@setOnFocusChangeListener
            if (hasFocus) {
                updateUiMode(UiMode.TEXT_EXPANDED)
                markDraftActive()
                hideActionDialog()
                // The keyboard is requested in a post so it runs after the mode change has been
                // laid out; showKeyboardIfExpanded checks again that the field is still focused.
                editText.post { showKeyboardIfExpanded() }
                notifyInputActivity(true)
            } else {
                // The cursor is saved before collapsing, so restoreSelectionLater can put it back
                // when the field expands again.
                saveSelection()
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(editText.windowToken, 0)
                updateUiMode(UiMode.TEXT_COLLAPSED)
            }
        }
        // Every text change re-derives the send button, the character counter and the expand icon,
        // and notifies the owner; notifyDraftChanged stays silent during bulk resets.
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                refreshSendButton()
                updateCharCount()
                // Posted because EditText.lineCount reflects the new text only after layout.
                editText.post { updateExpandIcon() }
                notifyDraftChanged()
                notifyInputActivity()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // 单独输入 "/" 时触发技能选择
                if (count == 1 && before == 0 && s != null && s[start] == '/') {
                    // The trigger fires only for a single inserted '/': pasting "/a" (count 2) or
                    // replacing a character (before 1) does not. The owner receives the slash
                    // offset so it can later call insertSkillAtSlash with it.
                    slashIndex = start
                    slashPending = uiMode == UiMode.TEXT_EXPANDED
                    runWithLoginCheck { onSlashTriggerListener?.invoke(start) }
                }
            }
        })
        // The IME send action is always consumed (true), even when blocked by the network or
        // offline checks, so the keyboard does not act on it itself.
        editText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                DiagnosticUiRecorder.record(
                    DiagnosticUiRecorder.Surface.INPUT_EXPANDED,
                    DiagnosticUiRecorder.Target.TEXT_INPUT,
                    DiagnosticUiRecorder.Action.IME_SEND
                )
                // The network check comes before the offline check, and both come before the login
                // check, so a logged-out user without a network sees only the network toast.
                if (!NetUtils.isNetworkConnected()) {
                    ToastUtils.showResToast(R.string.network_error_tips)
                    return@setOnEditorActionListener true
                }
                if (deviceOffline) {
                    ToastUtils.showToast("远程设备已离线，无法发送消息")
                    return@setOnEditorActionListener true
                }
                runWithLoginCheck { submitMessage(false) }
                true
            } else {
                false
            }
        }
        // The order of checks is network, remote device offline, login, then the running state:
        // the same button pauses a running conversation and otherwise sends and closes the action
        // dialog.
        sendIcon.setOnClickListener {
            DiagnosticUiRecorder.record(
                DiagnosticUiRecorder.Surface.INPUT_EXPANDED,
                if (conversationRunning) DiagnosticUiRecorder.Target.PAUSE else DiagnosticUiRecorder.Target.SEND
            )
            if (!NetUtils.isNetworkConnected()) {
                ToastUtils.showResToast(R.string.network_error_tips)
                return@setOnClickListener
            }
            if (deviceOffline) {
                ToastUtils.showToast("远程设备已离线，无法发送消息")
                return@setOnClickListener
            }
            // Only a provider that is present and returns false blocks the tap; with no provider
            // the user counts as logged in.
            val provider = loggedInProvider
            if (provider != null && !provider()) {
                startLoginCallback?.invoke()
            } else if (conversationRunning) {
                pauseConversation()
            } else {
                submitMessage(false)
                hideActionDialog()
            }
        }
        addExpandedIcon.setOnClickListener {
            DiagnosticUiRecorder.record(
                DiagnosticUiRecorder.Surface.INPUT_EXPANDED,
                DiagnosticUiRecorder.Target.ADD
            )
            UbcLogger.reportMainPageAdd()
            if (actionDialogShown) {
                hideActionDialog()
            } else {
                runWithLoginCheck { openAddAction() }
            }
        }
        cameraInInputIcon.setOnClickListener {
            DiagnosticUiRecorder.record(
                DiagnosticUiRecorder.Surface.INPUT_EXPANDED,
                DiagnosticUiRecorder.Target.CAMERA
            )
            UbcLogger.reportMainPageCamera()
            runWithLoginCheck { onCameraClickListener?.invoke() }
        }
    }

    fun setupAttachmentCallbacks() {
        // The adapters report positions in their own lists, so every handler below indexes
        // attachmentItems or fileAttachmentItems.
        attachmentAdapter.setOnRemoveListener { index: Int ->
            DiagnosticUiRecorder.record(
                DiagnosticUiRecorder.Surface.INPUT_ATTACHMENT,
                DiagnosticUiRecorder.Target.IMAGE_REMOVE
            )
            removeAttachment(index)
        }
        attachmentAdapter.setOnRetryListener { index: Int ->
            DiagnosticUiRecorder.record(
                DiagnosticUiRecorder.Surface.INPUT_ATTACHMENT,
                DiagnosticUiRecorder.Target.IMAGE_RETRY
            )
            // Retry checks the range because the item at that position may already have been
            // removed.
            if (index in attachmentItems.indices) {
                onRetryAttachmentListener?.invoke(attachmentItems[index])
            }
        }
        attachmentAdapter.setOnPreviewListener { index: Int ->
            DiagnosticUiRecorder.record(
                DiagnosticUiRecorder.Surface.INPUT_ATTACHMENT,
                DiagnosticUiRecorder.Target.IMAGE_PREVIEW
            )
            previewAttachment(index)
        }
        fileAttachmentAdapter.setOnRemoveListener { index: Int ->
            DiagnosticUiRecorder.record(
                DiagnosticUiRecorder.Surface.INPUT_ATTACHMENT,
                DiagnosticUiRecorder.Target.FILE_REMOVE
            )
            removeFileAttachment(index)
        }
        fileAttachmentAdapter.setOnRetryListener { index: Int ->
            DiagnosticUiRecorder.record(
                DiagnosticUiRecorder.Surface.INPUT_ATTACHMENT,
                DiagnosticUiRecorder.Target.FILE_RETRY
            )
            if (index in fileAttachmentItems.indices) {
                onRetryFileListener?.invoke(fileAttachmentItems[index])
            }
        }
        fileAttachmentAdapter.setOnPreviewListener { index: Int ->
            DiagnosticUiRecorder.record(
                DiagnosticUiRecorder.Surface.INPUT_ATTACHMENT,
                DiagnosticUiRecorder.Target.FILE_PREVIEW
            )
            previewFile(index)
        }
        // Quote chips report the item itself; removeQuote drops the first equal entry.
        quoteAdapter.onRemoveRequest = { item: InputQuote -> removeQuote(item) }
        quoteAdapter.onItemClick = { quote: InputQuote -> onQuoteClickListener?.invoke(quote) }
        // One horizontal RecyclerView shows quotes, images and files through the ConcatAdapter.
        attachmentsRecycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        attachmentsRecycler.adapter = concatAdapter
    }

    fun bindCloseListener() {
        closeIcon.setOnClickListener {
            DiagnosticUiRecorder.record(
                DiagnosticUiRecorder.Surface.INPUT_EXPANDED,
                DiagnosticUiRecorder.Target.CLOSE
            )
            hideActionDialog()
        }
    }

    fun bindExpandListener() {
        expandIcon.setOnClickListener {
            DiagnosticUiRecorder.record(
                DiagnosticUiRecorder.Surface.INPUT_EXPANDED,
                DiagnosticUiRecorder.Target.EXPAND
            )
            showExpandDialog()
        }
    }

    fun bindIconListeners() {
        // The voice icons only notify the owner; this view does not switch itself into VOICE here.
        voiceIcon.setOnClickListener {
            DiagnosticUiRecorder.record(
                DiagnosticUiRecorder.Surface.INPUT_EXPANDED,
                DiagnosticUiRecorder.Target.VOICE
            )
            UbcLogger.reportInvokeCut(true, "voice_input")
            onVoiceButtonClickListener?.invoke()
        }
        keyboardIcon.setOnClickListener {
            DiagnosticUiRecorder.record(
                DiagnosticUiRecorder.Surface.INPUT_VOICE,
                DiagnosticUiRecorder.Target.KEYBOARD
            )
            // Switching back to the keyboard is left to the listener; this handler does not change
            // uiMode.
            onSwitchToKeyboardListener?.invoke()
        }
        sendInVoiceIcon.setOnClickListener {
            DiagnosticUiRecorder.record(
                DiagnosticUiRecorder.Surface.INPUT_VOICE,
                DiagnosticUiRecorder.Target.PAUSE
            )
            pauseConversation()
        }
        addInVoiceIcon.setOnClickListener {
            DiagnosticUiRecorder.record(
                DiagnosticUiRecorder.Surface.INPUT_VOICE,
                DiagnosticUiRecorder.Target.ADD
            )
            UbcLogger.reportMainPageAdd()
            if (actionDialogShown) {
                hideActionDialog()
            } else {
                runWithLoginCheck { openAddAction() }
            }
        }
        cameraInVoiceIcon.setOnClickListener {
            DiagnosticUiRecorder.record(
                DiagnosticUiRecorder.Surface.INPUT_VOICE,
                DiagnosticUiRecorder.Target.CAMERA
            )
            UbcLogger.reportMainPageCamera()
            runWithLoginCheck { onCameraClickListener?.invoke() }
        }
        // The voice hint gets its own hold-to-talk listener. The text area, the EditText and the
        // spacer share one TextInputTouchListener, so holding anywhere on an empty, unfocused text
        // bar starts a voice gesture.
        voiceHintText.setOnTouchListener(VoiceTouchListener())
        val textTouchListener = TextInputTouchListener()
        textInputArea.setOnTouchListener(textTouchListener)
        editText.setOnTouchListener(textTouchListener)
        spaceView.setOnTouchListener(textTouchListener)
    }

    fun registerKeyboardListener() {
        // Compares the root view height with the visible window frame. For a 2400 px root and a
        // 1500 px visible frame, the difference of 900 exceeds 360 (15%), so the keyboard counts
        // as visible.
        globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            val rect = Rect()
            rootView.getWindowVisibleDisplayFrame(rect)
            // 可见区域比根布局矮 15% 以上视为键盘弹出
            val visible = rootView.height - rect.height() > rootView.height * 0.15f
            // Only transitions are forwarded, so onKeyboardVisibilityChanged runs once per show
            // and once per hide.
            if (keyboardVisible != visible) {
                keyboardVisible = visible
                onKeyboardVisibilityChanged(visible)
            }
        }
        viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // init has already registered the listener, so this only re-registers after a detach has
        // nulled it.
        if (globalLayoutListener == null) {
            registerKeyboardListener()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The listener is removed from the observer it was added to, so layout passes after detach
        // no longer call into this view.
        globalLayoutListener?.let { viewTreeObserver.removeOnGlobalLayoutListener(it) }
        globalLayoutListener = null
        // Cancels a pending collapse notification so onInputExpandedChanged(false) is not
        // delivered after detach.
        val runnable = pendingHideRunnable
        if (runnable != null) {
            removeCallbacks(runnable)
            pendingHideRunnable = null
        }
    }

    // ========== 公共接口 ==========

    private fun resolveVoiceZone(rawX: Float, rawY: Float): VoiceGestureZone {
        // Tests the touch point against a circle of radius half the screen height, centred
        // horizontally and at 1.36 screen heights, below the bottom edge. On a 1080x2400 screen
        // the centre is (540, 3264) and the radius 1200: (540, 2200) lies 1064 away, giving
        // RELEASE_SEND; (100, 1800) lies about 1529 away and left of centre, giving CANCEL_SEND.
        // The same point right of centre would give EDIT.
        val screenW = resources.displayMetrics.widthPixels.toFloat()
        val screenH = resources.displayMetrics.heightPixels.toFloat()
        val hotCenterX = screenW / 2f
        val hotRadius = screenH * 0.5f
        val dx = rawX - hotCenterX
        val dy = rawY - 1.36f * screenH
        return if (dx * dx + dy * dy > hotRadius * hotRadius) {
            if (rawX < hotCenterX) VoiceGestureZone.CANCEL_SEND else VoiceGestureZone.EDIT
        } else {
            VoiceGestureZone.RELEASE_SEND
        }
    }

    fun collapseThen(callback: (() -> Unit)?) {
        // When the bar is already collapsed and the keyboard hidden, the callback is only posted,
        // so it still runs after the current call returns.
        if (!keyboardVisible && uiMode == UiMode.TEXT_COLLAPSED) {
            if (callback != null) {
                post { callback() }
            }
            return
        }
        pendingCollapseCallback = callback
        // Clearing focus lets the focus listener hide the keyboard and collapse; without focus the
        // mode is collapsed directly.
        if (editText.hasFocus()) editText.clearFocus() else updateUiMode(UiMode.TEXT_COLLAPSED)
        // Fallback for when no keyboard-hide event arrives: after 400 ms the callback runs if
        // onKeyboardVisibilityChanged has not already taken it.
        postDelayed({
            val pending = pendingCollapseCallback
            if (pending != null) {
                pendingCollapseCallback = null
                pending()
            }
        }, 400)
    }

    fun addImageUris(uris: List<Uri>): List<AttachmentItem> {
        // Only the free slots are filled and the rest are dropped silently. With 8 images already
        // attached and 5 new URIs, available is 2, so only the first two are added and returned.
        val available = MAX_ATTACHMENTS - attachmentItems.size
        if (available <= 0) return emptyList()
        val target = uris.take(available)
        // Read permission is taken before the items are built, so the URIs stay readable later,
        // for example after a draft restore.
        target.forEach { takePersistableUri(it) }
        // An item's name is empty when the provider reports no display name.
        val newItems = target.map { uri ->
            AttachmentItem(uri = uri, isVideo = isVideoUri(uri), name = queryDisplayName(uri).orEmpty())
        }
        attachmentItems.addAll(newItems)
        attachmentAdapter.submitList(attachmentItems.toList())
        updateAttachmentVisibility()
        markDraftActive()
        refreshSendButton()
        notifyDraftChanged()
        return newItems
    }

    fun addFileAttachments(items: List<FileAttachmentItem>) {
        // The same capping as addImageUris, but the accepted files are not returned; callers can
        // check canAddFileAttachment or remainingFileSlots beforehand.
        val available = MAX_FILE_ATTACHMENTS - fileAttachmentItems.size
        if (available <= 0) return
        val target = items.take(available)
        target.forEach { takePersistableUri(it.uri) }
        fileAttachmentItems.addAll(target)
        fileAttachmentAdapter.submitList(fileAttachmentItems.toList())
        updateAttachmentVisibility()
        markDraftActive()
        refreshSendButton()
        notifyDraftChanged()
    }

    fun addQuote(item: InputQuote?) {
        // Null or empty-text quotes are ignored, and equal quotes are not merged, so adding one
        // twice shows two chips.
        if (item == null || item.text.isEmpty()) return
        quotes.add(item)
        quoteAdapter.submitItems(quotes.toList())
        updateAttachmentVisibility()
        refreshSendButton()
        notifyDraftChanged()
    }

    fun getQuotesSnapshot(): List<InputQuote> = quotes.toList()

    fun buildInputState(): InputDraftSnapshot {
        // Captures each skill tag with its label, id, character range, plugin flag and invoke way,
        // in text order, so restoreDraft can rebuild the spans at the same offsets.
        val editable = editText.text
        val text = editable?.toString().orEmpty()
        val skills = if (editable != null) {
            editable.getSpans(0, editable.length, SkillTagSpan::class.java).sortedBy { editable.getSpanStart(it) }.map { span ->
                DraftSkill(span.label, span.skillId, editable.getSpanStart(span), editable.getSpanEnd(span), span.isPlugin, span.invokeWay)
            }
        } else {
            emptyList()
        }

        // Only attachments that finished uploading and have a URL are saved; pending or failed
        // ones are not in the snapshot.
        val images = attachmentItems.filter { it.state == AttachmentState.SUCCESS && it.upload.bosUrl != null }.map { image ->
            DraftAttachmentImage(image.id, image.uri.toString(), image.isVideo, image.name, image.upload.bosUrl, image.upload.objectKey, image.upload.bosObjectId)
        }
        val files = fileAttachmentItems.filter { it.state == AttachmentState.SUCCESS && it.upload.bosUrl != null }.map { file ->
            DraftAttachmentFile(file.id, file.uri.toString(), file.fileName, file.fileSize, null, file.pastedText, file.upload.bosUrl, file.upload.objectKey, file.upload.bosObjectId)
        }
        return InputDraftSnapshot(text, skills, images, files, quotes.toList())
    }

    fun restoreDraft(snapshot: InputDraftSnapshot?) {
        // The clearing flag keeps the reset and the refill below from firing
        // onDraftChangedListener; the finally block releases it on every path, including the early
        // return.
        clearing = true
        try {
            editText.setText("")
            quotes.clear()
            quoteAdapter.submitItems(emptyList())
            attachmentItems.clear()
            attachmentAdapter.submitList(emptyList())
            fileAttachmentItems.clear()
            fileAttachmentAdapter.submitList(emptyList())
            if (snapshot != null && !snapshot.isEmpty()) {
                // A collapsed bar expands when the restored draft has any visible content; an
                // already expanded or voice bar keeps its mode.
                if (uiMode == UiMode.TEXT_COLLAPSED &&
                    (snapshot.text.isNotEmpty() || snapshot.images.isNotEmpty() ||
                        snapshot.files.isNotEmpty() || snapshot.quotes.isNotEmpty())
                ) {
                    markDraftActive()
                    updateUiMode(UiMode.TEXT_EXPANDED)
                }
                if (snapshot.text.isNotEmpty()) {
                    val spannable = SpannableString(snapshot.text)
                    for (skill in snapshot.skills) {
                        // Stored offsets are clamped to the restored text. With text length 20, a
                        // saved range 5..50 becomes 5..20, and a range starting at 25 collapses to
                        // 20..20 and is skipped.
                        val start = skill.start.coerceIn(0, spannable.length)
                        val end = skill.end.coerceIn(start, spannable.length)
                        if (end > start) {
                            spannable.setSpan(
                                SkillTagSpan(context, getPluginIconRes(skill.isPlugin), skill.label, skill.skillId, skill.isPlugin, skill.invokeWay),
                                start,
                                end,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }
                    }
                    editText.setText(spannable)
                    editText.setSelection(editText.text?.length ?: 0)
                }
                if (snapshot.quotes.isNotEmpty()) {
                    quotes.clear()
                    quotes.addAll(snapshot.quotes)
                    quoteAdapter.submitItems(quotes.toList())
                }
                // Images and files are converted by extension functions scoped in InputDraftCache
                // and capped at the same limits as live adding: 10 images and 100 files.
                val restoredImages = snapshot.images.take(MAX_ATTACHMENTS).map { with(InputDraftCache) { it.toAttachmentItem() } }
                if (restoredImages.isNotEmpty()) {
                    attachmentItems.addAll(restoredImages)
                    attachmentAdapter.submitList(attachmentItems.toList())
                }
                val restoredFiles = snapshot.files.take(MAX_FILE_ATTACHMENTS).map { with(InputDraftCache) { it.toFileAttachmentItem() } }
                if (restoredFiles.isNotEmpty()) {
                    fileAttachmentItems.addAll(restoredFiles)
                    fileAttachmentAdapter.submitList(fileAttachmentItems.toList())
                }
                updateAttachmentVisibility()
                refreshSendButton()
                updateVoicePauseButton()
                if (snapshot.text.isNotEmpty() || restoredImages.isNotEmpty() || restoredFiles.isNotEmpty()) {
                    markDraftActive()
                }
                // Returning here skips the empty-draft refresh below; the finally block still
                // resets clearing.
                return
            }
            updateAttachmentVisibility()
            refreshSendButton()
            updateVoicePauseButton()
        } finally {
            clearing = false
        }
    }

    fun appendText(text: String) {
        // Empty text returns before anything else, so appending nothing never expands the bar.
        if (text.isEmpty()) return
        if (!draftActive) {
            ensureExpandedDraft()
        }
        val editable = editText.text
        if (editable == null) {
            editText.setText(text)
        } else {
            editable.append(text)
        }
        // The cursor goes to the end and is recorded there, and a pending selection restore is
        // cancelled so it cannot move the cursor back.
        val length = editText.text?.length ?: 0
        editText.setSelection(length)
        savedSelectionStart = length
        savedSelectionEnd = length
        selectionRestorePending = false
    }

    fun setTodos(todos: List<TodoItemBean>, expandTask: Boolean) {
        taskProgressShadow.visibility = if (todos.isEmpty()) View.GONE else View.VISIBLE
        taskProgressView.setTodos(todos, expandTask)
        updateTaskProgressVisibility()
    }

    private fun vibrate() {
        // A one-shot 50 ms pulse; it silently does nothing when no Vibrator service is available.
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return
        vibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE))
    }

    private fun notifyDraftChanged() {
        if (clearing) return
        onDraftChangedListener?.invoke()
    }

    fun updateUiMode(newMode: UiMode, requestFocus: Boolean = false) {
        // Each branch sets the full group of mode-dependent views, so the result depends only on
        // the new mode and the current flags, never on the previous mode.
        uiMode = newMode
        val density = resources.displayMetrics.density
        when (newMode) {
            UiMode.TEXT_COLLAPSED -> {
                currentMode = InputMode.TEXT
                voiceBottomBar.visibility = View.GONE
                singleLineLayout.visibility = View.VISIBLE
                textInputArea.visibility = View.VISIBLE
                bottomBar.visibility = View.GONE
                addCollapsedLayout.visibility = View.VISIBLE
                addCollapsedIcon.visibility = View.VISIBLE
                addExpandedLayout.visibility = View.GONE
                modelTierSelector.visibility = View.GONE
                voiceCollapsedIcon.visibility = View.VISIBLE
                cameraCollapsedIcon.visibility = View.VISIBLE
                // In the collapsed branch the expanded send icon is hidden, and
                // updateVoicePauseVisibility decides whether the collapsed pause icon appears.
                sendIcon.visibility = View.GONE
                updateVoicePauseVisibility()
                expandIcon.visibility = View.GONE
                editText.isSingleLine = true
                editText.maxLines = 1
                editText.ellipsize = TextUtils.TruncateAt.END
                editText.hint = inputHintText ?: context.getString(R.string.dumate_input_hint_collapsed)
                // The padding is converted from dp with rounding: at density 3.0, 8 dp gives 24 px
                // on both sides.
                val paddingPx = (8 * density + 0.5f).toInt()
                editText.setPaddingRelative(paddingPx, 0, paddingPx, 0)
                addCollapsedIcon.setBackgroundResource(R.drawable.ic_chat_input_add)
            }

            UiMode.TEXT_EXPANDED -> {
                currentMode = InputMode.TEXT
                voiceBottomBar.visibility = View.GONE
                singleLineLayout.visibility = View.VISIBLE
                textInputArea.visibility = View.VISIBLE
                bottomBar.visibility = View.VISIBLE
                addCollapsedLayout.visibility = View.GONE
                addCollapsedIcon.visibility = View.GONE
                addExpandedLayout.visibility = View.VISIBLE
                modelTierSelector.visibility =
                    if (modelTierEntryAllowed && UserLogicPrefs.isQueryModeChoiceEnabled()) View.VISIBLE else View.GONE
                voiceCollapsedIcon.visibility = View.GONE
                cameraCollapsedIcon.visibility = View.GONE
                sendCollapsedIcon.visibility = View.GONE
                editText.isSingleLine = false
                // The expanded editor grows to at most 5 lines; updateExpandIcon offers the
                // full-screen dialog once the text reaches more than 2 lines.
                editText.maxLines = 5
                editText.ellipsize = null
                editText.hint = inputHintText ?: context.getString(R.string.dumate_input_hint_expanded)
                val paddingPx = (16 * density + 0.5f).toInt()
                editText.setPaddingRelative(paddingPx, 0, paddingPx, 0)
                // The send icon depends on the text, attachments and conversation state, so it is
                // refreshed when entering expanded.
                refreshSendButton()
                editText.post { updateExpandIcon() }
                // Puts back the cursor saved when focus was lost, if saveSelection or insertSkill
                // asked for it.
                restoreSelectionLater()
            }

            UiMode.VOICE -> {
                currentMode = InputMode.VOICE
                singleLineLayout.visibility = View.GONE
                textInputArea.visibility = View.GONE
                bottomBar.visibility = View.GONE
                addCollapsedLayout.visibility = View.GONE
                addCollapsedIcon.visibility = View.GONE
                addExpandedLayout.visibility = View.GONE
                modelTierSelector.visibility = View.GONE
                voiceCollapsedIcon.visibility = View.GONE
                cameraCollapsedIcon.visibility = View.GONE
                sendCollapsedIcon.visibility = View.GONE
                sendIcon.visibility = View.GONE
                expandIcon.visibility = View.GONE
                voiceBottomBar.visibility = View.VISIBLE
                updateVoicePauseButton()
            }
        }
        // Focus is only requested for the expanded mode, and the keyboard is shown in a post after
        // the new layout.
        if (requestFocus && newMode == UiMode.TEXT_EXPANDED) {
            editText.requestFocus()
            editText.post { showKeyboardIfExpanded() }
        }
        // The expanded report is sent at once, and the collapsed report waits 250 ms. Expanding,
        // collapsing and expanding again within 250 ms cancels the pending runnable, so the
        // listener sees only true.
        val isExpanded = newMode == UiMode.TEXT_EXPANDED
        if (isExpanded != inputExpanded) {
            inputExpanded = isExpanded
            val runnable = pendingHideRunnable
            if (runnable != null) {
                removeCallbacks(runnable)
                pendingHideRunnable = null
            }
            if (isExpanded) {
                onInputExpandedChanged?.invoke(true)
            } else {
                // 延迟通知收起，避免焦点切换时的短暂抖动
                val hideRunnable = Runnable {
                    pendingHideRunnable = null
                    if (!inputExpanded) {
                        onInputExpandedChanged?.invoke(false)
                    }
                }
                pendingHideRunnable = hideRunnable
                postDelayed(hideRunnable, 250)
            }
        }
    }

    private fun refreshSendButton() {
        // The send icon exists only in TEXT_EXPANDED; the other modes show pause through their own
        // icons.
        if (uiMode != UiMode.TEXT_EXPANDED) {
            sendIcon.visibility = View.GONE
            return
        }
        // While the remote device is offline the button keeps the disabled look but stays enabled
        // and visible, so the tap still reaches the click handler that shows the offline toast.
        if (deviceOffline) {
            sendIcon.setBackgroundResource(R.drawable.ic_chat_input_send_disable)
            sendIcon.isEnabled = true
            sendIcon.visibility = View.VISIBLE
            return
        }
        // A running conversation turns the button into pause, even when the draft is empty.
        if (conversationRunning) {
            sendIcon.setBackgroundResource(R.drawable.ic_chat_input_pause)
            sendIcon.isEnabled = true
            sendIcon.visibility = View.VISIBLE
            return
        }
        // Whitespace-only text does not count, but a single quote or attachment is enough: an
        // empty field with one quote shows the enabled send icon.
        val hasText = !editText.text?.toString()?.trim().isNullOrEmpty()
        val hasAttachment =
            attachmentItems.isNotEmpty() || fileAttachmentItems.isNotEmpty() || quotes.isNotEmpty()
        if (hasText || hasAttachment) {
            sendIcon.setBackgroundResource(R.drawable.ic_chat_input_send_enable)
            sendIcon.isEnabled = true
            sendIcon.visibility = View.VISIBLE
        } else {
            sendIcon.setBackgroundResource(R.drawable.ic_chat_input_send_disable)
            sendIcon.isEnabled = false
            sendIcon.visibility = View.GONE
        }
    }

    // ========== 焦点 & 文本 ==========

    fun updateVoicePauseVisibility() {
        // The collapsed pause icon appears only while collapsed and only while a conversation is
        // running; otherwise it is hidden and disabled.
        if (uiMode == UiMode.TEXT_COLLAPSED && conversationRunning) {
            sendCollapsedIcon.visibility = View.VISIBLE
            sendCollapsedIcon.setBackgroundResource(R.drawable.ic_chat_input_pause)
            sendCollapsedIcon.isEnabled = true
        } else {
            sendCollapsedIcon.visibility = View.GONE
            sendCollapsedIcon.isEnabled = false
        }
    }

    fun updateVoicePauseButton() {
        // Does nothing outside VOICE; updateUiMode calls it when entering voice, so the voice bar
        // gets the current state then.
        if (uiMode != UiMode.VOICE) return
        if (conversationRunning) {
            sendInVoiceIcon.visibility = View.VISIBLE
            sendInVoiceIcon.setBackgroundResource(R.drawable.ic_chat_input_pause)
            sendInVoiceIcon.isEnabled = true
        } else {
            sendInVoiceIcon.visibility = View.GONE
        }
    }

    private fun updateCharCount() {
        // The counter appears once the length exceeds the threshold, with the current count
        // coloured. For 3200 characters the text is "3200/3000", and the first 4 characters get
        // the exceed colour.
        val len = editText.text?.length ?: 0
        if (len <= CHAR_COUNT_THRESHOLD) {
            charCountView.visibility = View.GONE
        } else {
            charCountView.visibility = View.VISIBLE
            val countText = "$len/$CHAR_COUNT_THRESHOLD"
            val span = SpannableString(countText)
            val countStr = len.toString()
            val color = ContextCompat.getColor(context, R.color.input_char_count_exceed)
            span.setSpan(ForegroundColorSpan(color), 0, countStr.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            charCountView.text = span
        }
    }

    private fun updateExpandIcon() {
        // The expand icon is limited to an active draft in the expanded mode with more than 2
        // laid-out lines.
        if (uiMode != UiMode.TEXT_EXPANDED) {
            expandIcon.visibility = View.GONE
            return
        }
        val showExpand = draftActive && editText.lineCount > 2
        expandIcon.visibility = if (showExpand) View.VISIBLE else View.GONE
        // The right padding reserves room for the icon: at density 3.0 it is 48 px, plus 84 px
        // while the icon shows, so text does not run under it.
        val endPadding = (16 * resources.displayMetrics.density + 0.5f).toInt()
        val iconWidth = (28 * resources.displayMetrics.density + 0.5f).toInt()
        editText.setPadding(editText.paddingLeft, 0, if (showExpand) endPadding + iconWidth else endPadding, 0)
    }

    fun updateAttachmentVisibility() {
        // The strip holds quotes as well as attachments, so any of the three lists keeps it
        // visible.
        val hasAny = quotes.isNotEmpty() || attachmentItems.isNotEmpty() || fileAttachmentItems.isNotEmpty()
        attachmentsLayout.visibility = if (hasAny) View.VISIBLE else View.GONE
    }

    fun updateTaskProgressVisibility() {
        val hasTaskContent = taskProgressShadow.visibility == View.VISIBLE ||
            browserSandboxPreviewView.visibility == View.VISIBLE
        taskProgressArea.visibility = if (hasTaskContent) View.VISIBLE else View.GONE
    }

    fun updateUploadProgress(id: String, progress: Int) {
        // Progress is clamped to 0..100, and images are searched before files. The "progress"
        // payload lets the adapter rebind only part of the row; an unknown id is ignored.
        val clamped = progress.coerceIn(0, 100)
        val imageIdx = attachmentItems.indexOfFirst { it.id == id }
        if (imageIdx >= 0) {
            attachmentItems[imageIdx].progress = clamped
            attachmentAdapter.notifyItemChanged(imageIdx, "progress")
            return
        }
        val fileIdx = fileAttachmentItems.indexOfFirst { it.id == id }
        if (fileIdx >= 0) {
            fileAttachmentItems[fileIdx].progress = clamped
            fileAttachmentAdapter.notifyItemChanged(fileIdx, "progress")
        }
    }

    fun updateAttachmentState(id: String, state: AttachmentState, progress: Int = 0) {
        // Besides the state and progress, the send button is refreshed. The draft listener hears
        // only about SUCCESS, because only successful uploads go into buildInputState.
        val imageIdx = attachmentItems.indexOfFirst { it.id == id }
        if (imageIdx >= 0) {
            attachmentItems[imageIdx].state = state
            attachmentItems[imageIdx].progress = progress
            attachmentAdapter.notifyItemChanged(imageIdx, "state")
            refreshSendButton()
            if (state == AttachmentState.SUCCESS) {
                notifyDraftChanged()
            }
            return
        }
        val fileIdx = fileAttachmentItems.indexOfFirst { it.id == id }
        if (fileIdx >= 0) {
            fileAttachmentItems[fileIdx].state = state
            fileAttachmentItems[fileIdx].progress = progress
            fileAttachmentAdapter.notifyItemChanged(fileIdx, "state")
            refreshSendButton()
            if (state == AttachmentState.SUCCESS) {
                notifyDraftChanged()
            }
        }
    }

    fun updateAttachmentStateById(id: String, state: AttachmentState, progress: Int = 0) {
        updateAttachmentState(id, state, progress)
    }

    fun remainingAttachmentSlots(): Int = MAX_ATTACHMENTS - attachmentItems.size

    fun remainingFileSlots(): Int = MAX_FILE_ATTACHMENTS - fileAttachmentItems.size

    fun getRemainingImageSlots(): Int = remainingAttachmentSlots()

    fun getRemainingFileSlots(): Int = remainingFileSlots()

    fun canAddFileAttachment(): Boolean = fileAttachmentItems.size < MAX_FILE_ATTACHMENTS

    fun isNotVoiceMode(): Boolean = uiMode != UiMode.VOICE

    // ========== 技能插入 / 选择 ==========

    fun getPluginIconRes(plus: Boolean): Int {
        // Plugins and skills get different chip icons; every place that builds a SkillTagSpan in
        // this view picks its icon here.
        return if (plus) R.drawable.ic_chat_input_plugin else R.drawable.ic_chat_input_skill
    }

    fun saveSelection() {
        // The raw selection is clamped to the text, so a stale cursor beyond the end is stored as
        // the end.
        val textLen = editText.text?.length ?: 0
        savedSelectionStart = editText.selectionStart.coerceIn(0, textLen)
        savedSelectionEnd = editText.selectionEnd.coerceIn(0, textLen)
        selectionRestorePending = true
    }

    fun restoreSelectionLater() {
        // Runs only once per save. The 80 ms delay lets the focus and layout changes settle first,
        // and an empty field is left alone.
        if (!selectionRestorePending) return
        selectionRestorePending = false
        editText.postDelayed({
            val textLen = editText.text?.length ?: 0
            if (textLen > 0) {
                val targetStart = savedSelectionStart.coerceIn(0, textLen)
                val targetEnd = savedSelectionEnd.coerceIn(0, textLen)
                editText.setSelection(targetStart, targetEnd)
            }
        }, 80)
    }

    fun markDraftActive() {
        // Unlike ensureExpandedDraft, this only sets the flag and does not change the UI.
        if (!draftActive) {
            draftActive = true
        }
    }

    fun resetSlashState() {
        slashIndex = -1
        slashPending = false
    }

    fun insertSkill(skillName: String, skillId: String, iconRes: Int, isPlugin: Boolean = false, invokeWay: String = "") {
        // Remembered before ensureExpandedDraft may switch the bar to expanded, so voice mode can
        // be restored afterwards.
        val wasVoice = uiMode == UiMode.VOICE
        if (!draftActive) ensureExpandedDraft()
        // The label is wrapped in U+FEFF zero-width no-break spaces, and the span covers the whole
        // run. "Search" becomes 8 characters, and the cursor moves past all of them.
        val display = "\uFEFF$skillName\uFEFF"
        val span = SpannableString(display)
        span.setSpan(
            SkillTagSpan(context, getPluginIconRes(isPlugin), skillName, skillId, isPlugin, invokeWay),
            0,
            display.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        val editable = editText.text ?: return
        val cursor = editText.selectionStart.coerceAtLeast(0)
        // A focused field inserts at its live cursor; an unfocused one uses the saved start, or
        // the live cursor when nothing has been saved (-1).
        val insertPos = if (editText.hasFocus() || savedSelectionStart < 0) {
            cursor.coerceIn(0, editable.length)
        } else {
            savedSelectionStart.coerceIn(0, editable.length)
        }
        editable.insert(insertPos, span)
        val newCursor = insertPos + display.length
        editText.setSelection(newCursor)
        savedSelectionStart = newCursor
        savedSelectionEnd = newCursor
        // In voice mode the bar goes back to VOICE without focusing; otherwise the field takes
        // focus, the keyboard is requested after 100 ms, and the cursor just placed is marked for
        // restoring.
        if (wasVoice) {
            selectionRestorePending = false
            updateUiMode(UiMode.VOICE)
        } else {
            selectionRestorePending = true
            editText.requestFocus()
            postDelayed({ showKeyboardIfExpanded() }, 100)
        }
    }

    fun insertSkillAtSlash(index: Int, skillName: String, skillId: String, iconRes: Int, isPlugin: Boolean = false, invokeWay: String = "") {
        if (!draftActive) ensureExpandedDraft()
        val editable = editText.text ?: return
        // The offset must still point at a '/'; if the user edited the text meanwhile, the tag is
        // inserted like a normal skill instead, and no character is removed.
        if (index < 0 || index >= editable.length || editable[index] != '/') {
            insertSkill(skillName, skillId, iconRes, isPlugin, invokeWay)
            slashPending = false
            return
        }
        // The '/' is replaced by the tag: in "ab /" with index 3, the slash is deleted, a "Search"
        // tag is inserted at 3, and the cursor lands at 11.
        editable.delete(index, index + 1)
        val display = "\uFEFF$skillName\uFEFF"
        val span = SpannableString(display)
        span.setSpan(
            SkillTagSpan(context, getPluginIconRes(isPlugin), skillName, skillId, isPlugin, invokeWay),
            0,
            display.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        editable.insert(index, span)
        val newCursor = index + display.length
        editText.setSelection(newCursor)
        savedSelectionStart = newCursor
        savedSelectionEnd = newCursor
        // Only a slash typed while expanded re-expands with focus; a slash typed in another mode
        // keeps the current UI.
        if (slashPending) {
            selectionRestorePending = true
            updateUiMode(UiMode.TEXT_EXPANDED, true)
        }
        slashIndex = -1
        slashPending = false
    }

    internal fun getSelectedSkillNames(): List<String> {
        // Returns the ids of the non-plugin tags, in text order, with duplicates removed so the
        // first occurrence wins.
        val editable = editText.text ?: return emptyList()
        return editable.getSpans(0, editable.length, SkillTagSpan::class.java)
            .sortedBy { editable.getSpanStart(it) }
            .filter { !it.isPlugin }
            .map { it.skillId }
            .distinct()
    }

    internal fun getSelectedPluginIds(): List<String> {
        // The same scan as getSelectedSkillNames, but keeping only plugin tags.
        val editable = editText.text ?: return emptyList()
        return editable.getSpans(0, editable.length, SkillTagSpan::class.java)
            .sortedBy { editable.getSpanStart(it) }
            .filter { it.isPlugin }
            .map { it.skillId }
            .distinct()
    }

    internal fun getSelectedPluginNames(): List<String> {
        // Plugin labels in text order; two plugins sharing a label count once.
        val editable = editText.text ?: return emptyList()
        return editable.getSpans(0, editable.length, SkillTagSpan::class.java)
            .sortedBy { editable.getSpanStart(it) }
            .filter { it.isPlugin }
            .map { it.label }
            .distinct()
    }

    internal fun getSelectedInvokeWays(): Map<String, String> {
        val editable = editText.text ?: return emptyMap()
        // A LinkedHashMap keeps text order. For each id, the first tag with a non-empty invoke way
        // wins, and tags with an empty invoke way are left out.
        val result = LinkedHashMap<String, String>()
        editable.getSpans(0, editable.length, SkillTagSpan::class.java).sortedBy { editable.getSpanStart(it) }
            .forEach { span ->
                if (span.invokeWay.isNotEmpty() && !result.containsKey(span.skillId)) {
                    result[span.skillId] = span.invokeWay
                }
            }
        return result
    }

    internal fun getTextWithSkillFormatted(): String {
        val editable = editText.text ?: return ""
        // Rebuilds the text with each tag replaced by "label（id）", dropping the tag's own
        // characters. With "do ", a "Search" tag with id s1, then " now", the result is "do
        // Search（s1） now", trimmed at both ends.
        val spans = editable.getSpans(0, editable.length, SkillTagSpan::class.java).sortedBy { editable.getSpanStart(it) }
        val sb = StringBuilder()
        var cursor = 0
        spans.forEach { span ->
            val start = editable.getSpanStart(span)
            val end = editable.getSpanEnd(span)
            sb.append(editable.subSequence(cursor, start))
            sb.append("${span.label}（${span.skillId}）")
            cursor = end
        }
        sb.append(editable.subSequence(cursor, editable.length))
        return sb.toString().trim()
    }

    // ========== 附件操作 ==========

    fun removeQuote(item: InputQuote) {
        // Equal quotes are removed one at a time; when nothing matches, nothing is refreshed or
        // notified.
        if (!quotes.remove(item)) return
        quoteAdapter.submitItems(quotes.toList())
        updateAttachmentVisibility()
        refreshSendButton()
        notifyDraftChanged()
    }

    fun removeAttachment(index: Int) {
        // An upload still in progress is cancelled through the listener before its row is dropped.
        if (index !in attachmentItems.indices) return
        val att = attachmentItems[index]
        if (att.state.isInProgress()) {
            onCancelUploadListener?.invoke(att.id)
        }
        attachmentItems.removeAt(index)
        attachmentAdapter.submitList(attachmentItems.toList())
        updateAttachmentVisibility()
        refreshSendButton()
        notifyDraftChanged()
    }

    fun removeFileAttachment(index: Int) {
        if (index !in fileAttachmentItems.indices) return
        val att = fileAttachmentItems[index]
        if (att.state.isInProgress()) {
            onCancelUploadListener?.invoke(att.id)
        }
        fileAttachmentItems.removeAt(index)
        fileAttachmentAdapter.submitList(fileAttachmentItems.toList())
        updateAttachmentVisibility()
        refreshSendButton()
        notifyDraftChanged()
    }

    private fun previewAttachment(index: Int) {
        // The display name falls back to "index.extension" when the provider query throws or gives
        // no name; the extension is passed as the type argument of openFilePreview.
        if (index !in attachmentItems.indices) return
        val att = attachmentItems[index]
        val resolver = context.contentResolver
        val extension = att.getExtension(resolver)
        val displayName = runCatching { queryDisplayName(att.uri) }.getOrNull() ?: "$index.$extension"
        openFilePreview(att.upload.objectKey, displayName, extension)
    }

    private fun previewFile(index: Int) {
        // Text files open in the local text preview, with the pasted text passed along. Other
        // files go to the web preview only when FileNameFormatter accepts their name.
        if (index !in fileAttachmentItems.indices) return
        val item = fileAttachmentItems[index]
        val extension = item.getExtension(context.contentResolver)
        val displayName = item.fileName.ifBlank { "$index.$extension" }
        if (extension.equals("txt", ignoreCase = true)) {
            DuMateTextPreviewActivity.start(
                context,
                item.uri,
                displayName,
                item.fileSize,
                item.pastedText
            )
            return
        }
        if (!FileNameFormatter.isPreviewable(item.fileName)) return
        openFilePreview(item.upload.objectKey, displayName, extension)
    }

    fun openFilePreview(bosObjectKey: String?, requestedFilename: String?, mimeType: String?) {
        // Without an object key there is nothing to preview, so the call returns. Each query value
        // is URI-encoded before the page opens in the web activity.
        if (bosObjectKey.isNullOrEmpty()) return
        val url = Hosts.resolveBaseUrl(Hosts.ApiType.BCE) +
            RequestUrls.apiPath("/filePreview") +
            "?path=" + Uri.encode(bosObjectKey) +
            "&name=" + Uri.encode(requestedFilename) +
            "&type=" + Uri.encode(mimeType) +
            "&source=bosObjectKey"
        DuMateWebActivity.startWebActivity(context, url, null, false)
    }

    fun isVideoUri(uri: Uri): Boolean {
        // The resolver's MIME type is preferred. When it is unavailable, the type is inferred from
        // the URI's file extension, and an unknown extension counts as not a video.
        val mime = runCatching { context.contentResolver.getType(uri) }.getOrNull()
        if (mime != null) {
            return mime.startsWith("video/")
        }
        val ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString())?.lowercase()
        val inferred = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
        return inferred?.startsWith("video/") == true
    }

    fun takePersistableUri(uri: Uri) {
        // Only content URIs can hold a persistable grant; failures, such as a URI granted without
        // the persistable flag, are swallowed by runCatching.
        if (uri.scheme != "content") return
        runCatching {
            context.contentResolver.takePersistableUriPermission(
                uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
        }
    }

    fun queryDisplayName(uri: Uri): String? {
        // Reads DISPLAY_NAME from the first row and closes the cursor through use; it returns null
        // when the resolver returns no cursor, the row set is empty, or the column is missing.
        val cursor = context.contentResolver.query(uri, null, null, null, null) ?: return null
        return cursor.use {
            if (it.moveToFirst()) {
                val idx = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (idx >= 0) it.getString(idx) else null
            } else null
        }
    }

    fun sanitizeFileName(name: String): String {
        // Each character that is unsafe in a file name, including line breaks and tabs, becomes an
        // underscore, so "a/b:c" gives "a_b_c".
        return name.replace(Regex("[\\\\/:*?\"<>|\\r\\n\\t]"), "_")
    }

    // ========== 展开对话框 ==========

    fun showExpandDialog() {
        // Opens a full-screen editor over a copy of the text. The local editText and closeIcon
        // shadow this view's fields, which is why the dismiss handler uses this@DuMateInputView.
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_input_expand)

        val editText = dialog.findViewById<EditText>(R.id.etExpandInput)
        (editText as? LongPasteAwareEditText)?.onPasteTextIntercepted = { text -> queryLongText(text) }
        val closeIcon = dialog.findViewById<ImageView>(R.id.ivCollapse)
        val sendIcon = dialog.findViewById<ImageView>(R.id.ivExpandSend)

        editText.setText(this.editText.text)
        editText.setSelection(editText.text?.length ?: 0)

        fun updateSendIcon() {
            // Unlike refreshSendButton, this counts untrimmed text and ignores attachments, so
            // whitespace alone enables sending here.
            val hasText = editText.text?.toString().orEmpty().isNotEmpty()
            sendIcon.isEnabled = hasText
        }
        updateSendIcon()

        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) { updateSendIcon() }
        })

        // Collapse and send both dismiss the dialog, so this flag tells the dismiss handler which
        // one it was.
        var shouldSend = false

        closeIcon.setOnClickListener {
            DiagnosticUiRecorder.record(DiagnosticUiRecorder.Surface.INPUT_EXPAND_DIALOG, DiagnosticUiRecorder.Target.COLLAPSE)
            dialog.dismiss()
        }
        sendIcon.setOnClickListener {
            DiagnosticUiRecorder.record(DiagnosticUiRecorder.Surface.INPUT_EXPAND_DIALOG, DiagnosticUiRecorder.Target.SEND)
            shouldSend = true
            dialog.dismiss()
        }

        // Every dismissal, including back, copies the dialog text back into the bar before an
        // optional send, so edits are never lost.
        dialog.setOnDismissListener {
            val content = editText.text
            this@DuMateInputView.editText.setText(content)
            this@DuMateInputView.editText.setSelection(this@DuMateInputView.editText.text?.length ?: 0)
            refreshSendButton()
            this@DuMateInputView.editText.post { updateExpandIcon() }
            if (shouldSend) {
                submitMessage(false)
            }
        }

        val window = dialog.window
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            window.setBackgroundDrawableResource(android.R.color.transparent)
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            window.setDimAmount(0.7f)
        }

        dialog.show()

        // Called after show so the dialog root is attached and has a screen position to measure.
        alignDialogTitle(dialog)

        editText.requestFocus()
        post {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    fun alignDialogTitle(dialog: Dialog) {
        // Pushes the dialog content below the host title bar. With the title bar bottom at 300 px
        // and the dialog top at 100 px, the gap is 200 and topMargin grows by 200; a gap of 0 or
        // less changes nothing.
        val hostTitleBar = rootView?.findViewById<View>(R.id.titleBar) ?: return
        val dialogRoot = dialog.findViewById<View>(R.id.expandInputRoot) ?: return
        dialogRoot.post {
            val location = IntArray(2)
            hostTitleBar.getLocationOnScreen(location)
            val hostTitleBottom = location[1] + hostTitleBar.height
            val dialogLocation = IntArray(2)
            dialogRoot.getLocationOnScreen(dialogLocation)
            val dialogCurrentTop = dialogLocation[1]
            val gap = hostTitleBottom - dialogCurrentTop
            if (gap <= 0) return@post
            val params = dialogRoot.layoutParams as? ViewGroup.MarginLayoutParams ?: return@post
            params.topMargin += gap
            dialogRoot.layoutParams = params
        }
    }

    // ========== 键盘 ==========

    private fun showKeyboardIfExpanded() {
        // Asks for the keyboard only while expanded and focused, so delayed calls do nothing after
        // the user has left the field.
        if (uiMode == UiMode.TEXT_EXPANDED && editText.hasFocus()) {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    fun onKeyboardVisibilityChanged(visible: Boolean) {
        // The tips text and the white background follow the keyboard in every mode, including
        // voice; only the mode switching below is skipped in voice.
        aiGenerateTipsText.visibility = if (visible) View.GONE else View.VISIBLE
        setBackgroundResource(if (visible) android.R.color.transparent else R.color.white)
        if (uiMode == UiMode.VOICE) return
        if (visible) {
            if (editText.hasFocus()) {
                updateUiMode(UiMode.TEXT_EXPANDED)
            }
        } else {
            // Hiding the keyboard by any means collapses the bar and releases a callback waiting
            // from collapseThen.
            if (editText.hasFocus()) {
                editText.clearFocus()
            }
            updateUiMode(UiMode.TEXT_COLLAPSED)
            val callback = pendingCollapseCallback
            if (callback != null) {
                pendingCollapseCallback = null
                post { callback() }
            }
        }
    }

    // ========== Toast ==========

    private fun showLongPasteToast() {
        val density = resources.displayMetrics.density
        // Builds a custom toast: a 16 dp icon and a label with a 6 dp gap, inside 14 dp by 8 dp
        // padding.
        val iconSize = (16 * density + 0.5f).toInt()
        val paddingH = (14 * density + 0.5f).toInt()
        val paddingV = (8 * density + 0.5f).toInt()

        val container = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            background = ContextCompat.getDrawable(context, R.drawable.bg_toast)
            setPadding(paddingH, paddingV, paddingH, paddingV)
        }

        val icon = ImageView(context).apply {
            setImageResource(R.drawable.ic_long_paste_toast)
        }
        container.addView(icon, LinearLayout.LayoutParams(iconSize, iconSize).apply {
            marginEnd = (6 * density + 0.5f).toInt()
        })

        container.addView(TextView(context).apply {
            text = "已将超长文本转为附件"
            setTextColor(Color.WHITE)
            textSize = 14f
            gravity = Gravity.CENTER_VERTICAL
        })

        ToastUtils.getInstance().showCustomView(container)
    }

    // ========== 草稿 & 变更通知 ==========

    fun notifyInputActivity(active: Boolean = editText.hasFocus()) {
        // The default argument is evaluated at each call, so without an explicit true only a
        // focused field reports its length.
        if (!active) return
        val listener = onInputActivityListener ?: return
        listener(editText.text?.length ?: 0)
    }

    fun ensureExpandedDraft() {
        // A no-op once the draft is active; expandDraft is the variant that re-expands even then.
        if (draftActive) return
        draftActive = true
        updateAttachmentVisibility()
        updateUiMode(UiMode.TEXT_EXPANDED, true)
        post { updateExpandIcon() }
    }

    fun expandDraft() {
        // The voice bar is never replaced here.
        if (uiMode == UiMode.VOICE) return
        if (!draftActive) {
            draftActive = true
            updateAttachmentVisibility()
        }
        updateUiMode(UiMode.TEXT_EXPANDED, true)
        post { updateExpandIcon() }
    }

    fun resetDraftState() {
        // Returns early when there is nothing to reset: no active draft, no action dialog marked
        // shown, and not in voice.
        if (!draftActive && !actionDialogShown && uiMode != UiMode.VOICE) return
        draftActive = false
        actionDialogShown = false
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(editText.windowToken, 0)
        clearing = true
        try {
            editText.setText("")
            editText.clearFocus()
            attachmentItems.clear()
            attachmentAdapter.submitList(emptyList())
            fileAttachmentItems.clear()
            fileAttachmentAdapter.submitList(emptyList())
            updateAttachmentVisibility()
            expandIcon.visibility = View.GONE
            setActionDialogShown(false)
            addExpandedLayout.visibility = View.VISIBLE
            addExpandedIcon.visibility = View.VISIBLE
            cameraInInputIcon.visibility = View.VISIBLE
            updateUiMode(UiMode.TEXT_COLLAPSED)
        } finally {
            clearing = false
        }
    }

    /**
     * The mode in effect before clearing decides the result: voice stays voice, and every text
     * mode collapses.
     */
    fun clearAll() {
        pendingPassiveAskType = null
        pendingUndertakeScene = null
        val previousMode = uiMode
        clearing = true
        try {
            editText.setText("")
            quotes.clear()
            quoteAdapter.submitItems(emptyList())
            attachmentItems.clear()
            attachmentAdapter.submitList(emptyList())
            fileAttachmentItems.clear()
            fileAttachmentAdapter.submitList(emptyList())
            updateAttachmentVisibility()
            if (previousMode == UiMode.VOICE) {
                updateUiMode(UiMode.VOICE)
            } else {
                updateUiMode(UiMode.TEXT_COLLAPSED)
            }
        } finally {
            clearing = false
        }
        // Runs after the finally block has lowered the clearing flag, so the owner sees the input
        // already emptied.
        onDidSendListener?.invoke()
    }

    /** Whether the send button currently accepts a tap (the page's input plugin asks this). */
    fun isSendEnabled(): Boolean = sendIcon.isEnabled

    /** The delegates clear the input this way once a message is sent. */
    fun clearForSend() {
        clearAll()
    }

    /** The delegates reset the input this way when the session changes. */
    fun resetInput() {
        resetDraftState()
    }

    fun clearAllSilently() {
        // Like clearAll, but it does not fire onDidSendListener, keeps the one-shot fields, and
        // always ends collapsed, even from voice.
        clearing = true
        try {
            editText.setText("")
            attachmentItems.clear()
            attachmentAdapter.submitList(emptyList())
            fileAttachmentItems.clear()
            fileAttachmentAdapter.submitList(emptyList())
            updateAttachmentVisibility()
            updateUiMode(UiMode.TEXT_COLLAPSED)
        } finally {
            clearing = false
        }
    }

    fun clearTextOnly() {
        // Only the text is replaced, and the TextWatcher still reports the change, because
        // clearing is not set here.
        pendingPassiveAskType = null
        pendingUndertakeScene = null
        editText.setText("")
    }

    fun collapseInput() {
        updateUiMode(UiMode.TEXT_COLLAPSED)
    }

    fun exitTextInput() {
        // Saves the cursor before dropping focus, so the next expansion restores it; voice mode is
        // left alone.
        if (uiMode == UiMode.VOICE) return
        saveSelection()
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(editText.windowToken, 0)
        editText.clearFocus()
        updateUiMode(UiMode.TEXT_COLLAPSED)
    }

    fun expandInput() {
        // Expands with focus and keyboard without marking the draft active.
        updateUiMode(UiMode.TEXT_EXPANDED, true)
    }

    fun expandAndFocus() {
        // Unlike ensureExpandedDraft, this expands even when the draft is already active; the
        // keyboard request waits 100 ms for the focus change.
        if (!draftActive) {
            draftActive = true
            updateAttachmentVisibility()
        }
        updateUiMode(UiMode.TEXT_EXPANDED)
        editText.requestFocus()
        postDelayed({ showKeyboardIfExpanded() }, 100)
        post { updateExpandIcon() }
    }

    /** Shows the expanded text input with focus and keyboard. */
    fun showTextExpanded() {
        expandAndFocus()
    }

    fun focusExpanded() {
        // Expands and focuses without touching the draft flag or the expand icon.
        updateUiMode(UiMode.TEXT_EXPANDED)
        editText.requestFocus()
        postDelayed({ showKeyboardIfExpanded() }, 100)
    }

    fun switchToVoiceAndHideKeyboard() {
        // The mode switches before focus is cleared, so the focus listener, which ignores voice
        // mode, does not collapse the bar back to text.
        if (uiMode == UiMode.VOICE) return
        switchToVoiceMode()
        updateVoicePauseButton()
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(editText.windowToken, 0)
        editText.clearFocus()
    }

    fun switchToVoiceMode() {
        updateUiMode(UiMode.VOICE)
    }

    fun pauseConversation() {
        // Logs the pause and delegates it; this view does not change conversationRunning itself.
        UbcLogger.reportInvokeCut(true, "reply_pause")
        onPauseClickListener?.invoke()
    }

    fun hideActionDialog() {
        // The owner's close callback runs before the local flag and icons are reset.
        onActionDialogCloseClickListener?.invoke()
        setActionDialogShown(false)
    }

    private fun openAddAction() {
        // Hides the keyboard, clears focus and collapses the bar, and only then notifies the
        // listener.
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(editText.windowToken, 0)
        editText.clearFocus()
        updateUiMode(UiMode.TEXT_COLLAPSED)
        onAddActionClickListener?.invoke()
    }

    private fun runWithLoginCheck(action: () -> Unit) {
        // Without a login checker the action runs immediately.
        val check = loginCheckCallback
        if (check != null) {
            check(action)
        } else {
            action()
        }
    }

    // ========== 消息提交 ==========

    private fun submitMessage(closeDialog: Boolean) {
        // A completely empty draft is ignored without a toast. Uploads still running block the
        // send before failed ones do, so a draft with one uploading and one failed file shows the
        // "uploading" toast.
        val content = getTextWithSkillFormatted()
        if (content.isEmpty() && attachmentItems.isEmpty() && fileAttachmentItems.isEmpty() && quotes.isEmpty()) return

        if (attachmentItems.any { it.state.isInProgress() } || fileAttachmentItems.any { it.state.isInProgress() }) {
            ToastUtils.showToast("文件正在上传中，请稍后")
            return
        }

        if (attachmentItems.any { it.state.isFailed() } || fileAttachmentItems.any { it.state.isFailed() }) {
            ToastUtils.showToast("文件上传失败")
            return
        }

        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(editText.windowToken, 0)
        // The keyboard is hidden and focus cleared here, but the draft stays until the owner
        // clears it.
        editText.clearFocus()

        // Collections are passed as copies or freshly computed lists, so later edits to the draft
        // cannot change what the listener received.
        onSendButtonClickListener?.invoke(
            content,
            attachmentItems.toList(),
            fileAttachmentItems.toList(),
            getSelectedSkillNames(),
            getSelectedPluginIds(),
            getSelectedPluginNames(),
            getSelectedInvokeWays(),
            closeDialog,
            getQuotesSnapshot()
        )
    }

    fun submitMessageFromDialog() {
        submitMessage(true)
    }

    fun submitMessageDefault() {
        submitMessage(false)
    }

    // ========== 长文本拦截 ==========

    private fun queryLongText(text: CharSequence): Boolean {
        // Only pastes longer than 3000 characters are handled. The file name is the first 20
        // characters of the trimmed text, sanitized, plus ".txt"; a blank paste uses a fixed
        // fallback name.
        if (text.length <= LONG_PASTE_CHAR_THRESHOLD) return false
        val content = text.toString()
        val extracted = content.trim().take(20)
        val rawName = sanitizeFileName(if (extracted.isBlank()) "超长文本" else extracted) + ".txt"
        // Returns false without a listener, leaving the paste unhandled; true means the text has
        // gone to the listener.
        val handler = onLongPasteTextFileListener ?: return false
        handler(rawName, content) { accepted ->
            if (accepted) post { showLongPasteToast() }
        }
        return true
    }

    // ========== onTouch ==========

    inner class TextInputTouchListener : View.OnTouchListener {
        /**
         * Decides per gesture whether a press on the text bar is a tap (focus and keyboard) or a
         * hold (voice gesture). tracking is fixed at ACTION_DOWN, and longPressTriggered is set by
         * the delayed runnable.
         */
        private val handler = Handler(Looper.getMainLooper())
        private var pressing = false
        private var longPressTriggered = false
        private var tracking = false
        private var lastRawX = 0f
        private var lastRawY = 0f
        private var currentZone = VoiceGestureZone.RELEASE_SEND
        /**
         * Runs 200 ms after a tracked down unless the finger has lifted. It computes the starting
         * zone from the last known position and reports an active gesture.
         */
        private val longPressRunnable = Runnable {
            if (pressing) {
                DiagnosticUiRecorder.record(
                    DiagnosticUiRecorder.Surface.INPUT_COLLAPSED,
                    DiagnosticUiRecorder.Target.TEXT_INPUT,
                    DiagnosticUiRecorder.Action.LONG_PRESS
                )
                longPressTriggered = true
                val zone = resolveVoiceZone(lastRawX, lastRawY)
                currentZone = zone
                Log.d("VoiceInput", "onTextInputLongPressTriggered zone=$zone rawX=$lastRawX rawY=$lastRawY")
                vibrate()
                onVoiceGestureStateChanged?.invoke(VoiceGestureState(true, zone, lastRawX, lastRawY))
            }
        }

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // Only an unfocused, empty field is tracked, and the event is consumed.
                    // Otherwise the listener returns false and the EditText handles the touch
                    // itself.
                    val hasFocus = editText.hasFocus()
                    val hasText = editText.text?.toString()?.isNotEmpty() == true
                    // 未聚焦且无文本时，长按进入语音输入
                    if (!hasFocus && !hasText) {
                        tracking = true
                        pressing = true
                        lastRawX = event.rawX
                        lastRawY = event.rawY
                        currentZone = VoiceGestureZone.RELEASE_SEND
                        Log.d("VoiceInput", "onTextInputDown rawX=$lastRawX rawY=$lastRawY")
                        handler.postDelayed(longPressRunnable, 200)
                        return true
                    }
                    tracking = false
                    return false
                }

                MotionEvent.ACTION_MOVE -> {
                    // While held, the last position is kept up to date for the long-press
                    // runnable; before the long press fires, moves are consumed without reporting.
                    if (!pressing) return false
                    lastRawX = event.rawX
                    lastRawY = event.rawY
                    if (longPressTriggered) {
                        val zone = resolveVoiceZone(event.rawX, event.rawY)
                        if (zone != currentZone) {
                            // Vibration marks entry into a cancel or edit zone, but not the return
                            // to the release zone.
                            if (zone == VoiceGestureZone.CANCEL_SEND || zone == VoiceGestureZone.EDIT) {
                                vibrate()
                            }
                            currentZone = zone
                        }
                        Log.d("VoiceInput", "onTextInputMove zone=$zone rawX=${event.rawX} rawY=${event.rawY}")
                        onVoiceGestureStateChanged?.invoke(VoiceGestureState(true, zone, event.rawX, event.rawY))
                    }
                    return true
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // The long press is cancelled on every up or cancel, so a release before 200
                    // ms never starts a voice gesture.
                    pressing = false
                    handler.removeCallbacks(longPressRunnable)
                    if (!tracking) return false
                    // After a long press, the final zone is reported twice: as an inactive gesture
                    // state and as the up event, and the flag is cleared for the next press.
                    if (longPressTriggered) {
                        val zone = resolveVoiceZone(event.rawX, event.rawY)
                        Log.d("VoiceInput", "onTextInputUp finalZone=$zone rawX=${event.rawX} rawY=${event.rawY}")
                        vibrate()
                        onVoiceGestureStateChanged?.invoke(VoiceGestureState(false, zone, event.rawX, event.rawY))
                        onVoiceGestureUp?.invoke(zone)
                        longPressTriggered = false
                    } else {
                        // A short tap on the empty bar focuses the field, which expands it through
                        // the focus listener, and requests the keyboard.
                        if (!editText.hasFocus()) {
                            editText.requestFocus()
                        }
                        showKeyboardIfExpanded()
                    }
                    return true
                }

                else -> return false
            }
        }
    }

    inner class VoiceTouchListener : View.OnTouchListener {
        /**
         * Same hold-to-talk logic as TextInputTouchListener, but every down is tracked, since the
         * voice bar has no text or focus state to check.
         */
        private val handler = Handler(Looper.getMainLooper())
        private var pressing = false
        private var longPressTriggered = false
        private var lastRawX = 0f
        private var lastRawY = 0f
        private var currentZone = VoiceGestureZone.RELEASE_SEND
        private val longPressRunnable = Runnable {
            if (pressing) {
                DiagnosticUiRecorder.record(
                    DiagnosticUiRecorder.Surface.INPUT_VOICE,
                    DiagnosticUiRecorder.Target.VOICE,
                    DiagnosticUiRecorder.Action.LONG_PRESS
                )
                longPressTriggered = true
                val zone = resolveVoiceZone(lastRawX, lastRawY)
                currentZone = zone
                Log.d("VoiceInput", "onVoiceLongPressTriggered zone=$zone rawX=$lastRawX rawY=$lastRawY")
                vibrate()
                onVoiceGestureStateChanged?.invoke(VoiceGestureState(true, zone, lastRawX, lastRawY))
            }
        }

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    pressing = true
                    lastRawX = event.rawX
                    lastRawY = event.rawY
                    currentZone = VoiceGestureZone.RELEASE_SEND
                    Log.d("VoiceInput", "onVoiceDown rawX=$lastRawX rawY=$lastRawY")
                    // The pressed view shrinks to 95% over 100 ms and springs back on up or
                    // cancel, whether or not the long press fired.
                    v.animate().scaleX(0.95f).scaleY(0.95f).setDuration(100).start()
                    handler.postDelayed(longPressRunnable, 200)
                    return true
                }

                MotionEvent.ACTION_MOVE -> {
                    if (!pressing) return false
                    lastRawX = event.rawX
                    lastRawY = event.rawY
                    if (longPressTriggered) {
                        val zone = resolveVoiceZone(event.rawX, event.rawY)
                        if (zone != currentZone) {
                            if (zone == VoiceGestureZone.CANCEL_SEND || zone == VoiceGestureZone.EDIT) {
                                vibrate()
                            }
                            currentZone = zone
                        }
                        Log.d("VoiceInput", "onVoiceMove zone=$zone rawX=${event.rawX} rawY=${event.rawY}")
                        onVoiceGestureStateChanged?.invoke(VoiceGestureState(true, zone, event.rawX, event.rawY))
                    }
                    return true
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    pressing = false
                    handler.removeCallbacks(longPressRunnable)
                    v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start()
                    if (longPressTriggered) {
                        val zone = resolveVoiceZone(event.rawX, event.rawY)
                        Log.d("VoiceInput", "onVoiceUp finalZone=$zone rawX=${event.rawX} rawY=${event.rawY}")
                        vibrate()
                        onVoiceGestureStateChanged?.invoke(VoiceGestureState(false, zone, event.rawX, event.rawY))
                        onVoiceGestureUp?.invoke(zone)
                        longPressTriggered = false
                    }
                    return true
                }

                else -> return false
            }
        }
    }

    /**
     * InputMode has only TEXT and VOICE; updateUiMode maps both text UI modes to TEXT.
     */
    enum class InputMode {
        TEXT,
        VOICE
    }

    enum class UiMode {
        /** 折叠单行 */
        TEXT_COLLAPSED,
        /** 输入中展开（展开态） */
        TEXT_EXPANDED,
        /** 语音 */
        VOICE
    }

    companion object {
        /**
         * There are separate caps for images (10) and files (100). The long-paste limit and the
         * character counter limit are separate constants that happen to share the value 3000.
         */
        private const val MAX_ATTACHMENTS = 10
        private const val MAX_FILE_ATTACHMENTS = 100
        private const val LONG_PASTE_CHAR_THRESHOLD = 3000
        private const val CHAR_COUNT_THRESHOLD = 3000
    }

}
