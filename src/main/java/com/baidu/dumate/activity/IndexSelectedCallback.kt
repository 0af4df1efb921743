/*
 * Forwards each selected index, which may be null, to the activity.
 */
package com.baidu.dumate.activity

class IndexSelectedCallback(private val activity: DumateCameraActivity) : (Int?) -> Unit {
    override fun invoke(index: Int?) {
        DumateCameraActivity.onIndexSelected(activity, index)
    }
}
