package com.baidu.tzeditor.base.view.shadowlayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baidu.tzeditor.base.utils.DensityUtils;

/**
 * A FrameLayout that draws a soft shadow around its content area (its bounds less its padding), so
 * a popup or card can stand off what is behind it. The padding is the room the shadow spreads
 * into.
 */
public class ShadowLayout extends FrameLayout {

    private static final int SHADOW_COLOR = Color.argb(0x1F, 0, 0, 0);

    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF contentRect = new RectF();

    private final float cornerRadius = DensityUtils.dp2px(12f);

    public ShadowLayout(Context context) {
        this(context, null);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        // Shadow layers with blur draw only in software.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // The shadow is cast by a white card under the children; a transparent paint would cast none.
        shadowPaint.setColor(Color.WHITE);
        shadowPaint.setShadowLayer(DensityUtils.dp2px(8f), 0, DensityUtils.dp2px(2f), SHADOW_COLOR);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        contentRect.set(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        if (contentRect.width() > 0 && contentRect.height() > 0) {
            canvas.drawRoundRect(contentRect, cornerRadius, cornerRadius, shadowPaint);
        }
        super.dispatchDraw(canvas);
    }
}
