package com.baidu.dumate.voiceinput

/**
 * One-off UI actions: show a toast, send text, or fill text and switch mode.
 */
sealed class VoiceInputEffect {
    data class ShowToast(val message: String) : VoiceInputEffect()
    data class SendText(val text: String) : VoiceInputEffect()
    data class FillTextAndSwitchMode(val text: String) : VoiceInputEffect()
}
