// Stand-in for the markdown view library's width-capped text view (com.gallaren.afm.MaxWidthTextView): a TextView
// whose measured width never exceeds the width set with setMaxWidthForMeasure (0 means no cap).
package com.gallaren.afm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

public class MaxWidthTextView extends AppCompatTextView {
    private int viewMaxWidth;

    public MaxWidthTextView(Context context) {
        super(context);
    }

    public MaxWidthTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxWidthForMeasure(int maxWidth) {
        if (viewMaxWidth != maxWidth) {
            viewMaxWidth = maxWidth;
            requestLayout();
        }
    }

    public int getViewMaxWidth() {
        return viewMaxWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (viewMaxWidth > 0) {
            int size = View.MeasureSpec.getSize(widthMeasureSpec);
            int mode = View.MeasureSpec.getMode(widthMeasureSpec);
            if (mode == View.MeasureSpec.UNSPECIFIED || size > viewMaxWidth) {
                widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(viewMaxWidth,
                        mode == View.MeasureSpec.EXACTLY ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
