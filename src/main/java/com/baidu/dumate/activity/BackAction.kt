/*
 * Adapts the activity's back handling to a no-argument function value.
 */
package com.baidu.dumate.activity

class BackAction(private val activity: DumateCameraActivity) : () -> Unit {
    override fun invoke() {
        DumateCameraActivity.handleBack(activity)
    }
}
