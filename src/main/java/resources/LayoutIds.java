package resources;

import com.baidu.dumate.R;

/**
 * Layouts of the tzeditor debug screens, as the view binding classes name them.
 */
public final class LayoutIds {
    public static final int debugActivityRouter = R.layout.debug_activity_router;
    public static final int debugItemRoute = R.layout.debug_item_route;
    public static final int djLibDebugActivityVideoMeta = R.layout.dj_lib_debug_activity_video_meta;
    public static final int djLibDebugViewDebugNormalItem = R.layout.dj_lib_debug_view_debug_normal_item;
    public static final int djLibDebugViewDebugSwitchItem = R.layout.dj_lib_debug_view_debug_switch_item;
}
