package com.baidu.dumate.activity.camera.crop

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState

// Reads and writes of the crop page's transform and ready states, as its gesture, settle and draw
// steps use them.
internal fun readScale(state: MutableFloatState): Float = state.floatValue
internal fun readOffsetX(state: MutableFloatState): Float = state.floatValue
internal fun readOffsetY(state: MutableFloatState): Float = state.floatValue
internal fun readReady(state: MutableState<Boolean>): Boolean = state.value
internal fun setScale(state: MutableFloatState, value: Float) { state.floatValue = value }
internal fun setOffsetX(state: MutableFloatState, value: Float) { state.floatValue = value }
internal fun setOffsetY(state: MutableFloatState, value: Float) { state.floatValue = value }
internal fun setReady(state: MutableState<Boolean>, value: Boolean) { state.value = value }
