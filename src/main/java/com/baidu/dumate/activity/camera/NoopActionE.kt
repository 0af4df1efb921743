/*
 * Zero-argument action with an empty body, so invoking it does nothing.
 */
package com.baidu.dumate.activity.camera

private object NoopActionE : () -> Unit {
    override fun invoke() {
    }
}
