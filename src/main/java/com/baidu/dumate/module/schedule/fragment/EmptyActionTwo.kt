/*
 * A second singleton no-argument callback that does nothing when invoked.
 */
package com.baidu.dumate.module.schedule.fragment

internal object EmptyActionTwo : () -> Unit {
    override fun invoke() = Unit
}
