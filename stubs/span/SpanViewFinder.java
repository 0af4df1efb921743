// Stand-in for the markdown view library's view lookup (top-level package `span`): the TextView a text was set on,
// when the library recorded it on the text; nothing in this build records one, so the lookup finds none.
package span;

import android.text.Spanned;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public final class SpanViewFinder {
    private final WeakReference<TextView> view;

    private SpanViewFinder(TextView view) {
        this.view = new WeakReference<>(view);
    }

    public static TextView findTextView(Spanned text) {
        SpanViewFinder[] spans = text.getSpans(0, text.length(), SpanViewFinder.class);
        return spans.length > 0 ? spans[0].view.get() : null;
    }
}
