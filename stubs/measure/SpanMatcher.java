// Stand-in for the markdown view library's span position helper (top-level package `measure`).
package measure;

import android.text.Spanned;

public final class SpanMatcher {
    private SpanMatcher() {
    }

    /** Whether [span] begins at [start] in [text]. */
    public static boolean isSpanStart(int start, CharSequence text, Object span) {
        return text instanceof Spanned && ((Spanned) text).getSpanStart(span) == start;
    }
}
