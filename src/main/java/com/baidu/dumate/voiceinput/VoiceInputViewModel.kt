/*
 * Runs press-to-talk voice input. A gesture down starts the recorder and a one-second countdown
 * loop, moves track the finger's zone, and a gesture up either discards the clip or finishes it.
 * Finishing stops the recorder, uploads the file, records the upload for tracing, recognizes the
 * uploaded speech URL with retry, then emits a send or fill-text effect and deletes the local
 * file. Lasting UI state flows through one state flow, while toasts and recognized text go out as
 * one-shot effects. Record, upload and recognize failures share one path that hides the overlay,
 * reports analytics and shows a toast.
 */
package com.baidu.dumate.voiceinput

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.report.VoiceInputReporter
import com.baidu.dumate.otel.OtelTracing
import com.baidu.dumate.otel.VoiceUploadRecord
import com.baidu.dumate.request.HttpException
import com.baidu.dumate.request.VoiceRecognizeException
import com.baidu.dumate.request.VoiceRecognizeRequest
import com.baidu.ubc.UbcLogger
import com.baidubce.BceServiceException
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

// 语音输入 ViewModel：管理录音、识别流程与 UI 状态
class VoiceInputViewModel(application: Application) : AndroidViewModel(application) {
    private val mutableState = MutableStateFlow(VoiceInputUiState())
    val state: StateFlow<VoiceInputUiState> = mutableState.asStateFlow()

    /**
     * Created with no replay and no buffer, so an effect emitted while nothing collects is lost
     * rather than kept for a later collector.
     */
    private val events = MutableSharedFlow<VoiceInputEffect>()
    val eventFlow: SharedFlow<VoiceInputEffect> = events.asSharedFlow()

    /**
     * Built on first use, and the level callback writes each reported level into the state as
     * volumePercent. onCleared touches it too, so it is created there even if no recording ever
     * ran.
     */
    private val recorder by lazy {
        VoiceRecorder(getApplication()).apply {
            onLevelChanged = { level -> mutableState.update { it.copy(volumePercent = level) } }
        }
    }
    private val audioUploader by lazy { AudioUploader(getApplication()) }

    private var countdownJob: Job? = null
    private var recognizeJob: Job? = null
    /**
     * Set when recording starts, and the anchor for the short-clip check, the countdown and the
     * reported duration.
     */
    private var startTimeMs: Long = 0L
    private var sessionIdProvider: (() -> String)? = null
    var resultHandler: ((String) -> Unit)? = null
        private set
    var errorHandler: ((Throwable) -> Unit)? = null
        private set

    /**
     * The session provider is always replaced, but a null handler keeps the previous one. Without
     * a provider, analytics report an empty session id.
     */
    fun setCallbacks(
        sessionIdProvider: () -> String,
        resultHandler: ((String) -> Unit)?,
        errorHandler: ((Throwable) -> Unit)?,
    ) {
        this.sessionIdProvider = sessionIdProvider
        if (resultHandler != null) this.resultHandler = resultHandler
        if (errorHandler != null) this.errorHandler = errorHandler
    }

    /**
     * Every exit path calls this to stop the countdown and clear its tip, so no stale tip remains
     * after recording ends.
     */
    fun resetRecognizeState() {
        countdownJob?.cancel()
        countdownJob = null
        mutableState.update { it.copy(tip = "") }
    }

    /**
     * Cancelling the recognize job runs its finally block, which still deletes that job's file.
     */
    fun cancelRecognition() {
        recognizeJob?.cancel()
        recognizeJob = null
        OtelTracing.clearPendingVoiceUploads()
        recorder.stopAndDelete()
        resetRecognizeState()
        mutableState.update {
            it.copy(
                transcript = "",
                isOverlayVisible = false,
                isPressed = false
            )
        }
    }

    /**
     * The toast is launched in its own coroutine because this is also called from code that cannot
     * suspend.
     */
    private fun failRecognize(stage: String, error: Throwable) {
        OtelTracing.clearPendingVoiceUploads()
        reportAnalytics(success = false, objectId = "", text = "", stage = stage, error = error)
        reportRecognizeResult(false)
        mutableState.update {
            it.copy(asrState = AsrState.ERROR, transcript = "", isOverlayVisible = false, isPressed = false)
        }
        viewModelScope.launch { events.emit(VoiceInputEffect.ShowToast("语音识别失败，请重试")) }
    }

