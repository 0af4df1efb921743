/*
 * A ViewGroup that places children left to right and wraps to a new line when the next child, plus
 * the horizontal spacing, does not fit in the content width. onMeasure measures the children
 * first. measureWidth then takes their single-line total, capped at the width, and measureHeight
 * replays the wrapping to sum the line heights. onLayout repeats the same wrap test to place each
 * child. Only measured child sizes are used; margins are not read.
 */
package com.baidu.tzeditor.debug.business;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import res.StyleableAttrs;

public class AutoLinefeedLayout extends ViewGroup {

    public int horizontalSpacing;
    public int verticalSpacing;

    public AutoLinefeedLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoLinefeedLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            // Without attrs, both spacings stay at the int default of 0.
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.AutoLinefeedLayout);
            horizontalSpacing = a.getDimensionPixelOffset(StyleableAttrs.AutoLinefeedLayout_horizontalSpacing, 0);
            verticalSpacing = a.getDimensionPixelOffset(StyleableAttrs.AutoLinefeedLayout_verticalSpacing, 0);
            a.recycle();
            // Negative dimensions are clamped to 0 so that spacing can never add room to a line;
            // the setters below do not clamp.
            if (horizontalSpacing < 0) {
                horizontalSpacing = 0;
            }
            if (verticalSpacing < 0) {
                verticalSpacing = 0;
            }
        }
    }

    /**
     * Simulates the wrapping to get the height. For a content width of 300, spacing of 15 and
     * three 100x40 children, the rows hold 100 and 115, leaving 85, so the third child wraps. The
     * result is padding + 40 + verticalSpacing + 40.
     */
    public final int measureHeight(int totalWidth) {
        int contentWidth = totalWidth - getPaddingLeft() - getPaddingRight();
        int isFirstInLine = 0;
        int currentLineRemainWidth = contentWidth;
        int totalHeight = getPaddingTop() + getPaddingBottom();
        int currentLineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            int childWidthWithMargin = childView.getMeasuredWidth();
            int childHeightWithMargin = childView.getMeasuredHeight();
            // The first child is tested without spacing. A child wider than the content still goes
            // on a line of its own and drives the remaining width negative, which forces the next
            // child to wrap.
            if (currentLineRemainWidth < (i == 0 ? childWidthWithMargin : childWidthWithMargin + horizontalSpacing)) {
                // 换行
                totalHeight += currentLineHeight;
                // Wrapping at index 0 happens only when the first child is wider than the content,
                // and then no gap is added above the first line.
                if (i > 0) {
                    totalHeight += verticalSpacing;
                }
                isFirstInLine = 0;
                currentLineHeight = 0;
                currentLineRemainWidth = contentWidth;
            }
            // Spacing is charged only to children after the first one on a line.
            if (isFirstInLine != 0) {
                childWidthWithMargin += horizontalSpacing;
            }
            currentLineHeight = Math.max(childHeightWithMargin, currentLineHeight);
            currentLineRemainWidth -= childWidthWithMargin;
            isFirstInLine++;
        }
        totalHeight += currentLineHeight;
        return totalHeight;
    }

    /**
     * Returns the width the children would take on a single line, counting padding and gaps, and
     * stops at maxWidth once that is reached. With no padding, a spacing of 15 and widths of 100
     * and 100, the total is 215, or 200 when maxWidth is 200.
     */
    public final int measureWidth(int maxWidth) {
        int currentLineWidth = getPaddingLeft() + getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            if (i > 0) {
                currentLineWidth += horizontalSpacing;
            }
            currentLineWidth += getChildAt(i).getMeasuredWidth();
            if (currentLineWidth >= maxWidth) {
                return maxWidth;
            }
        }
        return currentLineWidth;
    }

    /**
     * Places children using the measured width of this view, with the same wrap rule that
     * measureHeight applies.
     */
    public final void layoutChildren() {
        int childCount = getChildCount();
        int currentRight = getPaddingLeft();
        int currentTop = getPaddingTop();
        int isFirstInLine = 0;
        int currentLineHeight = 0;
        // 当前行中child的宽度累加值 用于判断换行
        int accumulateWidth = 0;
        // 当前行剩余宽度
        int lineRemainWidth = getMeasuredWidth() - getPaddingRight() - getPaddingLeft();
        // 换行的时候还原为lineRemain
        int originalLineRemainWidth = lineRemainWidth;
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            int childWidth = view.getMeasuredWidth();
            int childHeight = view.getMeasuredHeight();
            // The test uses <=, so a child that fits exactly stays on the current line.
            if (!(i == 0 ? childWidth <= lineRemainWidth : childWidth + horizontalSpacing <= lineRemainWidth)) {
                // 换行，第一个不要加行间距
                currentTop += currentLineHeight;
                if (i > 0) {
                    currentTop += verticalSpacing;
                }
                currentRight = getPaddingLeft();
                lineRemainWidth = originalLineRemainWidth;
                currentLineHeight = 0;
                accumulateWidth = 0;
                isFirstInLine = 0;
            }
            // 第二个元素(index=1)的起始位置要从index=0的accumulate里开始加
            accumulateWidth = isFirstInLine == 0 ? childWidth : accumulateWidth + childWidth + horizontalSpacing;
            lineRemainWidth = originalLineRemainWidth - accumulateWidth;
            currentLineHeight = Math.max(currentLineHeight, childHeight);
            // 子View就不排斥间距了
            view.layout(currentRight, currentTop, currentRight + childWidth, currentTop + childHeight);
            // The next left edge already includes the gap; after a wrap it is reset to the left
            // padding.
            currentRight += childWidth + horizontalSpacing;
            isFirstInLine++;
        }
    }

    public int getHorizontalSpacing() {
        return horizontalSpacing;
    }

    public int getVerticalSpacing() {
        return verticalSpacing;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildren();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentSize = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        for (int j = 0; j < count; j++) {
            View child = getChildAt(j);
            // Children must be measured before measureWidth and measureHeight run, because both
            // read getMeasuredWidth and getMeasuredHeight.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
        }
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = widthMeasureSpec;
        if (widthSpecMode != MeasureSpec.EXACTLY) {
            // When the width mode is not EXACTLY, the spec size becomes the capped single-line
            // width, and the original mode is kept.
            widthSize = MeasureSpec.makeMeasureSpec(measureWidth(parentSize), widthSpecMode);
        }
        // heightSize holds the height mode and heightSpecMode holds the spec, the reverse of what
        // their names suggest.
        int heightSize = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecMode = heightMeasureSpec;
        if (heightSize != MeasureSpec.EXACTLY) {
            // 高度未定就选择包裹内容咯
            heightSpecMode = MeasureSpec.makeMeasureSpec(measureHeight(parentSize), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthSize, heightSpecMode);
    }

    /**
     * Neither setter clamps negative values or requests a new layout, so values set after layout
     * take effect only on the next measure pass.
     */
    public void setHorizontalSpacing(int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
    }

    public void setVerticalSpacing(int verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
    }
}
