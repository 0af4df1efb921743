package resources;

import com.baidu.dumate.R;

/**
 * View ids of the tzeditor debug layouts, as the view binding classes name them.
 */
public final class IdRes {
    public static final int button = R.id.button;
    public static final int infoText = R.id.infoText;
    public static final int labelText = R.id.labelText;
    public static final int leadingView = R.id.leadingView;
    public static final int recyclerView = R.id.recyclerView;
    public static final int subtitleText = R.id.subtitleText;
    public static final int titleText = R.id.titleText;
    public static final int toolbar = R.id.toolbar;
}
