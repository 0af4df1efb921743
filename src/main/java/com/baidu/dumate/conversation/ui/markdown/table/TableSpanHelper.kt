/*
 * Bridges the TableRowSpan objects in a TextView's text and the column layout code. Rows are
 * collected in text order and turned into plain-text TableLayoutParams for TableColumnLayout. The
 * resulting ColumnLayout widths are written back into each span, or cleared, and refreshText makes
 * the TextView pick up the changed spans.
 */
package com.baidu.dumate.conversation.ui.markdown.table

import android.text.Spanned
import android.widget.TextView
import app.table.TableRowSpan
import com.gallaren.afm.styles.TableStyle

/**
 * 表格 Span 扫描、列宽注入与 TextView 重绘的统一入口。
 *
 * 关注点：
 * - 从 CharSequence 中扫描 [TableRowSpan]，按 span 起点稳定排序；
 * - 将 [ColumnLayout] 注入到每个 [TableRowSpan]（处理行列数与原始列数不匹配的场景）；
 * - 清空列宽；
 * - [refreshText] 重新设置 TextView 文本并重绘。
 */
internal object TableSpanHelper {

    private fun compareSpanStarts(
        spanned: Spanned,
        left: TableRowSpan,
        right: TableRowSpan,
    ): Int {
        return spanned.getSpanStart(left).compareTo(spanned.getSpanStart(right))
    }

    /** 从 [text] 中扫描所有 [TableRowSpan]，按起点排序；非 [Spanned] 返回空列表。 */
    fun getRowSpans(text: CharSequence?): List<TableRowSpan> {
        val spanned = text as? Spanned ?: return emptyList()
        return spanned.getSpans(0, spanned.length, TableRowSpan::class.java)
            ?.sortedWith { left, right -> compareSpanStarts(spanned, left, right) }
            ?: emptyList()
    }

    /**
     * 将 [layout] 注入到所有 [rowSpans] 中。
     *
     * 若某行 span 内 cells 数量与 [ColumnLayout.columnWidths] 不一致，
     * 数量位于 `[1, layout.columnWidths.size)` 时截取前 N 列对齐，否则清空列宽。
     */
    fun applyColumnWidths(
        rowSpans: List<TableRowSpan>,
        layout: ColumnLayout,
    ) {
        for (rowSpan in rowSpans) {
            val cells = rowSpan.cells
            val targetSize = cells.size
            val slice = when {
                targetSize == layout.columnWidths.size -> layout.columnWidths
                // Example: with widths [9, 17, 9], a 3-cell row gets the layout's own array
                // without a copy and a 2-cell row gets [9, 17]. A 0- or 4-cell row gets null, the
                // same as clearColumnWidths.
                targetSize in 1 until layout.columnWidths.size -> layout.columnWidths.copyOfRange(0, targetSize)
                else -> null
            }
            rowSpan.setColumnWidths(slice)
        }
    }

    /**
     * 从 [rowSpans] 提取纯文本数据，构造 [TableLayoutParams]。
     *
     * 计算条件：[rowSpans] 非空、至少一个 span 包含非空单元格、[viewportWidth] > 0。
     */
    fun createTableLayoutParams(
        rowSpans: List<TableRowSpan>,
        viewportWidth: Int,
        tableStyle: TableStyle,
        maxColumnWidthAbsolute: Int,
        maxColumnWidthRatio: Float,
    ): TableLayoutParams? {
        if (rowSpans.isEmpty() || viewportWidth <= 0) return null
        // Cells with null text become empty strings, which TablePaintMeasurer measures as 0 wide.
        val tableRows = rowSpans.map { span ->
            TableRow(
                cells = span.cells.map { cell ->
                    cell.text ?: ""
                },
                isHeader = span.isHeader,
            )
        }
        // With no cells anywhere there are no columns, and computeColumnLayout would return null
        // anyway.
        if (tableRows.all { it.cells.isEmpty() }) return null
                return TableLayoutParams(
            rows = tableRows,
            viewportWidth = viewportWidth,
            cellHorizontalPadding = tableStyle.cellLeftRightPadding(),
            borderWidth = tableStyle.borderWidth().coerceAtLeast(0),
            maxColumnWidthAbsolute = maxColumnWidthAbsolute,
            maxColumnWidthRatio = maxColumnWidthRatio,
        )
    }

    /** 清空 [rowSpans] 中所有 span 的列宽注入。 */
    fun clearColumnWidths(rowSpans: List<TableRowSpan>) {
        for (rowSpan in rowSpans) {
            rowSpan.setColumnWidths(null)
        }
    }

    // ------------------------------------------------------------------
    // TextView 重绘：重新设置当前文本，并在下一动画帧重绘。
    // ------------------------------------------------------------------
    fun refreshText(textView: TextView) {
        // Assigning the text back to itself makes the TextView rebuild its text layout, so spans
        // with changed widths are measured again. The invalidate then schedules a redraw for the
        // next animation frame.
        textView.text = textView.text
        textView.postInvalidateOnAnimation()
    }
}
