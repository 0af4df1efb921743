// Stand-in for the Poly cashier SDK's text-fitting helper as the coupon list calls it
// (com.baidu.poly.util.ArtifactFile.fitTextSize).
package com.baidu.poly.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;

public final class ArtifactFile {
    private ArtifactFile() {}

    /** The largest text size in dp, at most maxSizeDp, at which the text fits maxWidthDp. */
    public static float fitTextSize(Context context, Typeface typeface, int maxWidthDp, int maxSizeDp, String text) {
        float density = context.getResources().getDisplayMetrics().density;
        Paint paint = new Paint();
        paint.setTypeface(typeface);
        float size = maxSizeDp;
        while (size > 1) {
            paint.setTextSize(size * density);
            if (paint.measureText(text == null ? "" : text) <= maxWidthDp * density) {
                break;
            }
            size -= 1;
        }
        return size;
    }
}
