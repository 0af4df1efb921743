/*
 * Zero-argument callback forwarding to openSolveGuide; unlike mode changes, it checks no
 * shown-flag first.
 */
package com.baidu.dumate.activity

/** 打开解题引导 → [DumateCameraActivity.openSolveGuide]。 */
internal class OpenSolveGuideAction(private val activity: DumateCameraActivity) : () -> Unit {
    override fun invoke() = activity.openSolveGuide()
}
