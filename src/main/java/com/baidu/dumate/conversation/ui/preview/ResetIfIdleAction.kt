/*
 * Checks isActive together with the live ready state, and only when both allow it passes every
 * state holder to resetToInitial.
 */
package com.baidu.dumate.conversation.ui.preview

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job

/**
 * "空闲时复位"动作对象——页面不处于活动状态且已就绪时，把缩放与偏移复位到初始状态。
 */
class ResetIfIdleAction(
    private val isActive: Boolean,
    private val ready: MutableState<Boolean>,
    private val settleJobs: MutableList<Job>,
    private val bw: Int,
    private val bh: Int,
    private val vw: Float,
    private val vh: Float,
    private val scale: MutableFloatState,
    private val offsetX: MutableFloatState,
    private val offsetY: MutableFloatState
) {
    fun run() {
        // isActive is a plain Boolean captured when the object is built, so a later change in
        // activity needs a new instance to take effect.
        if (!isActive && isReady(ready)) {
            resetToInitial(settleJobs, bw, bh, vw, vh, scale, offsetX, offsetY, ready)
        }
    }
}
