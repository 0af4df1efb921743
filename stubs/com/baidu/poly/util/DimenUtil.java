// Stand-in for the Poly cashier SDK's dimension helper (com.baidu.poly.util.DimenUtil): dp to pixels.
package com.baidu.poly.util;

import android.content.Context;

public final class DimenUtil {
    private DimenUtil() {}

    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int toPixel(Context context, float dp) {
        return dp2px(context, dp);
    }
}
