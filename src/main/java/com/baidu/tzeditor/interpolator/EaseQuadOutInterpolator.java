/*
 * Quadratic ease-out interpolator: the output rises quickly and levels off at 1 when the input is
 * 1, where the slope 2 − 2·input reaches zero.
 */
package com.baidu.tzeditor.interpolator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

public class EaseQuadOutInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        // Input 0.5 gives 0.75, so motion starts fast and slows down.
        return input * (2 - input);
    }

    public EaseQuadOutInterpolator() {}

    /**
     * Neither constructor stores anything, so the result depends only on the input.
     */
    public EaseQuadOutInterpolator(Context context, AttributeSet attrs) {}
}
