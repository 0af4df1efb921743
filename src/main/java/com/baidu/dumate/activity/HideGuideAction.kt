/*
 * Zero-argument callback that simply forwards to the activity's hideGuide method.
 */
package com.baidu.dumate.activity

/** 隐藏拍摄引导 → [DumateCameraActivity.hideGuide]。 */
internal class HideGuideAction(private val activity: DumateCameraActivity) : () -> Unit {
    override fun invoke() = activity.hideGuide()
}
