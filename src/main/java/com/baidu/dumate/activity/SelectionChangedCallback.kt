/*
 * Forwards an index and its updated QuestionSelection to the activity each time this two-argument
 * function is invoked.
 */
package com.baidu.dumate.activity

import com.baidu.dumate.activity.camera.QuestionSelection

class SelectionChangedCallback(private val activity: DumateCameraActivity) : (Int, QuestionSelection) -> Unit {
    override fun invoke(index: Int, selection: QuestionSelection) {
        DumateCameraActivity.onSelectionChanged(activity, index, selection)
    }
}
