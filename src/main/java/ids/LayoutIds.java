package ids;

import com.baidu.dumate.R;

/**
 * The layout resources of the validation views.
 */
public final class LayoutIds {
    public static final int validationLoadingView = R.layout.validation_loading_view;
    public static final int validationTimeoutView = R.layout.validation_timeout_view;
}
