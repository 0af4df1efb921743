package com.baidu.dumate.voiceinput

/**
 * Snapshot of press status, current zone and raw pointer coordinates.
 */
data class VoiceGestureState(
    val isPressed: Boolean,
    val zone: VoiceGestureZone,
    val rawX: Float,
    val rawY: Float,
)
