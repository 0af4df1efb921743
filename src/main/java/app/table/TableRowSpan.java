/*
 * Renders one table row as a ReplacementSpan inside a TextView's text, with one StaticLayout per
 * cell. getSize builds the cell layouts when none exist and stretches the line's font metrics to
 * the tallest cell plus padding. draw rebuilds stale layouts, then paints the row background, the
 * top border, the bottom divider, the vertical lines and each cell's text. Column widths come from
 * setColumnWidths, then from the style, and otherwise from an equal split of tableWidth.
 * handleClick maps a touch to a cell and relies on the topOffset that draw records. Animated
 * drawables in a cell rebuild that cell through the Invalidator.
 */
package app.table;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ReplacementSpan;
import android.text.style.URLSpan;
import android.widget.TextView;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gallaren.afm.MaxWidthTextView;
import com.gallaren.afm.styles.TableStyle;

import drawable.AnimatedDrawableSpan;
import drawable.DrawableAnimator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import measure.SpanMatcher;
import measure.TextWidthMeasurer;
import link.UrlClickableSpan;
import logging.DebugLog;
import span.SpanLayoutBinder;
import span.SpanViewFinder;

/**
 * Layouts may be shared with other rows through the style's layout cache, because rebuildLayouts
 * reuses any layout whose cache key matches.
 */
public class TableRowSpan extends ReplacementSpan {

    public final List<Cell> cells;
    /**
     * Kept index-aligned with cells: entry i is the layout for cell i, and an empty list forces a
     * rebuild on the next draw or getSize.
     */
    public final List<Layout> layouts;
    public final boolean isHeader;
    public final boolean isFooter;
    public final boolean isOdd;
    public final int rowIndex;
    /**
     * Pixel width of the whole row, used for the background and borders and divided evenly among
     * columns when no explicit widths exist.
     */
    public int tableWidth;
    /**
     * Holds either null or a private copy whose length equals the cell count, as enforced by
     * setColumnWidths.
     */
    @Nullable public int[] cellWidths;
    public final TextPaint textPaint;
    public final TableStyle style;
    public final int radius;
    /**
     * The row is treated as selected when this equals rowIndex, which enables the rounded bottom
     * drawing in draw.
     */
    public int selectedRow;
    public boolean rounded;
    /**
     * Scratch rectangle reused by draw for backgrounds and border segments, so its contents are
     * only meaningful right after each set call.
     */
    public final RectF bounds = new RectF();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts at -1 and is set by draw to the row's top in view coordinates; handleClick ignores
     * touches until it is at least 0.
     */
    public int topOffset;
    public boolean dimmed;
    /**
     * Stores the x argument of the last draw that rebuilt layouts; getSize subtracts it from the
     * returned width.
     */
    public float lastY;
    public Invalidator invalidator;
    public boolean enabled = true;
    /**
     * Fading applies only after setFadeAlpha runs while dimmed; setDimmed clears this flag.
     */
    public boolean fadePending;
    public int fadeAlpha = 255;
    public int bgColor;
    public int bgAlpha;
    public final Paint backgroundPaint = new Paint();
    /**
     * Stays -1 until the first enabled draw copies fadeAlpha into it.
     */
    public int savedAlpha = -1;
    /**
     * Tallest cell layout height recorded by getSize; draw compares it with the measured height to
     * decide whether the host must re-measure.
     */
    public int cachedHeight;

    /**
     * Layouts start empty, so the first getSize or draw builds them; the corner radius is read
     * from the style once and never changes afterwards.
     */
    public TableRowSpan(
            @NonNull TableStyle style,
            @NonNull List<Cell> cells,
            boolean isHeader,
            boolean isFooter,
            boolean isOdd,
            int rowIndex
    ) {
        this.style = style;
        this.cells = cells;
        this.layouts = new ArrayList<>(cells.size());
        this.textPaint = new TextPaint();
        this.isHeader = isHeader;
        this.isFooter = isFooter;
        this.isOdd = isOdd;
        this.rowIndex = rowIndex;
        this.topOffset = -1;
        this.radius = style.tableBlockRadius();
    }

    /**
     * Maps a cell's alignment code: 1 gives ALIGN_CENTER, 2 gives ALIGN_OPPOSITE, and any other
     * value, such as 0 or 7, falls back to ALIGN_NORMAL.
     */
    @SuppressLint("SwitchIntDef")
    public static Layout.Alignment toAlignment(int align) {
        switch (align) {
            case 1:
                return Layout.Alignment.ALIGN_CENTER;
            case 2:
                return Layout.Alignment.ALIGN_OPPOSITE;
            default:
                return Layout.Alignment.ALIGN_NORMAL;
        }
    }

