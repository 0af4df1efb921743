/*
 * Draws its own text run with a line along the baseline. getSize reports the measured text width,
 * so layout reserves exactly the room that draw fills.
 */
package app.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

public class UnderlineReplacementSpan extends ReplacementSpan {
    public final int   color;
    public final float strokeWidth;

    public UnderlineReplacementSpan(int color, float strokeWidth) {
        this.color = color;
        this.strokeWidth = strokeWidth;
    }

    @Override
    public void draw(Canvas canvas, CharSequence charSequence, int start, int end, float x, int top, int baseline, int bottom, Paint paint) {
        int originalColor = paint.getColor();
        paint.setColor(this.color);
        paint.setStrokeWidth(this.strokeWidth);
        float baselineY = (float) baseline;
        // The line spans the measured width of the run and is drawn before the text, so the glyphs
        // paint over it.
        canvas.drawLine(x, baselineY, paint.measureText(charSequence, start, end) + x, baselineY, paint);
        // The color is restored before drawing the text, so the text keeps the paint's own color
        // rather than the line color.
        paint.setColor(originalColor);
        canvas.drawText(charSequence, start, end, x, baselineY, paint);
    }

    @Override
    public int getSize(Paint paint, CharSequence charSequence, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        return (int) paint.measureText(charSequence, start, end);
    }
}
