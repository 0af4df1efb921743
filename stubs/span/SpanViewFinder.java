// Stand-in for the markdown library's lookup of the TextView that shows a text (package span). The stand-in's views
// register no texts, so none is found and callers take their no-view path.
package span;

import android.text.Spanned;
import android.widget.TextView;

public final class SpanViewFinder {
    private SpanViewFinder() {
    }

    public static TextView findTextView(Spanned text) {
        return null;
    }
}
