// Stand-in for the markdown library's quote-token span (package textspans): marks a quoted token in highlighted code,
// drawn in italics.
package textspans;

import android.graphics.Typeface;
import android.text.style.StyleSpan;

public class QuoteTokenSpan extends StyleSpan {
    public QuoteTokenSpan() {
        super(Typeface.ITALIC);
    }
}
