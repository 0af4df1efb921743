package res;

import com.baidu.dumate.R;

/**
 * Colours of the debug host screen.
 */
public final class ColorRes {
    public static final int hostItemText = R.color.host_item_text;
}
