/*
 * Zero-argument callback that forwards to the activity's dismissCropPage and nothing else.
 */
package com.baidu.dumate.activity

/** 退出裁剪页 → [DumateCameraActivity.dismissCropPage]。 */
internal class DismissCropAction(private val activity: DumateCameraActivity) : () -> Unit {
    override fun invoke() = activity.dismissCropPage()
}
