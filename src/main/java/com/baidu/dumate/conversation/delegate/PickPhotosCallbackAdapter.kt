/*
 * Turns a pick-photos callback id setter into a (String) -> Unit function object that forwards
 * each id unchanged.
 */
package com.baidu.dumate.conversation.delegate

internal class PickPhotosCallbackAdapter(private val setPickPhotosCallbackId: (String) -> Unit) : (String) -> Unit {
    override fun invoke(it: String) {
        setPickPhotosCallbackId(it)
    }
}