    /**
     * 把 cell 的 span 信息拼进 cache key
     */
    public static void appendSpanInfo(@NonNull StringBuilder sb, @NonNull CharSequence cellText) {
        // Plain text adds nothing. For Spanned text, each span adds its class name, start and end,
        // plus its URL for link spans. For example, a URLSpan over 0..4 appends
        // "|android.text.style.URLSpan@0,4,<url>", so two cells with equal text but different
        // links get different keys.
        if (!(cellText instanceof Spanned)) return;
        Spanned sp = (Spanned) cellText;
        Object[] spans = sp.getSpans(0, sp.length(), Object.class);
        for (Object span : spans) {
            sb.append('|')
              .append(span.getClass().getName())
              .append('@')
              .append(sp.getSpanStart(span))
              .append(',')
              .append(sp.getSpanEnd(span));
            if (span instanceof URLSpan) {
                sb.append(',').append(((URLSpan) span).getURL());
            } else if (span instanceof UrlClickableSpan) {
                sb.append(',').append(((UrlClickableSpan) span).getUrl());
            }
        }
    }

    /**
     * Coordinates are relative to the cell layout's top-left. Only the first ClickableSpan at the
     * hit offset is fired. It returns false when y falls outside the layout, when the text has no
     * spans, or when x lies beyond the text of the hit line, so taps on blank space do nothing.
     */
    public static boolean dispatchClick(@NonNull TextView widget, @NonNull Layout layout, float xx, float yy) {
        if (yy < 0 || yy > layout.getHeight()) {
            return false;
        }
        CharSequence text = layout.getText();
        if (!(text instanceof Spanned)) {
            return false;
        }
        int row = layout.getLineForVertical((int) yy);
        if (xx < layout.getLineLeft(row) || xx > layout.getLineRight(row)) {
            return false;
        }
        int offset = layout.getOffsetForHorizontal(row, xx);
        ClickableSpan[] spans = ((Spanned) text).getSpans(offset, offset, ClickableSpan.class);
        if (spans == null || spans.length == 0) {
            return false;
        }
        spans[0].onClick(widget);
        return true;
    }

