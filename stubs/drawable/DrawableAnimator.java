// Stand-in for the markdown view library's animated image drawable (top-level package `drawable`): it passes its
// redraw requests to the callback set on it. Nothing in this build creates one.
package drawable;

import android.graphics.drawable.Drawable;

public abstract class DrawableAnimator extends Drawable {
    public boolean hasCallback() {
        return getCallback() != null;
    }
}
