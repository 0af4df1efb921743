/*
 * Holds the immutable snapshot the overlay renders; the defaults describe a hidden, idle, silent
 * overlay in the release-to-send zone.
 */
package com.baidu.dumate.voiceinput

data class VoiceInputUiState(
    val asrState: AsrState = AsrState.IDLE,
    val transcript: String = "",
    val tip: String = "",
    val volumePercent: Int = 0,
    val gestureZone: VoiceGestureZone = VoiceGestureZone.RELEASE_SEND,
    val isOverlayVisible: Boolean = false,
    val isPressed: Boolean = false,
)
