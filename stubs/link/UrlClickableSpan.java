// Stand-in for the markdown view library's link span (top-level package `link`): a clickable span that carries
// the link it opens. Nothing in this build creates one; table rows read the link for their layout cache key.
package link;

import android.text.style.ClickableSpan;

public abstract class UrlClickableSpan extends ClickableSpan {
    public abstract String getUrl();
}
