/*
 * Gives the views inside the validation loading and timeout layouts constants, each taken from its
 * R.id value, for finding those views after inflation.
 */
package ids;

import com.baidu.dumate.R;

/**
 * The view ids of the validation layouts.
 */
public final class ViewIds {
    public static final int loadingBackground = R.id.loading_background;
    public static final int loadingLogo = R.id.loading_logo;
    public static final int loadingSpinner = R.id.loading_spinner;
    public static final int retryButton = R.id.retry_button;
    public static final int timeoutContainer = R.id.timeout_container;
    public static final int timeoutIcon = R.id.timeout_icon;
    public static final int timeoutMessage = R.id.timeout_message;
}
