/*
 * Indents paragraph text by reserving a leading margin, with one width for the first line and
 * another for the remaining lines, and draws nothing in that margin.
 */
package app.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

public class IndentSpan implements LeadingMarginSpan {
    public final int firstLineIndent;

    public final int restIndent;

    public IndentSpan(int indent) {
        this.restIndent = indent;
        this.firstLineIndent = indent;
    }

    /**
     * Note the argument order: the rest indent comes first. IndentSpan(20, 40) indents the first
     * line by 40 and later lines by 20.
     */
    public IndentSpan(int restIndent, int firstLineIndent) {
        this.restIndent = restIndent;
        this.firstLineIndent = firstLineIndent;
    }

    @Override
    public void drawLeadingMargin(Canvas canvas, Paint paint, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {
    }

    @Override
    public int getLeadingMargin(boolean first) {
        // first is true for the first line of a paragraph.
        return first ? this.firstLineIndent : this.restIndent;
    }
}
