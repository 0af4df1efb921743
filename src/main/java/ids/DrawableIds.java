/*
 * Gives the validation-view drawables constants in Dark and Light pairs, one pair per role:
 * loading logo, loading spinner, retry button background, timeout background and timeout icon.
 * Each constant takes its value from the matching R.drawable id, so a renamed resource breaks
 * compilation here and not at inflation.
 */
package ids;

import com.baidu.dumate.R;

/**
 * The drawable resources of the validation views.
 */
public final class DrawableIds {
    public static final int loadingLogoDark = R.drawable.validation_loading_logo_dark;
    public static final int loadingLogoLight = R.drawable.validation_loading_logo_light;
    public static final int loadingSpinnerDark = R.drawable.validation_loading_spinner_dark;
    public static final int loadingSpinnerLight = R.drawable.validation_loading_spinner_light;
    public static final int retryButtonBackgroundDark = R.drawable.validation_retry_button_background_dark;
    public static final int retryButtonBackgroundLight = R.drawable.validation_retry_button_background_light;
    public static final int timeoutBackgroundDark = R.drawable.validation_timeout_background_dark;
    public static final int timeoutBackgroundLight = R.drawable.validation_timeout_background_light;
    public static final int timeoutIconDark = R.drawable.validation_timeout_icon_dark;
    public static final int timeoutIconLight = R.drawable.validation_timeout_icon_light;
}
