// Stand-in for the markdown view library's width helper (top-level package `measure`): the width of the layout
// bound to the text, else the canvas width, else 0.
package measure;

import android.graphics.Canvas;
import android.text.Layout;

import span.SpanLayoutBinder;

public final class TextWidthMeasurer {
    private TextWidthMeasurer() {
    }

    public static int measure(Canvas canvas, CharSequence text) {
        Layout layout = SpanLayoutBinder.layoutOf(text);
        if (layout != null) {
            return layout.getWidth();
        }
        return canvas != null ? canvas.getWidth() : 0;
    }
}
