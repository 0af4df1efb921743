/*
 * Scales pager pages vertically by their distance from the center, keeping the centered page full
 * height and shrinking its neighbours down to minScale. The pivot is the page's center, taken from
 * the last nonzero size when the page has not been measured yet.
 */
package com.baidu.tzeditor.view.banner;

import android.view.View;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

public class CenterBigTransformer implements ViewPager.PageTransformer {

    public float minScale;

    public int lastWidth;//保存上次的控件宽度
    public int lastHeight;//保存上次的空间高度

    public CenterBigTransformer(@FloatRange(from = 0.0, to = 1.0) float minScale) {
        this.minScale = minScale;
    }

    @Override
    public final void transformPage(@NonNull View page, float position) {
        int width = lastWidth;
        if (page.getWidth() != 0) {
            width = page.getWidth();
            lastWidth = width;
        }
        // Integer halving, so a 101-pixel width gives pivot 50.
        page.setPivotX(width / 2);

        int height = lastHeight;
        if (page.getHeight() != 0) {
            height = page.getHeight();
            lastHeight = height;
        }
        page.setPivotY(height / 2);

        if (position == 0) {
            page.setScaleY(1f);
        } else if (position >= -1 && position <= 1) {
            // Linear between the center and one page away: with minScale 0.8, position 0.5 gives 1
            // - 0.5 × 0.2 = 0.9.
            page.setScaleY(1 - Math.abs(position) * (1 - minScale));
        } else {
            page.setScaleY(minScale);
        }

    }

}