    public void setInvalidator(@Nullable Invalidator i) {
        this.invalidator = i;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Removing first and then letting createLayout insert at the same index keeps the list aligned
     * with cells. A column beyond the current list only requests a redraw, and nothing happens at
     * all without an invalidator.
     */
    private void relayoutCell(int column, int width, Cell cell, TextPaint textPaint) {
        if (invalidator == null) return;
        if (column >= layouts.size()) {
            invalidator.invalidate();
            return;
        }
        layouts.remove(column);
        createLayout(column, width, cell, textPaint);
        invalidator.invalidate();
    }

    /**
     * Returns the larger of descent and bottom, clamped to zero, and zero for a null paint;
     * getSize uses it as the part of the row below the baseline.
     */
    public static int lineHeight(@Nullable Paint paint) {
        if (paint == null) return 0;
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        if (fm == null) return 0;
        return Math.max(0, Math.max(fm.descent, fm.bottom));
    }

    /**
     * An array whose length differs from the cell count is treated as null. For example, {100,
     * 200} for a three-cell row is dropped, and the style's widths or the equal split apply
     * instead.
     */
    public void setColumnWidths(@Nullable int[] widths) {
        int[] valid = null;
        // Cloning keeps later changes to the caller's array from altering this row's widths
        // without a relayout.
        if (widths != null && widths.length == this.cells.size()) {
            valid = widths.clone();
        }
        if (Arrays.equals(this.cellWidths, valid)) { // 相同, 避免重复 rebuild
            return;
        }
        this.cellWidths = valid;
        // 下次 draw 重新布局
        this.layouts.clear();
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Alpha is clamped to 0..255. The extra fill is drawn over the row style's background only
     * when both the color and the alpha are nonzero.
     */
    public void setBackground(int color, int alpha) {
        this.bgColor = color;
        this.bgAlpha = Math.max(0, Math.min(alpha, 255));
    }

    /**
     * 只在 dimmed 时生效
     *
     * @param alpha     当前 alpha
     */
    public void setFadeAlpha(int alpha) {
        // While the row is not dimmed the call is ignored, and the stored value is left unchanged.
        if (!dimmed) {
            return;
        }
        this.fadePending = true;
        this.fadeAlpha = Math.max(0, Math.min(alpha, 255));
    }

    public void setRounded(boolean rounded) {
        if (this.rounded == rounded) {
            return;
        }
        this.rounded = rounded;
    }

    /**
     * Dimming starts at alpha 0 with no pending fade, so text draws at full opacity until
     * setFadeAlpha is called; undimming resets the alpha to 255.
     */
    public void setDimmed(boolean dimmed) {
        if (this.dimmed == dimmed) {
            return;
        }
        this.dimmed = dimmed;
        // Clearing the pending flag means a fade value set before this toggle never carries over
        // into the new state.
        this.fadePending = false;
        this.fadeAlpha = !dimmed ? 255 : 0;
    }

    public void clearDimmed() {
        if (dimmed) {
            setDimmed(false);
        }
    }

    public int getSavedAlpha() {
        return savedAlpha;
    }

    /**
     * The value only takes effect on the next draw, which compares it with rowIndex.
     */
    public void setSelectedRow(int selectedRow) {
        this.selectedRow = selectedRow;
    }

    /**
     * Every input that changes the built StaticLayout is part of the key: width, text size, fake
     * bold, color, alignment, text and span info. For example, width 120, size 42.0 and regular
     * weight give "120|42.0|false|<color>|0|<text>". It returns null for null text or text longer
     * than 2000 chars, which disables caching for that cell.
     */
    @Nullable
    public final String cacheKey(@NonNull Cell cell, int width, @NonNull TextPaint textPaint) {
        // 长 text 不缓存
        if (cell.text == null || cell.text.length() > 2000) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(width)
          .append('|')
          .append(textPaint.getTextSize())
          .append('|')
          .append(textPaint.isFakeBoldText())
          .append('|')
          .append(textPaint.getColor())
          .append('|')
          .append(cell.alignment)
          .append('|')
          .append(cell.text);
        appendSpanInfo(sb, cell.text);
        return sb.toString();
    }

    /**
     * The layout is inserted at the column index, so callers must add columns in ascending order
     * or remove the old entry first, as relayoutCell does. Spacing multiplier 1, extra 0 and no
     * font padding keep the layout height equal to the text lines alone.
     */
    public final void createLayout(int column, int width, @NonNull Cell cell, @NonNull TextPaint textPaint) {
        // An animated drawable redraw later rebuilds this one cell at index column in place.
        Runnable r = () -> relayoutCell(column, width, cell, textPaint);
        // An existing Spannable is used as is, so the callbacks bound below attach to the caller's
        // own spans.
        Spannable spannable = cell.text instanceof Spannable ? (Spannable) cell.text : new SpannableString(cell.text);
        StaticLayout l = new StaticLayout(spannable, textPaint, width, toAlignment(cell.alignment), 1.f, 0, false);
        SpanLayoutBinder.bind(spannable, l);
        bindInvalidation(spannable, r);
        layouts.add(column, l);
    }

    /**
     * The inner text width is the column width minus the paddings and the border. For example,
     * with tableWidth 300, three equal columns, padding 10 and border 2, the widths are 100-12=88,
     * 100-22=78 and 100-12=88.
     */
    public final void rebuildLayouts() {
        final int n = this.cells.size();
        layouts.clear();
        final int size = this.cells.size();
        for (int i = 0; i < size; ++i) {
            // A negative result, from a column narrower than its padding, is logged and clamped to
            // 0 rather than passed to StaticLayout.
            float cellW = columnWidthAt(i, n) - horizontalPadding(i, size);
            if (cellW < 0f) {
                DebugLog.log("MYA_TableRowSpan", "cell too narrow, i:" + i + ",cellW:" + columnWidthAt(i, n));
                cellW = 0f;
            }
            final Cell cell = this.cells.get(i);
            final TextPaint textPaint = paintForColumn(i);
            final String key = cacheKey(cell, (int) cellW, textPaint);
            // A cache hit skips createLayout, so a reused layout gets no new SpanLayoutBinder or
            // drawable binding for this row.
            final Layout cached = key != null ? this.style.cachedTableLayout(key) : null;
            if (cached != null) {
                layouts.add(i, cached);
            } else {
                createLayout(i, (int) cellW, cell, textPaint);
                if (key != null && i < layouts.size()) {
                    style.putTableLayout(key, layouts.get(i));
                }
            }
        }
    }

    /** 第一列加粗时使用单独的 TextPaint */
    @NonNull
    public final TextPaint paintForColumn(int column) {
        // A new bold copy is returned on each call for body rows, so the shared textPaint stays
        // regular, and cacheKey sees bold=true, which keeps bold and regular layouts apart in the
        // cache.
        if (column == 0 && !isHeader && style.firstColumnBold()) {
            TextPaint firstTextPaint = new TextPaint(textPaint);
            firstTextPaint.setFakeBoldText(true);
            return firstTextPaint;
        }
        return textPaint;
    }

    /**
     * A rebuild is needed when no layouts exist, when the measured width changed, or, under the
     * equal split only, when the draw x moved. The y parameter receives draw's x.
     */
    public final boolean needsRelayout(final int count, float y) {
        return layouts.isEmpty() || tableWidth != count || (getColumnWidths() == null && y != lastY);
    }

    /**
     * Explicit column widths win over the measured text width. For example, {80, 120, 100} yields
     * 300 whatever the text measures.
     */
    public final int sumWidths(int totalNoSpanWidth) {
        final int[] cw = getColumnWidths();
        if (cw == null) {
            return totalNoSpanWidth;
        }
        int n = 0;
        for (int w : cw) {
            n += w;
        }
        return n;
    }

    /**
     * Runs in order: relayout if stale, background, top border and bottom divider, then per-cell
     * vertical lines and text. Every canvas change is undone with restoreToCount before the next
     * step.
     */
    @Override
    public void draw(
            @NonNull final Canvas canvas,
            final CharSequence text,
            @IntRange(from = 0) final int start,
            @IntRange(from = 0) final int end,
            final float x, final int top,
            final int y, final int bottom,
            @NonNull Paint paint
    ) {
        if (!enabled) {
            return;
        }
        // Records the alpha in effect for this frame, readable through getSavedAlpha.
        this.savedAlpha = fadeAlpha;
        final boolean selected = this.rowIndex == this.selectedRow;
        final int width = sumWidths(TextWidthMeasurer.measure(canvas, text));
        // The incoming text paint is copied and restyled before rebuilding, because cache keys and
        // layouts depend on textPaint's size, weight and color.
        boolean requestInvalidate = needsRelayout(width, x);
        if (requestInvalidate) {
            this.tableWidth = width;
            if (paint instanceof TextPaint) {
                this.textPaint.set((TextPaint) paint);
            } else {
                this.textPaint.set(paint);
            }
            this.lastY = x;
            style.applyTableTextStyle(this.textPaint, this.isHeader);
            rebuildLayouts();
        }
        // 文本单元格 内容的上下左右 padding
        final int topBottomPaddingPx = style.cellTopBottomPadding();
        final int leftRightPaddingPx = style.cellLeftRightPadding();
        final int n = this.layouts.size();
        final float avgWidth = averageWidth(n);
        // Under the equal split this is the remainder lost by integer division. For example,
        // tableWidth 301 with 3 columns gives 100.33 minus 100, times 3, about 1 pixel, which
        // draws the last right border that much further left. It is 0 when explicit widths exist.
        float overflow = getColumnWidths() != null ? 0 : (avgWidth - this.tableWidth / n) * n;
        // A header that is not also the footer starts below the title bar when one is shown;
        // handleClick reuses this top through topOffset.
        int baseTop = this.isHeader ? (this.isFooter ? top : top + (style.showTitleBar() ? style.titleBarHeight() : 0)) : top;
        this.topOffset = baseTop;
        if (isHeader) {
            style.applyTableHeaderRowStyle(this.paint);
        } else {
            if (isOdd) {
                style.applyTableOddRowStyle(this.paint);
            } else {
                style.applyTableEvenRowStyle(this.paint);
            }
        }
        // Rounded bottom corners are only for a selected, non-footer row with a positive radius.
        final boolean drawRounded = selected && this.rounded && !isFooter && this.radius > 0;
        final boolean useBg = this.bgColor != 0 && this.bgAlpha > 0;
        // The save and translate are skipped entirely when there is neither a row color nor an
        // extra background.
        if (this.paint.getColor() != 0 || useBg) {
            final int sc = canvas.save();
            try {
                final float h = bottom - baseTop;
                this.bounds.set(0, 0, this.tableWidth, h);
                canvas.translate(0, baseTop);
                // 背景绘制在最底层
                if (this.paint.getColor() != 0) {
                    if (drawRounded) {
                        drawRoundedRect(canvas, this.paint, this.bounds, this.radius);
                    } else {
                        // For a one-row table with a rounded border, the round rect extends radius
                        // px below the row and is clipped, so only the top corners show rounded.
                        if (isFooter && (isHeader && (style.drawBorder() && this.radius > 0))) {
                            canvas.save();
                            canvas.clipRect(this.bounds);
                            canvas.drawRoundRect(bounds.left, bounds.top, bounds.right, bounds.bottom + radius, radius, radius, this.paint);
                            canvas.restore();
                        } else {
                            canvas.drawRect(this.bounds, this.paint);
                        }
                    }
                }
                // Drawn after the row color, so a translucent extra background tints it rather
                // than being hidden.
                if (useBg) {
                    this.backgroundPaint.setColor(this.bgColor);
                    this.backgroundPaint.setAlpha(this.bgAlpha);
                    this.backgroundPaint.setStyle(Paint.Style.FILL);
                    canvas.drawRect(this.bounds, this.backgroundPaint);
                }
            } finally {
                canvas.restoreToCount(sc);
            }
        }

        // Starts from the incoming paint so border styling does not inherit the row background's
        // color or style.
        this.paint.set(paint);
        style.applyTableBorderStyle(this.paint);
        // 表格边框
        final int borderW = style.borderWidth();
        boolean borderTopDrawn = false;
        if (borderW > 0) {
            // The text is assumed to be Spanned here. A top border is drawn only on the row where
            // a BorderSpan starts according to SpanMatcher, which in practice is the table's first
            // row.
            BorderSpan[] spans = ((Spanned) text).getSpans(start, end, BorderSpan.class);
            // 满足条件时绘制顶部边框
            if (spans != null && spans.length > 0 && SpanMatcher.isSpanStart(start, text, spans[0])) {
                // With integer division, a border of 3 gives a top at baseTop+1; the bounds are
                // reset below for the one-row rounded case.
                bounds.set(0, baseTop + borderW / 2, tableWidth, baseTop + borderW + borderW / 2);

                // 只有表头和表尾为同一个的时候,需要处理下圆角
                if (isHeader && isFooter && style.drawBorder() && radius > 0) {
                    int sc = canvas.save();
                    bounds.set(0, baseTop, tableWidth, bottom + radius);
                    canvas.clipRect(bounds);
                    // A 1 px stroke is widened to 2 px, as drawRoundedDivider does too.
                    if (this.paint.getStrokeWidth() == 1.0f) {
                        this.paint.setStrokeWidth(2.0f);
                    }
                    canvas.drawRoundRect(bounds.left, bounds.top, bounds.right, bounds.bottom, radius, radius, this.paint);
                    canvas.restoreToCount(sc);
                    borderTopDrawn = true;
                } else if (style.drawBorder()) {
                    canvas.drawLine(bounds.left, bounds.top, bounds.right, bounds.top, this.paint);
                    borderTopDrawn = true;
                }
            }
            // 绘制 row bottom divider
            style.applyTableRowDividerStyle(this.paint, isHeader);
            // A positive divider width draws a filled bar of that height at the row bottom;
            // otherwise half the border width is used.
            float dividerWidth = style.rowDividerWidth();
            if (!drawRounded) {
                if (dividerWidth > 0f) {
                    this.paint.setStyle(Paint.Style.FILL);
                    canvas.drawRect(0f, bottom - dividerWidth, this.tableWidth, bottom, this.paint);
                } else {
                    this.bounds.set(0, bottom - borderW / 2f, this.tableWidth, bottom);
                    canvas.drawRect(this.bounds, this.paint);
                }
            } else {
                if (style.drawBorder()) {
                    drawRoundedDivider(canvas, this.paint, 0, baseTop, this.tableWidth, bottom, radius);
                }
            }
            // The border style is reapplied because the divider style above changed the shared
            // paint, and the vertical lines below need border styling.
            style.applyTableBorderStyle(this.paint);
        }
        float cellLeft = 0;
        int maxHeight = 0;
        final int viewPortHeight = bottom - baseTop;
        // When a top border was drawn, the vertical lines start below it, and all of them stop one
        // border width above the row bottom.
        final int borderTopOffset = borderTopDrawn ? borderW : 0;
        final int cellHeightLessBottomW = viewPortHeight - borderW;
        for (int i = 0; i < n; i++) {
            final Layout layout = this.layouts.get(i);
            final float curCWidth = columnWidthAt(i, n);
            int sc = canvas.save();
            try {
                // 本 cell 区域的内容
                canvas.translate(cellLeft, baseTop);
                // 绘制左右、竖直中间分隔线
                if (borderW > 0) {
                    if (i == 0) {
                        // On a selected row, the outer vertical lines stop radius minus border px
                        // higher, where drawRoundedDivider's curved corner begins.
                        this.bounds.set(0, borderTopOffset, borderW, selected ? cellHeightLessBottomW - radius + borderW : cellHeightLessBottomW);
                        if (isHeader && isFooter && style.drawBorder() && radius > 0) {
                            // 上下各偏移 radius
                            this.bounds.set(bounds.left, bounds.top + radius, bounds.right, bounds.bottom + radius);
                        }
                    } else {
                        this.bounds.set(0, borderTopOffset, borderW, cellHeightLessBottomW);
                    }
                    // Column 0's left line follows drawBorder, while the line at the left edge of
                    // every other column follows drawColumnDivider.
                    if (!(i == 0 ? !style.drawBorder() : !style.drawColumnDivider())) {
                        canvas.drawLine(bounds.left + borderW / 2f, bounds.top, bounds.left + borderW / 2f, bounds.bottom, this.paint);
                    }

                    if (i == n - 1) {
                        // The last column's right edge is pulled in by overflow so the right
                        // border lands inside tableWidth despite the rounding remainder.
                        bounds.set(curCWidth - borderW, borderTopOffset, curCWidth - overflow, selected ? cellHeightLessBottomW - radius + borderW : cellHeightLessBottomW);
                        if (isHeader && isFooter && style.drawBorder() && radius > 0) {
                            // 上下各偏移 radius
                            this.bounds.set(bounds.left, bounds.top + radius, bounds.right, bounds.bottom + radius);
                        }
                        if (style.drawBorder()) {
                            canvas.drawLine(bounds.right - borderW / 2f, bounds.top, bounds.right - borderW / 2f, bounds.bottom, this.paint);
                        }
                    }
                }
                // 文本内容部分的边距
                canvas.translate(i == 0 ? 0 : leftRightPaddingPx, topBottomPaddingPx);
                final boolean fade = this.dimmed && this.fadePending && this.fadeAlpha < 255;
                if (fade) {
                    // The alpha layer is bounded to the layout's own size, so only this cell's
                    // text fades, not its borders.
                    int layerSaveCount = canvas.saveLayerAlpha(0, 0, layout.getWidth(), layout.getHeight(), this.fadeAlpha);
                    layout.draw(canvas);
                    canvas.restoreToCount(layerSaveCount);
                } else {
                    layout.draw(canvas);
                }
                int height = layout.getHeight();
                if (height > maxHeight) {
                    maxHeight = height;
                }
            } finally {
                canvas.restoreToCount(sc);
            }
            cellLeft += curCWidth;
        }
        // A height change from the one getSize reported means the line height is stale, so an
        // invalidation is requested to get re-measured.
        if (cachedHeight != maxHeight) {
            requestInvalidate = true;
        }
        if (requestInvalidate && invalidator != null) {
            invalidator.invalidate();
        }
    }

    /**
     * Called before draw to size the row's line. The row's height is passed back through fm and
     * its width through the return value.
     */
    @Override
    public int getSize(
            @NonNull Paint paint,
            CharSequence text,
            @IntRange(from = 0) int start,
            @IntRange(from = 0) int end,
            @Nullable Paint.FontMetricsInt fm
    ) {
        // A MaxWidthTextView host caps the width at its max width minus 1; otherwise this stays 0
        // and has no effect.
        int dynamicMaxWidth = 0;
        if (text instanceof Spanned) {
            TextView view = SpanViewFinder.findTextView((Spanned) text);
            if (view instanceof MaxWidthTextView) {
                dynamicMaxWidth = ((MaxWidthTextView) view).getViewMaxWidth() - 1;
            }
        }
        // When layouts are missing, they are built here so a real height can be reported. If the
        // measured width is 0 or negative, the view's max width is used instead.
        if (this.layouts.size() == 0 && paint != null) {
            final int count = TextWidthMeasurer.measure(null, text);
            int temp = tableWidth;
            this.tableWidth = sumWidths(count);
            if (this.tableWidth <= 0) {
                this.tableWidth = dynamicMaxWidth;
            }
            if (paint instanceof TextPaint) {
                this.textPaint.set((TextPaint) paint);
            } else {
                this.textPaint.set(paint);
            }
            style.applyTableTextStyle(this.textPaint, this.isHeader);
            rebuildLayouts();
            // Under the equal split the previous width is restored, so the next draw compares
            // against it and can still trigger its own rebuild.
            if (getColumnWidths() == null) {
                tableWidth = temp; // 均分时恢复原宽度
            }
        }
        if (this.layouts.size() > 0 && fm != null) {
            int cH = 0;
            for (Layout layout : this.layouts) {
                int h = layout.getHeight();
                if (h > cH) {
                    cH = h;
                }
            }
            this.cachedHeight = cH;
            // Example: a tallest cell of 40 with padding 8 gives 56. A row that is both header and
            // footer keeps 40, and a header row grows to headerRowHeight when that is larger.
            int cellH = cH + style.cellTopBottomPadding() * 2;
            // 既是表头又是表尾时不加上下 padding
            int rowHeight = this.isFooter && this.isHeader ? cH : cellH;
            if (this.isHeader && style.headerRowHeight() > rowHeight) {
                rowHeight = style.headerRowHeight();
            }
            // Only the descent is taken from the font, and the ascent absorbs the rest. For
            // example, rowHeight 56 with dl 10 sets ascent to -46 and descent to 10, so the line
            // is 56 tall.
            int dl = lineHeight(paint);
            fm.descent = fm.bottom = dl;
            fm.top = fm.ascent = -Math.max(1, rowHeight - dl);
        }
        // The width is capped by the view's max width when known, otherwise by the measured text,
        // then reduced by the last draw x and never less than 1.
        int contentMaxWidth = TextWidthMeasurer.measure(null, text);
        int w = this.tableWidth;
        if (dynamicMaxWidth > 0) {
            w = Math.min(w, dynamicMaxWidth);
        } else if (contentMaxWidth > 0) {
            w = Math.min(w, contentMaxWidth);
        }
        return Math.max(1, (int) (w - lastY));
    }

    /**
     * xx is relative to the row's left edge and yy to the view's content top. Nothing is
     * dispatched before a draw has set topOffset.
     */
    public boolean handleClick(@NonNull TextView view, int xx, int yy) {
        final int n = this.layouts.size();
        if (n == 0 || topOffset < 0 || xx < 0) {
            return false;
        }
        float textX;
        // 文本内容部分的边距 padding
        final int topBottomPaddingPx = style.cellTopBottomPadding();
        final int leftRightPaddingPx = style.cellLeftRightPadding();
        float maxWidth = 0;
        final int hs = n;
        // Columns are walked left to right, adding widths until the tap's column is found. For
        // example, widths of 100 each, xx 150 and padding 10 select column 1 with textX = 150 -
        // 110 = 40.
        for (int i = 0; i < hs; ++i) {
            // 命中的 cell 换算为文本内的坐标
            final float cellWidth = columnWidthAt(i, n);
            if (xx < maxWidth + cellWidth) {
                // These offsets undo the same translations draw applies before layout.draw, so the
                // coordinates line up with the drawn text.
                textX = xx - (maxWidth + (i != 0 ? leftRightPaddingPx : 0));
                return dispatchClick(view, this.layouts.get(i), textX, yy - (topOffset + topBottomPaddingPx));
            }
            maxWidth += cellWidth;
        }
        return false;
    }
    /**
     * Float division keeps fractions. For example, 301 over 3 gives 100.33, so the columns
     * together span the full width.
     */
    public float averageWidth(int colCount) {
        return 1.f * this.tableWidth / colCount;
    }

    /**
     * An explicit width is used only for an index inside the array; any other column gets the even
     * share.
     */
    public final float columnWidthAt(int column, int columnCount) {
        final int[] cw = getColumnWidths();
        if (cw != null && column >= 0 && column < cw.length) {
            return cw[column];
        }
        return averageWidth(columnCount);
    }

    /**
     * Returns a read-only view, so attempts to add or remove cells through it throw, while the
     * row's own list is unchanged.
     */
    @NonNull
    public List<Cell> getCells() {
        return Collections.unmodifiableList(this.cells);
    }

    /**
     * Returns a fresh list of each cell's text as a plain String, with spans dropped and in column
     * order.
     */
    @NonNull
    public List<String> getTexts() {
        List<String> result = new ArrayList<>(this.cells.size());
        for (Cell cell : this.cells) {
            result.add(cell.getText().toString());
        }
        return result;
    }
    /**
     * Only an animator without a callback gets one. A span already bound elsewhere keeps its first
     * runnable, so it rebuilds the column and width captured then.
     */
    public final void bindInvalidation(@NonNull Spannable text, @NonNull Runnable r) {
        AnimatedDrawableSpan[] spans = text.getSpans(0, text.length(), AnimatedDrawableSpan.class);
        if (spans != null && spans.length > 0) {
            for (AnimatedDrawableSpan span : spans) {
                DrawableAnimator animator = span.getAnimator();
                // Skipping animators that already have a callback keeps repeated rebuilds from
                // replacing the callback each time.
                if (!animator.hasCallback()) {
                    animator.setCallback(new DrawableCallback() {
                        @Override
                        public void invalidateDrawable(@NonNull Drawable who) {
                            r.run();
                        }
                    });
                }
            }
        }
    }

    /**
     * Scheduling calls are no-ops, so a subclass only has to supply invalidateDrawable.
     */
    public abstract static class DrawableCallback implements Drawable.Callback {
        @Override
        public void scheduleDrawable(@NonNull Drawable who, @NonNull Runnable what, long when) {
            // Do nothing by default.
        }

        @Override
        public void unscheduleDrawable(@NonNull Drawable who, @NonNull Runnable what) {
            // Do nothing by default.
        }
    }


    /**
     * Supplied by the host to request a redraw; draw calls it after relayouts or height changes,
     * and relayoutCell calls it after animated drawable updates.
     */
    public interface Invalidator {
        void invalidate();
    }

    /**
     * The top argument is not used. The round rect's upper half lies above the clip, which spans
     * from radius px above the bottom to half a stroke below it, so only the bottom edge and its
     * two curved corners appear. Stroke width, color and style are restored afterwards, because
     * the caller keeps using the same paint.
     */
    public final void drawRoundedDivider(Canvas canvas, Paint paint, float left, float top, float right, float bottom, float radius) {
        int sc = canvas.save();
        float old = paint.getStrokeWidth();
        int dColor = paint.getColor();
        Paint.Style style = paint.getStyle();
        this.style.applyTableRowDividerStyle(paint, isHeader);
        // A 1 px stroke is doubled so the curved corner stays visible.
        if (paint.getStrokeWidth() == 1.0f) {
            paint.setStrokeWidth(2.0f);
        }
        float halfStroke = paint.getStrokeWidth() / 2f;
        float clipTop = bottom - radius;
        canvas.clipRect(left, clipTop, right, bottom + halfStroke);
        // Insetting by half the stroke keeps the outline's sides inside left..right.
        canvas.drawRoundRect(left + halfStroke, clipTop - radius, right - halfStroke, bottom, radius, radius, paint);
        paint.setStrokeWidth(old);
        paint.setColor(dColor);
        paint.setStyle(style);
        canvas.restoreToCount(sc);
    }

    /**
     * A filled shape with square top corners and bottom corners rounded by radius.
     */
    public final void drawRoundedPath(Canvas canvas, Paint paint, float left, float top, float right, float bottom, float radius) {
        // The paint's stroke width, color and style are saved here and restored at the end, so the
        // caller's paint comes back unchanged.
        int sc = canvas.save();
        float old = paint.getStrokeWidth();
        int dColor = paint.getColor();
        Paint.Style style = paint.getStyle();
        paint.setStrokeWidth(2.0f);
        paint.setStyle(Paint.Style.FILL);

        Path path = new Path();
        RectF rect = new RectF(left, top, right, bottom);
        path.moveTo(rect.left, rect.top);
        // 左上到右上
        path.lineTo(rect.right, rect.top);
        // 右上到右下
        path.lineTo(rect.right, rect.bottom - radius);
        // On Android angles run clockwise, so the sweep from 0 to 90 goes from the right side down
        // to the bottom, forming the bottom-right corner inside a 2*radius box.
        path.arcTo(new RectF(rect.right - radius * 2, rect.bottom - radius * 2, rect.right, rect.bottom), 0, 90, false);
        // 右下到左下
        path.lineTo(rect.left + radius, rect.bottom);
        // A sweep from 90 to 180 goes from the bottom to the left side, forming the bottom-left
        // corner.
        path.arcTo(new RectF(rect.left, rect.bottom - radius * 2, rect.left + radius * 2, rect.bottom), 90, 90, false);
        // 左下到左上
        path.lineTo(rect.left, rect.top);
        path.close();
        canvas.drawPath(path, paint);

        // The color is only restored, never changed here, so the fill uses whatever color the row
        // style set.
        paint.setStrokeWidth(old);
        paint.setColor(dColor);
        paint.setStyle(style);
        canvas.restoreToCount(sc);
    }

    /**
     * Used for the selected row's background, giving square top corners and rounded bottom
     * corners.
     */
    public final void drawRoundedRect(Canvas canvas, Paint paint, RectF bounds, float radius) {
        drawRoundedPath(canvas, paint, bounds.left, bounds.top, bounds.right, bounds.bottom, radius);
    }

    /**
     * Priority is the array set through setColumnWidths, then the style's widths when their count
     * matches the cells, then null, meaning an equal split.
     */
    @Nullable
    public final int[] getColumnWidths() {
        if (cellWidths != null) return cellWidths;

        int[] fromStyle = style.tableColumnWidths();
        if (fromStyle != null && fromStyle.length == cells.size()) return fromStyle;

        return null;
    }

    /**
     * 单元格横向占用的 padding 与边框宽度, 首列无左 padding, 末列无右 padding
     */
    public final int horizontalPadding(int column, int columnCount) {
        // The border width is counted once per cell, for example 10 + 10 + 2 = 22 for a middle
        // column with padding 10 and border 2.
        int lr = style.cellLeftRightPadding(); // 左右的间隔统一
        int leftPad = (column == 0) ? 0 : lr;
        int rightPad = (column == columnCount - 1) ? 0 : lr;
        return leftPad + rightPad + style.borderWidth();
    }
    /**
     * The alignment is a code read by toAlignment, and the text may be Spanned so its links and
     * drawables survive into the cell layout.
     */
    public static class Cell {
        public final int alignment;
        public final CharSequence text;

        public Cell(int alignment, CharSequence text) {
            this.alignment = alignment;
            this.text = text;
        }

        public CharSequence getText() {
            return this.text;
        }

        @NonNull
        @Override
        public String toString() {
            return "Cell{" +
                    "alignment=" + alignment +
                    ", text=" + text +
                    '}';
        }
    }
}
