package res;

import com.baidu.dumate.R;

/**
 * Drawables of the debug host screen.
 */
public final class DrawableIds {
    public static final int hostItemBackground = R.drawable.host_item_background;
}
