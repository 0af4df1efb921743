/*
 * Zero-argument action whose body is empty, so each call has no effect.
 */
package com.baidu.dumate.activity.camera

private object NoopActionC : () -> Unit {
    override fun invoke() {
    }
}
