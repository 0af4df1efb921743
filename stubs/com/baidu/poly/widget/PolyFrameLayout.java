// Stand-in for the Poly cashier SDK's panel container (com.baidu.poly.widget.PolyFrameLayout): a FrameLayout.
package com.baidu.poly.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PolyFrameLayout extends FrameLayout {
    public PolyFrameLayout(Context context) {
        super(context);
    }

    public PolyFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
