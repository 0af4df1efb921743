package res;

import com.baidu.dumate.R;

/**
 * Layout of the debug host screen.
 */
public final class LayoutIds {
    public static final int activityDebugHost = R.layout.activity_debug_host;
}
