// Stand-in for the markdown library's span of an animated image in text (package drawable): the span and its animator.
package drawable;

public class AnimatedDrawableSpan {
    private final DrawableAnimator animator;

    public AnimatedDrawableSpan(DrawableAnimator animator) {
        this.animator = animator;
    }

    public DrawableAnimator getAnimator() {
        return animator;
    }
}
