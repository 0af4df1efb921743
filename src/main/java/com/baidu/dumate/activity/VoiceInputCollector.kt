/*
 * Maps each voice-input effect to an input-bar action or a toast, one effect per emission.
 */
package com.baidu.dumate.activity

import com.baidu.dumate.voiceinput.VoiceInputEffect
import com.baidu.tzeditor.base.utils.ToastUtils
import kotlinx.coroutines.flow.FlowCollector

/**
 * Voice-input UI effects → input bar / toasts.
 */
internal class VoiceInputCollector(private val activity: DuMateChatActivity) : FlowCollector<VoiceInputEffect> {
    override suspend fun emit(value: VoiceInputEffect) {
        onVoiceState(value)
    }

    private fun onVoiceState(effect: VoiceInputEffect) {
        when (effect) {
            is VoiceInputEffect.SendText -> {
                // The transcript is placed in the input first so the default submit sends it.
                activity.inputView.setVoiceTranscript(effect.text)
                activity.inputView.submitMessageDefault()
            }
            is VoiceInputEffect.FillTextAndSwitchMode -> {
                // Fills the text without sending and expands the input so it can be edited.
                activity.inputView.setVoiceTranscript(effect.text)
                activity.inputView.expandInput()
            }
            is VoiceInputEffect.ShowToast -> ToastUtils.showToast(effect.message)
        }
    }
}
