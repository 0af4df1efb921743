package com.baidu.dumate.voiceinput

/**
 * Press, move, release and cancel gestures; only move and release carry a zone.
 */
sealed class VoiceGestureEvent {
    object GestureDown : VoiceGestureEvent()
    data class GestureMove(val zone: VoiceGestureZone) : VoiceGestureEvent()
    data class GestureUp(val zone: VoiceGestureZone) : VoiceGestureEvent()
    object GestureCancel : VoiceGestureEvent()
}
