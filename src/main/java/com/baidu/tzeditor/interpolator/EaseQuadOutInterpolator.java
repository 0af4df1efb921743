package com.baidu.tzeditor.interpolator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

/**
 * Maps 0 to 0 and 1 to 1.
 */
public class EaseQuadOutInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        // Input 0.5 gives 0.25, so motion starts slow and speeds up.
        return input * input;
    }

    public EaseQuadOutInterpolator() {}

    public EaseQuadOutInterpolator(Context context, AttributeSet attrs) {}
}
