/*
 * Converts dp and sp lengths to whole pixels using the system-wide display metrics from
 * Resources.getSystem(); dp2px and dp both delegate to dpToPx.
 */
package com.baidu.tzeditor.base.utils;

import android.content.res.Resources;

public final class DensityUtils {

    public static int dpToPx(float dipValue) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dipValue * scale + 0.5f);
    }

    public static int dp2px(float dipValue) {
        return dpToPx(dipValue);
    }

    public static int dp(float dipValue) {
        return dpToPx(dipValue);
    }

    public static int spToPx(float spValue) {
        float fontScale = Resources.getSystem().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }
}
