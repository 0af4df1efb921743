/*
 * Wraps a dismiss lambda as a function object; invoking it just runs onDismiss.
 */
package com.baidu.dumate.activity

/**
 * Dismiss callback helper.
 */
internal class DismissCallback(
    private val onDismiss: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onDismiss()
    }
}
