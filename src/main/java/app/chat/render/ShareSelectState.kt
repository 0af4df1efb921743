/*
 * Immutable visible, selectable and checked flags, changed only by making a copy.
 */
package app.chat.render

data class ShareSelectState(
    val visible: Boolean,
    val selectable: Boolean,
    val checked: Boolean
) {
    companion object {
        /**
         * All three flags are false: hidden, not selectable, unchecked.
         */
        val Default = ShareSelectState(
            visible = false,
            selectable = false,
            checked = false
        )
    }
}
