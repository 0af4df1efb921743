/*
 * A shared function object that does nothing, usable wherever a () -> Unit callback is required.
 */
package com.baidu.dumate.activity.camera.guide

/** 无操作回调。 */
object NoOpAction : () -> Unit {
    override fun invoke() {}
}
