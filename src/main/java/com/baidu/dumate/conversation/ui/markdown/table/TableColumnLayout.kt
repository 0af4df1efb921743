/*
 * Sizes table columns from measured cell text. computeColumnLayout takes each column's widest cell
 * from the TableCellScanner, adds padding and border, and caps the result at a global maximum.
 * When the measured table is narrower than the viewport, distributeExtraWidth spreads the leftover
 * width across the columns. A wider table keeps its measured widths, so its total can exceed the
 * viewport.
 */
package com.baidu.dumate.conversation.ui.markdown.table

import kotlin.math.max
import kotlin.math.min

internal object TableColumnLayout {

    fun computeColumnLayout(
        input: TableLayoutParams,
        measurer: TableCellScanner,
    ): ColumnLayout? {
        // Rows may be ragged: the longest row sets the column count, and shorter rows are skipped
        // for the columns they lack.
        val columnCount = input.rows.maxOfOrNull { it.cells.size } ?: 0
        if (columnCount <= 0 || input.viewportWidth <= 0) {
            return null
        }

        // The cap is the smaller of the absolute limit and the viewport share, and never below 1;
        // e.g. viewport 1000, ratio 0.4 and absolute 600 give 400.
        val globalMaxColumnWidth = min(
            input.maxColumnWidthAbsolute,
            (input.viewportWidth * input.maxColumnWidthRatio).toInt(),
        ).coerceAtLeast(1)

        val measuredColumnWidths = IntArray(columnCount)
        for (column in 0 until columnCount) {
            var columnWidth = 0
            for (row in input.rows) {
                val cell = row.cells.getOrNull(column) ?: continue
                val width = measurer.findDelimiter(cell, row.isHeader)
                columnWidth = max(columnWidth, width)
            }
            columnWidth += getColumnPadding(input, column, columnCount)
            measuredColumnWidths[column] = min(columnWidth, globalMaxColumnWidth)
        }

        val measuredTableWidth = measuredColumnWidths.fold(0L) { acc, value -> acc + value }
        val finalColumnWidths =
            if (input.viewportWidth.toLong() > measuredTableWidth) {
                distributeExtraWidth(
                    columnWidths = measuredColumnWidths,
                    limitTableWidth = input.viewportWidth.toLong(),
                    actualTableWidth = measuredTableWidth,
                    widthOrNull = measuredColumnWidths,
                )
            } else {
                measuredColumnWidths
            }

        return ColumnLayout(
            columnWidths = finalColumnWidths,
            tableWidth = finalColumnWidths.sum(),
        )
    }

    /**
     * 按 [widthOrNull] 的比例把 [limitTableWidth] 与 [actualTableWidth] 之差分配到各列；余量全给最后一列。
     */
    private fun distributeExtraWidth(
        columnWidths: IntArray,
        limitTableWidth: Long,
        actualTableWidth: Long,
        widthOrNull: IntArray,
    ): IntArray {
        val result = columnWidths.copyOf()
        val extra = limitTableWidth - actualTableWidth
        if (extra <= 0L || columnWidths.isEmpty()) {
            return result
        }
        var totalRef = 0L
        for (w in widthOrNull) totalRef += w
        val lastIdx = columnWidths.lastIndex
        var used = 0L
        // Example: widths [100, 200, 100] in a viewport of 600 leave 200 extra, split by weight
        // into 50 and 100, so the first two columns become 150 and 300. The last column then takes
        // 600 − 450 = 150, which absorbs any rounding loss from the integer division.
        for (i in 0 until lastIdx) {
            val share = if (totalRef > 0L) {
                extra * widthOrNull[i] / totalRef
            } else {
                extra / columnWidths.size
            }
            result[i] = columnWidths[i] + share.toInt()
            used += result[i]
        }
        val lastShare = limitTableWidth - used
        result[lastIdx] = max(lastShare.toInt(), columnWidths[lastIdx])
        return result
    }

    private fun getColumnPadding(input: TableLayoutParams, column: Int, columnCount: Int): Int {
        // Outer edges get no padding: with padding 8 and border 1, three columns get 9, 17 and 9.
        return (if (column == 0) 0 else input.cellHorizontalPadding) +
            (if (column == columnCount - 1) 0 else input.cellHorizontalPadding) +
            input.borderWidth
    }
}
