/*
 * Writes each solve sub-mode it receives into the activity's solveSubModeState; unlike camera mode
 * changes, it opens no guide.
 */
package com.baidu.dumate.activity

import com.baidu.dumate.activity.camera.SolveSubMode

/** 解题子模式变化 → [DumateCameraActivity.solveSubModeState]。 */
internal class SolveSubModeChangeAction(private val activity: DumateCameraActivity) : (SolveSubMode) -> Unit {
    override fun invoke(it: SolveSubMode) { activity.solveSubModeState.value = it }
}
