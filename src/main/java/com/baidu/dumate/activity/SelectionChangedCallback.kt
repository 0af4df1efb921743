package com.baidu.dumate.activity

import com.baidu.dumate.activity.camera.Selection2

class SelectionChangedCallback(private val activity: DumateCameraActivity) : (Int, Selection2) -> Unit {
    /**
     * Forwards index and selection unchanged; no bounds check happens here.
     */
    override fun invoke(index: Int, selection: Selection2) {
        DumateCameraActivity.onSelectionChanged(activity, index, selection)
    }
}
