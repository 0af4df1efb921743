/*
 * Result of TableColumnLayout: a width per column plus their sum as the table width.
 */
package com.baidu.dumate.conversation.ui.markdown.table

internal class ColumnLayout(
    val columnWidths: IntArray,
    val tableWidth: Int,
)
