/*
 * Unlike ResetIfIdleAction, run() forwards the same state holders to resetToInitial with no
 * isActive or ready check.
 */
package com.baidu.dumate.conversation.ui.preview

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job

/**
 * "复位到初始态"动作对象——把缩放与偏移复位到初始状态。
 */
class ResetToInitialAction(
    private val settleJobs: MutableList<Job>,
    private val bw: Int,
    private val bh: Int,
    private val vw: Float,
    private val vh: Float,
    private val scale: MutableFloatState,
    private val offsetX: MutableFloatState,
    private val offsetY: MutableFloatState,
    private val ready: MutableState<Boolean>
) {
    /**
     * The argument order differs from the constructor: ready goes last, as in ResetIfIdleAction's
     * call.
     */
    fun run() = resetToInitial(settleJobs, bw, bh, vw, vh, scale, offsetX, offsetY, ready)
}
