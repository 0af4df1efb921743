/*
 * Zero-argument action that does nothing when invoked.
 */
package com.baidu.dumate.activity.debug

object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
