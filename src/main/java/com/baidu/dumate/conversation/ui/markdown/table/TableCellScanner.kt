/*
 * Functional interface, usable as a lambda, whose single delimiter lookup returns an Int.
 */
package com.baidu.dumate.conversation.ui.markdown.table

internal fun interface TableCellScanner {
    fun findDelimiter(
        source: CharSequence,
        skipEscaped: Boolean,
    ): Int
}
