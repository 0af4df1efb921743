/*
 * Another zero-argument action that does nothing when invoked.
 */
package com.baidu.dumate.activity.camera

private object NoopActionD : () -> Unit {
    override fun invoke() {
    }
}
