// Stand-in for the markdown view library's image span (top-level package `drawable`), holding its animated drawable.
package drawable;

import android.text.style.ReplacementSpan;

public abstract class AnimatedDrawableSpan extends ReplacementSpan {
    public abstract DrawableAnimator getAnimator();
}
