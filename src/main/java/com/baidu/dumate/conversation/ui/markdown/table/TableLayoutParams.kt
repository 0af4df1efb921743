package com.baidu.dumate.conversation.ui.markdown.table

/**
 * 列宽计算入参。包含表格数据及视口、padding、边框与全局列宽上限等配置。
 */
internal class TableLayoutParams(
    val rows: List<TableRow>,
    val viewportWidth: Int,
    val cellHorizontalPadding: Int,
    val borderWidth: Int,
    val maxColumnWidthAbsolute: Int,
    val maxColumnWidthRatio: Float,
)
