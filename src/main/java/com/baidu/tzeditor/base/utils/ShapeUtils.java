package com.baidu.tzeditor.base.utils;

import android.graphics.drawable.GradientDrawable;

public final class ShapeUtils {

    private ShapeUtils() {
    }

    /** A rectangle filled with {@code color}, its corners rounded by {@code radiusDp}. */
    public static GradientDrawable createSolidDrawable(int radiusDp, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(DensityUtils.dp2px(radiusDp));
        drawable.setColor(color);
        return drawable;
    }
}
