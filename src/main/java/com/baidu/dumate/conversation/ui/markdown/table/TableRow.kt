package com.baidu.dumate.conversation.ui.markdown.table

/**
 * 表格行数据。用于列宽计算，仅保留纯文本单元格内容与表头标记。
 */
internal class TableRow(
    val cells: List<CharSequence>,
    val isHeader: Boolean,
)
