/*
 * Zero-argument callback that simply forwards to the activity's showGuide method.
 */
package com.baidu.dumate.activity

/** 显示拍摄引导 → [DumateCameraActivity.showGuide]。 */
internal class ShowGuideAction(private val activity: DumateCameraActivity) : () -> Unit {
    override fun invoke() = activity.showGuide()
}
