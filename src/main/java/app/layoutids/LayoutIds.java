/*
 * Gives three generated layout resource ids other names, reading them from the R class.
 */
package app.layoutids;

import com.baidu.dumate.R;

public final class LayoutIds {
    public static final int layoutMain = R.layout.activity_paint_demo;
    public static final int layoutItem = R.layout.activity_word_art;
    public static final int layoutPanel = R.layout.item_word_art;
}