    fun finishAndRecognize(isEdit: Boolean) {
        val duration = System.currentTimeMillis() - startTimeMs
        resetRecognizeState()
        // A clip shorter than one second is discarded without upload. For example, a release 800
        // ms after start shows the too-short toast.
        if (duration < 1000L) {
            recorder.stopAndDelete()
            mutableState.update {
                it.copy(
                    transcript = "",
                    isOverlayVisible = false,
                    isPressed = false
                )
            }
            viewModelScope.launch { events.emit(VoiceInputEffect.ShowToast("说话时间太短")) }
            return
        }
        // RECOGNIZING is set before stopping the recorder, so gesture moves and ups are ignored
        // and startRecording refuses until the job ends.
        mutableState.update { it.copy(asrState = AsrState.RECOGNIZING, isPressed = false) }

        val file = recorder.stopRecording()
        if (file == null) {
            failRecognize("record", IllegalStateException("record file empty"))
            return
        }

        recognizeJob = viewModelScope.launch {
            try {
                // On upload failure the error handler is invoked, and only here. getOrElse then
                // ends the coroutine, and the finally block still removes the file.
                val uploadResult = runCatching { audioUploader.upload(file) }
                    .onFailure {
                        errorHandler?.invoke(it)
                        failRecognize("upload", it)
                    }
                    .getOrElse { return@launch }

                // A zero-length file is reported with a null size instead of 0.
                val fileSize = file.length().takeIf { it > 0 }
                OtelTracing.recordVoiceUpload(
                    upload = VoiceUploadRecord(
                        bosPath = uploadResult.objectId,
                        filename = file.name,
                        size = fileSize,
                        mime = "audio/mp4",
                        latencyMs = uploadResult.uploadLatencyMs,
                    )
                )

                // Recognition works from the uploaded speech URL, not from the local file.
                val text = runCatching {
                    VoiceRecognizeRequest().recognizeWithRetry(uploadResult.speechUrl)
                }.onFailure {
                    failRecognize("recognize", it)
                }.getOrElse { return@launch }

                // The result handler receives the speech URL. The recognized text reaches the UI
                // only through the effect below.
                resultHandler?.invoke(uploadResult.speechUrl)
                reportAnalytics(true, uploadResult.objectId, text, stage = null, error = null)
                reportRecognizeResult(true)

                mutableState.update {
                    it.copy(
                        asrState = AsrState.FINISHED,
                        transcript = "",
                        isOverlayVisible = false
                    )
                }

                // Edit mode fills the text for editing, and otherwise the text is sent directly.
                val effect = if (isEdit) VoiceInputEffect.FillTextAndSwitchMode(text) else VoiceInputEffect.SendText(text)
                events.emit(effect)
            } finally {
                // NonCancellable lets the deletion finish even when the job was cancelled by
                // cancelRecognition, startRecording or onCleared.
                withContext(NonCancellable) { recorder.deleteFile(file) }
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        recognizeJob?.cancel()
        recorder.release()
        audioUploader.cancel()
    }

    /**
     * Also called by the countdown when the maximum length is reached, using whatever zone the
     * finger is in. Zones not listed here do nothing, so recording continues.
     */
    private fun handleZone(zone: VoiceGestureZone) {
        when (zone) {
            VoiceGestureZone.CANCEL_SEND -> {
                UbcLogger.instance.reportMainPageAction(
                    isClick = true,
                    value = "voice_input_button",
                    "button_name" to "cancel_send"
                )
                recorder.stopAndDelete()
                resetRecognizeState()
                mutableState.update {
                    it.copy(
                        transcript = "",
                        isOverlayVisible = false,
                        isPressed = false,
                    )
                }
            }
            VoiceGestureZone.EDIT -> {
                UbcLogger.instance.reportMainPageAction(
                    isClick = true,
                    value = "voice_input_button",
                    "button_name" to "to_edit"
                )
                finishAndRecognize(isEdit = true)
            }
            VoiceGestureZone.RELEASE_SEND -> {
                val duration = System.currentTimeMillis() - startTimeMs
                UbcLogger.instance.reportMainPageAction(
                    isClick = true,
                    value = "voice_input_send",
                    "voice_input_time" to duration
                )
                finishAndRecognize(isEdit = false)
            }
            else -> Unit
        }
    }

    /**
     * Moves and ups are dropped once the overlay is hidden or while a recognition is running, so a
     * late gesture cannot start a second finish.
     */
    fun handleIntent(intent: VoiceGestureEvent) {
        when (intent) {
            is VoiceGestureEvent.GestureDown -> startRecording()
            is VoiceGestureEvent.GestureMove -> {
                if (!mutableState.value.isOverlayVisible || mutableState.value.asrState == AsrState.RECOGNIZING) return
                mutableState.update { it.copy(gestureZone = intent.zone) }
            }
            is VoiceGestureEvent.GestureUp -> {
                if (!mutableState.value.isOverlayVisible || mutableState.value.asrState == AsrState.RECOGNIZING) return
                handleZone(intent.zone)
            }
            is VoiceGestureEvent.GestureCancel -> cancelRecognition()
        }
    }

    /**
     * Error fields are added only when a stage is given. error_code and error_message come from
     * fields specific to each exception type, and other types get only the class name and message.
     * duration_ms is measured up to the moment of reporting, so on success it includes the upload
     * and recognition time.
     */
    private fun reportAnalytics(
        success: Boolean,
        objectId: String,
        text: String,
        stage: String?,
        error: Throwable?,
    ) {
        val sessionId = sessionIdProvider?.invoke().orEmpty()
        val extras = linkedMapOf<String, Any?>(
            "sessionId" to sessionId,
            "duration_ms" to (System.currentTimeMillis() - startTimeMs),
        )
        if (stage != null) {
            extras["error_stage"] = stage
            if (error != null) {
                extras["error_type"] = error::class.java.simpleName
            }
            error?.message?.let { extras["error_msg"] = it }
            when (error) {
                is VoiceRecognizeException -> {
                    error.apiErrorCode?.let { extras["error_code"] = it }
                    error.apiErrorMessage?.let { extras["error_message"] = it }
                }
                is BceServiceException -> {
                    extras["error_code"] = error.errorCode
                    extras["error_message"] = error.errorMessage
                }
                is HttpException -> {
                    extras["error_code"] = error.code
                    error.message?.let { extras["error_message"] = it }
                }
                else -> Unit
            }
        }
        VoiceInputReporter.reportVoiceInput(
            context = getApplication(),
            asrResult = text,
            speechFilePath = objectId,
            success = success,
            extra = extras,
        )
    }

    private fun reportRecognizeResult(success: Boolean) {
        UbcLogger.instance.reportMainPageAction(
            isClick = true,
            value = "voice_input_recognize",
            "result" to if (success) "success" else "fail"
        )
    }

    /**
     * The loop wakes each second. Once 180000 ms have passed since start, it finishes through
     * handleZone and stops. During the last 10 seconds it shows the whole seconds left; at 172400
     * ms elapsed, 7600 ms remain and the tip reads 7s.
     */
    private fun startCountdown() {
        countdownJob?.cancel()
        countdownJob = viewModelScope.launch {
            while (isActive) {
                delay(1000)
                val now = System.currentTimeMillis()
                val remaining = MAX_RECORD_MS - (now - startTimeMs)
                if (remaining <= 0) {
                    handleZone(mutableState.value.gestureZone)
                    return@launch
                }
                // This also holds on the tick that finds remaining at or below zero, but that tick
                // returns above first, so no tip of 0s is set.
                if (now - startTimeMs >= MAX_RECORD_MS - 10_000) {
                    val seconds = (remaining / 1000).coerceAtLeast(0L)
                    mutableState.update { it.copy(tip = "${seconds}s后停止录音") }
                }
            }
        }
    }

    /**
     * Ignored while recognizing. Any earlier recognize job is cancelled, and its finally block
     * deletes its file.
     */
    fun startRecording() {
        if (mutableState.value.asrState == AsrState.RECOGNIZING) return
        recognizeJob?.cancel()
        recognizeJob = null

        startTimeMs = System.currentTimeMillis()
        // The state is replaced with a fresh instance rather than copied, so the tip, transcript,
        // volume and zone from the last session are reset.
        mutableState.value = VoiceInputUiState(
            asrState = AsrState.LISTENING,
            isOverlayVisible = true,
            isPressed = true,
        )

        // If the recorder fails to start, the session ends at once with an error state,
        // record-stage analytics and a toast, and no countdown begins.
        if (!recorder.startRecording()) {
            resetRecognizeState()
            mutableState.update {
                it.copy(
                    asrState = AsrState.ERROR,
                    isOverlayVisible = false,
                    isPressed = false,
                )
            }
            reportAnalytics(false, "", "", stage = "record", error = IllegalStateException("recorder start failed"))
            reportRecognizeResult(false)
            viewModelScope.launch { events.emit(VoiceInputEffect.ShowToast("语音识别失败，请重试")) }
            return
        }
        startCountdown()
    }

    companion object {
        /**
         * Caps a recording at three minutes, and the countdown tip appears once 170 seconds have
         * passed.
         */
        private const val MAX_RECORD_MS = 180_000L
    }
}
