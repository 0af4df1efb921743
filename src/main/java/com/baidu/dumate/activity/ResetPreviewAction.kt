/*
 * Zero-argument callback that forwards directly to the activity's resetPreview with no added
 * logic.
 */
package com.baidu.dumate.activity

/** 重置预览阶段 → [DumateCameraActivity.resetPreview]。 */
internal class ResetPreviewAction(private val activity: DumateCameraActivity) : () -> Unit {
    override fun invoke() = activity.resetPreview()
}
