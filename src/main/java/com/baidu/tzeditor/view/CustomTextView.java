/*
 * A lightweight view that draws one line of text centred in its bounds with a chosen size, colour
 * and style. The constructor reads text, colour and pixel size from attributes; onMeasure sizes
 * wrap_content to the text bounds plus padding, and onDraw centres the text horizontally and
 * vertically. All instances draw through one static TextPaint, which is why both passes set its
 * attributes before use.
 */
package com.baidu.tzeditor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.baidu.dumate.R;
import com.baidu.tzeditor.base.utils.DensityUtils;

import res.StyleableAttrs;

public class CustomTextView extends View {

    public String text = "";

    /**
     * Twelve density-independent pixels expressed in pixels, the fallback when no size attribute
     * is given.
     */
    public float textSize = getResources().getDisplayMetrics().density * 12;

    public int textColor = Color.BLACK;

    public int typeface = Typeface.NORMAL;

    /**
     * Shared by every instance. onDraw sets every attribute before use, and onMeasure sets the
     * size and typeface it measures with.
     */
    public static TextPaint textPaint = new TextPaint();


    public CustomTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public String getText() {
        return text;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public int getTypeface() {
        return typeface;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (TextUtils.isEmpty(text)) {
            return;
        }
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textPaint.setTypeface(Typeface.defaultFromStyle(typeface));
        Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
        //参考baseline
        int dy = (fontMetricsInt.bottom - fontMetricsInt.top) / 2 - fontMetricsInt.bottom;
        int baseline = getHeight() / 2 + dy;
        // The width the paint draws the text at, so the text is centred in the view.
        int textWidth = (int) textPaint.measureText(text);
        int startX = (getWidth() - textWidth) / 2;
        canvas.drawText(text, startX, baseline, textPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With no text the default measurement from super is kept.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        int widthModel = MeasureSpec.getMode(widthMeasureSpec);
        int heightModel = MeasureSpec.getMode(heightMeasureSpec);

        // For EXACTLY and UNSPECIFIED the spec sizes are used as they are; only AT_MOST is
        // replaced by the text bounds.
        int textWidth = MeasureSpec.getSize(widthMeasureSpec);

        int textHeight = MeasureSpec.getSize(heightMeasureSpec);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(Typeface.defaultFromStyle(typeface));

        if (widthModel == MeasureSpec.AT_MOST) {
            Rect widthTextRect = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), widthTextRect);
            textWidth = widthTextRect.width() + getPaddingLeft() + getPaddingRight();
        }

        if (heightModel == MeasureSpec.AT_MOST) {
            Rect heightTextRect = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), heightTextRect);
            textHeight = heightTextRect.height() + getPaddingBottom() + getPaddingTop();
        }
        setMeasuredDimension(textWidth, textHeight);
    }

    public void setText(String text) {
        // Requests layout as well, so a wrap_content view is measured again for the new text.
        this.text = text;
        requestLayout();
        postInvalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        postInvalidate();
    }

    public void setTextSize(float textSize) {
        // Takes dp and stores pixels; like setTypeface it neither redraws nor remeasures, so the
        // change shows on the next pass.
        this.textSize = DensityUtils.dp2px(textSize);
    }

    public void setTypeface(int typeface) {
        this.typeface = typeface;
    }

    public CustomTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.CustomTextView);
        // getString returns null when the attribute is absent; the isEmpty checks in onDraw and
        // onMeasure treat null as empty.
        text = typedArray.getString(R.styleable.CustomTextView_customText);
        textColor = typedArray.getColor(R.styleable.CustomTextView_customTextColor, textColor);
        // The size attribute is read in pixels, unlike setTextSize, which takes dp.
        textSize = typedArray.getDimensionPixelSize(R.styleable.CustomTextView_customTextSize, (int) textSize);
        typedArray.recycle();
    }
}
