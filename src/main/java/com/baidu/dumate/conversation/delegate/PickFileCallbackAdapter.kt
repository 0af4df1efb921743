/*
 * Turns a pick-file callback id setter into a (String) -> Unit function object that forwards each
 * id unchanged.
 */
package com.baidu.dumate.conversation.delegate

internal class PickFileCallbackAdapter(private val setPickFileCallbackId: (String) -> Unit) : (String) -> Unit {
    override fun invoke(it: String) {
        setPickFileCallbackId(it)
    }
}
