package app.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

public class UnderlineReplacementSpan extends ReplacementSpan {
    public final int   color;
    public final float strokeWidth;

    public UnderlineReplacementSpan(int i, float f) {
        this.color = i;
        this.strokeWidth = f;
    }

    @Override
    public void draw(Canvas canvas, CharSequence charSequence, int start, int end, float x, int top, int baseline, int bottom, Paint paint) {
        int color = paint.getColor();
        paint.setColor(this.color);
        // Stroke width is left changed on the shared paint after drawing.
        paint.setStrokeWidth(this.strokeWidth);
        float baseline2 = (float) baseline;
        canvas.drawLine(x, baseline2, ((float) paint.measureText(charSequence, start, end)) + x, baseline2, paint);
        paint.setColor(color);
        canvas.drawText(charSequence, start, end, x, baseline2, paint);
    }

    @Override
    public int getSize(Paint paint, CharSequence charSequence, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        // Width is truncated to int; font metrics are left as given, so line height follows the
        // surrounding text.
        return (int) paint.measureText(charSequence, start, end);
    }
}
