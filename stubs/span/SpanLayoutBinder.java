// Stand-in for the markdown view library's layout binder (top-level package `span`): remembers, on the text, the
// Layout it was laid out with, so width measuring can find it again.
package span;

import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;

import java.lang.ref.WeakReference;

public final class SpanLayoutBinder {
    private final WeakReference<Layout> layout;

    private SpanLayoutBinder(Layout layout) {
        this.layout = new WeakReference<>(layout);
    }

    /** Replaces any layout bound before with [layout]. */
    public static void bind(Spannable text, Layout layout) {
        for (SpanLayoutBinder old : text.getSpans(0, text.length(), SpanLayoutBinder.class)) {
            text.removeSpan(old);
        }
        text.setSpan(new SpanLayoutBinder(layout), 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    }

    /** The layout bound to [text], or null. */
    public static Layout layoutOf(CharSequence text) {
        if (!(text instanceof Spanned)) {
            return null;
        }
        Spanned spanned = (Spanned) text;
        SpanLayoutBinder[] spans = spanned.getSpans(0, spanned.length(), SpanLayoutBinder.class);
        return spans.length > 0 ? spans[0].layout.get() : null;
    }
}
