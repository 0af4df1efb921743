/*
 * Callback that accepts a Float, discards it and does nothing.
 */
package com.baidu.dumate.activity.camera

private object FloatIgnorer : (Float) -> Unit {
    override fun invoke(ignored: Float) {
    }
}
