/*
 * Bounce-out time interpolator built from four parabolic arcs that share the 7.5625 factor. The
 * arcs peak at 0.75, 0.9375, 0.984375 and finally reach 1.
 */
package com.baidu.tzeditor.interpolator;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.util.AttributeSet;

public class EaseBounceOutInterpolator implements TimeInterpolator {

    @Override
    public float getInterpolation(float input) {
        // Each branch shifts the input to the centre of its arc and adds that arc's floor. For
        // example, input 0.5 is past 1/2.75 ≈ 0.364 and so uses the second branch: 0.5 − 0.5455 =
        // −0.0455, which squared and multiplied by 7.5625 gives 0.015625, plus 0.75 gives
        // 0.765625.
        if(input < 1/2.75) {
            return 7.5625f*input*input;
        } else if(input < 2/2.75) {
            return 7.5625f*(input-=(1.5f/2.75f))*input + .75f;
        } else if(input < 2.5/2.75) {
            return 7.5625f*(input-=(2.25f/2.75f))*input + .9375f;
        } else {
            return 7.5625f*(input-=(2.625f/2.75f))*input + .984375f;
        }
    }

    public EaseBounceOutInterpolator() {}

    public EaseBounceOutInterpolator(Context context, AttributeSet attrs) {}
}
