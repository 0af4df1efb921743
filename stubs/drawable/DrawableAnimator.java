// Stand-in for the markdown library's animated-drawable driver (package drawable): holds the callback that is told
// when the drawable needs a redraw.
package drawable;

import android.graphics.drawable.Drawable;

public class DrawableAnimator {
    private Drawable.Callback callback;

    public boolean hasCallback() {
        return callback != null;
    }

    public void setCallback(Drawable.Callback callback) {
        this.callback = callback;
    }

    public Drawable.Callback getCallback() {
        return callback;
    }
}
