// Stand-in for the Poly cashier SDK's toggle (com.baidu.poly.widget.SwitchButton): a switch that can undo its last
// change.
package com.baidu.poly.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

public class SwitchButton extends SwitchCompat {
    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void revertChecked() {
        setChecked(!isChecked());
    }
}
