/*
 * Callback that takes a SolveSubMode, ignores it and does nothing.
 */
package com.baidu.dumate.activity.camera

private object SolveSubModeIgnorer : (SolveSubMode) -> Unit {
    override fun invoke(ignored: SolveSubMode) {
    }
}
