// Stand-in for the markdown view library's table style (com.gallaren.afm.styles.TableStyle): the builder values the
// app sets and the paint set-ups and layout cache that the app's table spans (app.table.TableRowSpan) read.
package com.gallaren.afm.styles;

import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects table settings through chained setters and turns them into Paint set-ups for cell text,
 * row fills, the border and row dividers, beside a layout cache guarded by its own lock. Odd and
 * even rows get the same body background, header text is always fake-bold while body text never
 * is, and a font size of 0 leaves the paint's size as it was. titleBarHeight has no setter and
 * stays 0. The access-ordered cache drops its least recently used layout once it holds more than
 * 256.
 */
public class TableStyle {
    private static final int LAYOUT_CACHE_SIZE = 256;

    private boolean showTitleBar;
    private int titleBarHeight;
    private boolean drawBorder = true;
    private boolean drawColumnDivider = true;
    private boolean firstColumnBold;
    private int tableBlockRadius;
    private int borderColor = 0xFFDDDDDD;
    private int borderWidth = 1;
    private int headerRowDividerColor = 0xFFDDDDDD;
    private int bodyRowDividerColor = 0xFFDDDDDD;
    private float rowDividerWidth = 1f;
    private int headerBackgroundColor = -1;
    private int bodyBackgroundColor = -1;
    private int headerFontSize;
    private int headerRowHeight;
    private int bodyFontSize;
    private int headerFontColor = 0xFF000000;
    private int bodyFontColor = 0xFF000000;
    private int lineHeight;
    private int cellTopBottomPadding;
    private int cellLeftRightPadding;
    private int blockBottomExtraSpacing;
    private int[] tableColumnWidths;
    private final Map<String, Layout> layoutCache = new LinkedHashMap<String, Layout>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Layout> eldest) {
            return size() > LAYOUT_CACHE_SIZE;
        }
    };

    public static TableStyle create() {
        return new TableStyle();
    }

    public TableStyle showTitleBar(boolean v) { showTitleBar = v; return this; }
    public boolean showTitleBar() { return showTitleBar; }
    public int titleBarHeight() { return titleBarHeight; }
    public TableStyle drawBorder(boolean v) { drawBorder = v; return this; }
    public boolean drawBorder() { return drawBorder; }
    public TableStyle drawColumnDivider(boolean v) { drawColumnDivider = v; return this; }
    public boolean drawColumnDivider() { return drawColumnDivider; }
    public TableStyle firstColumnBold(boolean v) { firstColumnBold = v; return this; }
    public boolean firstColumnBold() { return firstColumnBold; }
    public TableStyle tableBlockRadius(int v) { tableBlockRadius = v; return this; }
    public int tableBlockRadius() { return tableBlockRadius; }
    public TableStyle borderColor(int v) { borderColor = v; return this; }
    public TableStyle borderWidth(int v) { borderWidth = v; return this; }
    public int borderWidth() { return borderWidth; }
    public TableStyle headerRowDividerColor(int v) { headerRowDividerColor = v; return this; }
    public TableStyle bodyRowDividerColor(int v) { bodyRowDividerColor = v; return this; }
    public TableStyle rowDividerWidth(float v) { rowDividerWidth = v; return this; }
    public float rowDividerWidth() { return rowDividerWidth; }
    public TableStyle headerBackgroundColor(int v) { headerBackgroundColor = v; return this; }
    public TableStyle bodyBackgroundColor(int v) { bodyBackgroundColor = v; return this; }
    public TableStyle headerFontSize(int v) { headerFontSize = v; return this; }
    public TableStyle headerRowHeight(int v) { headerRowHeight = v; return this; }
    public int headerRowHeight() { return headerRowHeight; }
    public TableStyle bodyFontSize(int v) { bodyFontSize = v; return this; }
    public TableStyle headerFontColor(int v) { headerFontColor = v; return this; }
    public TableStyle bodyFontColor(int v) { bodyFontColor = v; return this; }
    public TableStyle lineHeight(int v) { lineHeight = v; return this; }
    public TableStyle cellTopBottomPadding(int v) { cellTopBottomPadding = v; return this; }
    public int cellTopBottomPadding() { return cellTopBottomPadding; }
    public TableStyle cellLeftRightPadding(int v) { cellLeftRightPadding = v; return this; }
    public int cellLeftRightPadding() { return cellLeftRightPadding; }
    public TableStyle blockBottomExtraSpacing(int v) { blockBottomExtraSpacing = v; return this; }

    /** Column widths fixed by the host's column layout; null lets each row measure its cells. */
    public void tableColumnWidths(int[] widths) { tableColumnWidths = widths; }
    public int[] tableColumnWidths() { return tableColumnWidths; }

    public Layout cachedTableLayout(String key) {
        synchronized (layoutCache) {
            return layoutCache.get(key);
        }
    }

    public void putTableLayout(String key, Layout layout) {
        synchronized (layoutCache) {
            layoutCache.put(key, layout);
        }
    }

    public void applyTableTextStyle(TextPaint paint, boolean isHeader) {
        int size = isHeader ? headerFontSize : bodyFontSize;
        if (size > 0) {
            paint.setTextSize(size);
        }
        paint.setColor(isHeader ? headerFontColor : bodyFontColor);
        paint.setFakeBoldText(isHeader);
    }

    public void applyTableHeaderRowStyle(Paint paint) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(headerBackgroundColor);
    }

    public void applyTableOddRowStyle(Paint paint) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(bodyBackgroundColor);
    }

    public void applyTableEvenRowStyle(Paint paint) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(bodyBackgroundColor);
    }

    public void applyTableBorderStyle(Paint paint) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(borderColor);
        paint.setStrokeWidth(borderWidth);
    }

    public void applyTableRowDividerStyle(Paint paint, boolean isHeader) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(isHeader ? headerRowDividerColor : bodyRowDividerColor);
        paint.setStrokeWidth(rowDividerWidth);
    }
}
