package styleable;

import com.baidu.dumate.R;

/**
 * Attributes of DrawableTextView, in the index order of its declare-styleable.
 */
public final class StyleableAttrs {
    public static final int[] drawableTextView = R.styleable.drawableTextView;
}
