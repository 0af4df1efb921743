package ids;

import com.baidu.dumate.R;

/**
 * The anim resources of the validation views.
 */
public final class AnimIds {
    public static final int loading = R.anim.validation_loading;
}
