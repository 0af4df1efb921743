package com.baidu.dumate.activity

import com.baidu.dumate.activity.camera.crop.SourceRect

/** 选择候选区域 → [DumateCameraActivity.onRectSelected]。 */
internal class SelectRectAction(private val activity: DumateCameraActivity) : (SourceRect) -> Unit {
    /**
     * Forwards the chosen SourceRect unchanged to the activity's selection handler.
     */
    override fun invoke(rect: SourceRect) = activity.onRectSelected(rect)
}
