// Stand-in for the Poly cashier SDK's price text (com.baidu.poly.widget.duvip.RunTextView): shows a price in fen as
// yuan (the real view animates the change).
package com.baidu.poly.widget.duvip;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.baidu.poly.util.PriceUtil;

public class RunTextView extends AppCompatTextView {
    public RunTextView(Context context) {
        super(context);
    }

    public RunTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShowPrice(long fen) {
        setText(PriceUtil.formatPrice(fen));
    }
}
