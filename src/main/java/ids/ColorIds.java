package ids;

import com.baidu.dumate.R;

/**
 * The color resources of the validation views.
 */
public final class ColorIds {
    public static final int retryTextDark = R.color.validation_retry_text_dark;
    public static final int retryTextLight = R.color.validation_retry_text_light;
}
