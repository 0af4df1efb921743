/*
 * A singleton no-argument callback whose invocation does nothing and returns Unit.
 */
package com.baidu.dumate.module.schedule.fragment

internal object EmptyActionOne : () -> Unit {
    override fun invoke() = Unit
}
