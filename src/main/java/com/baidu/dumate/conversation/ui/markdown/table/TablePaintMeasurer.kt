/*
 * Measures cell text with copies of the base paint, one styled for header rows and one for body
 * rows, so the styling never touches the base paint.
 */
package com.baidu.dumate.conversation.ui.markdown.table

import android.text.Layout
import android.text.TextPaint
import com.gallaren.afm.styles.TableStyle
import kotlin.math.ceil

/**
 * 基于 TextPaint 的表格列宽测量器。
 *
 * 使用按表格样式配置好的 TextPaint 直接测量单元格文本宽度。
 */
internal class TablePaintMeasurer(
    basePaint: TextPaint,
    tableStyle: TableStyle,
) : TableCellScanner {
    /** header 行专用 Paint。 */
    val headerPaint: TextPaint = TextPaint(basePaint).apply {
        tableStyle.applyTableTextStyle(this, true)
    }

    /** body 行专用 Paint。 */
    val bodyPaint: TextPaint = TextPaint(basePaint).apply {
        tableStyle.applyTableTextStyle(this, false)
    }

    override fun findDelimiter(text: CharSequence, isHeader: Boolean): Int {
        if (text.isEmpty()) return 0
        val paint = if (isHeader) headerPaint else bodyPaint
        // Rounded up, so 52.3 becomes 53 and the column is never narrower than its text.
        return ceil(Layout.getDesiredWidth(text, paint)).toInt()
    }

}
