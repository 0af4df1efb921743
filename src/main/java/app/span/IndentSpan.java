package app.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

/**
 * Only reserves margin space; it draws nothing in the margin.
 */
public class IndentSpan implements LeadingMarginSpan {
    public final int firstLineIndent;

    public final int restIndent;

    public IndentSpan(int i) {
        this.restIndent = i;
        this.firstLineIndent = i;
    }

    /**
     * Argument order is rest lines first, then the first line.
     */
    public IndentSpan(int i, int i2) {
        this.restIndent = i;
        this.firstLineIndent = i2;
    }

    @Override
    public void drawLeadingMargin(Canvas canvas, Paint paint, int i, int i2, int i3, int i4, int i5, CharSequence charSequence, int i6, int i7, boolean z, Layout layout) {
    }

    @Override
    public int getLeadingMargin(boolean z) {
        // z is true for the first line of a paragraph.
        return z ? this.firstLineIndent : this.restIndent;
    }
}
