/*
 * Zero-argument action with an empty body, so invoking it has no effect.
 */
package com.baidu.dumate.activity.camera

private object NoopAction : () -> Unit {
    override fun invoke() {
    }
}
