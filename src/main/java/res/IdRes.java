/*
 * Gives the views of the debug host screen constants, each taken from its R.id value, for lookups
 * after that layout is inflated.
 */
package res;

import com.baidu.dumate.R;

/**
 * View ids of the debug host screen (activity_debug_host).
 */
public final class IdRes {
    public static final int toolbar = R.id.toolbar;
    public static final int hostNameInput = R.id.hostNameInput;
    public static final int hostUrlInput = R.id.hostUrlInput;
    public static final int saveButton = R.id.saveButton;
    public static final int exitButton = R.id.exitButton;
    public static final int hostContainer = R.id.hostContainer;
}
