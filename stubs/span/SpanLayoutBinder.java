// Stand-in for the markdown library's binding of spans to the layout they are drawn in (package span). The
// stand-in's spans need no layout, so binding records nothing.
package span;

import android.text.Layout;
import android.text.Spannable;

public final class SpanLayoutBinder {
    private SpanLayoutBinder() {
    }

    public static void bind(Spannable text, Layout layout) {
    }
}
