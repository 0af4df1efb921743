// Stand-in for the markdown library's link span (package link): a URL span that names its URL.
package link;

import android.text.style.URLSpan;

public class UrlClickableSpan extends URLSpan {
    public UrlClickableSpan(String url) {
        super(url);
    }

    public String getUrl() {
        return getURL();
    }
}
