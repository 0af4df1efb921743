// Stand-in for the markdown library's span position check (package measure).
package measure;

import android.text.Spanned;

public final class SpanMatcher {
    private SpanMatcher() {
    }

    /** Whether span starts at offset start of text. */
    public static boolean isSpanStart(int start, CharSequence text, Object span) {
        return text instanceof Spanned && ((Spanned) text).getSpanStart(span) == start;
    }
}
