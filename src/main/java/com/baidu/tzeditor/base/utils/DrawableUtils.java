package com.baidu.tzeditor.base.utils;

import android.graphics.drawable.GradientDrawable;

public final class DrawableUtils {

    private DrawableUtils() {
    }

    /** A rounded rectangle of {@code color} with corner radius {@code radiusDp}. */
    public static GradientDrawable getRoundRectDrawable(int radiusDp, int color) {
        return ShapeUtils.createSolidDrawable(radiusDp, color);
    }
}
