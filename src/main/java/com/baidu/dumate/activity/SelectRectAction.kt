package com.baidu.dumate.activity

import com.baidu.dumate.activity.camera.crop.CropRect

/** 选择候选区域 → [DumateCameraActivity.onRectSelected]。 */
internal class SelectRectAction(private val activity: DumateCameraActivity) : (CropRect) -> Unit {
    /**
     * Forwards the chosen CropRect unchanged to the activity's selection handler.
     */
    override fun invoke(rect: CropRect) = activity.onRectSelected(rect)
}
