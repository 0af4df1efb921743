package com.baidu.dumate.conversation.input

import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.baidu.dumate.voiceinput.VoiceGestureEvent
import com.baidu.dumate.voiceinput.VoiceGestureState
import com.baidu.dumate.voiceinput.VoiceGestureZone
import com.baidu.dumate.voiceinput.VoiceInputEffect
import com.baidu.dumate.voiceinput.VoiceInputOverlayScreen
import com.baidu.dumate.voiceinput.VoiceInputViewModel
import com.baidu.dumate.widget.DuMateInputView
import com.baidu.tzeditor.base.utils.ToastUtils
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Hold-to-talk input for a page that has no voice wiring of its own: the page's
 * [VoiceInputViewModel] records and recognises, its overlay is shown over the page while it is
 * visible, and the recognised text goes into [inputView], sent or left there for editing.
 */
class VoiceInputController(
    private val activity: AppCompatActivity,
    private val inputView: DuMateInputView,
    private val onError: (Throwable) -> Unit
) {
    private val viewModel = ViewModelProvider(activity)[VoiceInputViewModel::class.java]
    private var overlay: ComposeView? = null
    private var effectJob: Job? = null

    fun start() {
        // The page has no session of its own, so the recognition runs without one.
        viewModel.setCallbacks({ "" }, null, onError)
        val view = ComposeView(activity).apply {
            setContent {
                val state by viewModel.state.collectAsState()
                if (state.isOverlayVisible) VoiceInputOverlayScreen(state = state)
            }
        }
        activity.addContentView(
            view,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        overlay = view
        effectJob = activity.lifecycleScope.launch {
            viewModel.eventFlow.collect { effect ->
                when (effect) {
                    is VoiceInputEffect.SendText -> {
                        inputView.setVoiceTranscript(effect.text)
                        inputView.submitMessageFromDialog()
                    }
                    is VoiceInputEffect.FillTextAndSwitchMode -> {
                        inputView.setVoiceTranscript(effect.text)
                        inputView.expandInput()
                    }
                    is VoiceInputEffect.ShowToast -> ToastUtils.showToast(effect.message)
                }
            }
        }
    }

    /** A press starts recording; moves while the overlay shows update the zone. */
    fun onGestureChanged(state: VoiceGestureState) {
        if (!state.isPressed) return
        if (viewModel.state.value.isOverlayVisible) {
            viewModel.handleIntent(VoiceGestureEvent.GestureMove(state.zone))
        } else {
            viewModel.startRecording()
        }
    }

    /** The finger was lifted in [zone]: cancel, edit or send. */
    fun onZoneChanged(zone: VoiceGestureZone) {
        viewModel.handleIntent(VoiceGestureEvent.GestureUp(zone))
    }

    fun release() {
        effectJob?.cancel()
        effectJob = null
        viewModel.cancelRecognition()
        overlay?.let { (it.parent as? ViewGroup)?.removeView(it) }
        overlay = null
    }
}
