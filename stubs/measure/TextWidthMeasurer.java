// Stand-in for the markdown library's measure of the width a text is laid out in (package measure): the canvas width
// while drawing, else the width of the TextView showing the text, else 0.
package measure;

import android.graphics.Canvas;
import android.text.Spanned;
import android.widget.TextView;

import span.SpanViewFinder;

public final class TextWidthMeasurer {
    private TextWidthMeasurer() {
    }

    public static int measure(Canvas canvas, CharSequence text) {
        if (canvas != null) {
            return canvas.getWidth();
        }
        TextView view = text instanceof Spanned ? SpanViewFinder.findTextView((Spanned) text) : null;
        return view == null ? 0 : view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
    }
}
