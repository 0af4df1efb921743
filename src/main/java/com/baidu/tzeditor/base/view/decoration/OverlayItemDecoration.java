/*
 * Draws a small badge with text over one chosen list item. The badge is drawn after the items, so
 * it sits on top of them. onDrawOver scans the attached children for the adapter position held in
 * position. It draws badgeDrawable at that child's top-right corner, then centres text inside it
 * using textPaint. Nothing is drawn when text is empty, position is negative, or the item is not
 * currently attached. badgeDrawable and textPaint must be set before text and position are.
 */
package com.baidu.tzeditor.base.view.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.tzeditor.base.utils.DensityUtils;

/**
 * @Descrip 功能描述：对指定的item添加一个小角标
 */
public class OverlayItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Badge size is fixed at 24x12dp and converted once, when the class loads.
     */
    public static final int badgeWidth = DensityUtils.dpToPx(24.0F);
    public static final int badgeHeight = DensityUtils.dpToPx(12.0F);
    public Drawable badgeDrawable;
    public TextPaint textPaint;
    public String text;
    /**
     * Adapter position of the item that gets the badge; a negative value turns the badge off.
     */
    public int position;

    //函数首先定义了badge与图标的左边,上边及绘制文字的x,y坐标
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        if(TextUtils.isEmpty(text)|| position < 0){
            return;
        }
        // Only attached children are checked, so an item scrolled off screen shows no badge until
        // it is laid out again.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int childPos = parent.getChildAdapterPosition(child);
            if (childPos != position) {
                continue;
            }
            // left = right + 12dp - 24dp = right - 12dp, so half of the badge hangs past the
            // child's right edge, and its top lines up with the child's top.
            int left = child.getRight() + badgeWidth / 2 - badgeWidth;
            int top = child.getTop();
            int right = left + badgeWidth;
            int bottom = top + badgeHeight;

            badgeDrawable.setBounds(left, top, right, bottom);
            badgeDrawable.draw(c);
            //文字的位置计算
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // fm.top is negative, so subtracting the average of top and bottom moves the baseline
            // down. This places the glyph box in the middle of the badge.
            float textY = (top + badgeHeight / 2f - fm.top / 2 - fm.bottom / 2);
            int strLength = text.length();
            float strWidth = textPaint.measureText(text, 0, strLength);
            // Half of the measured text width is subtracted from the badge's centre x, which
            // centres the text horizontally.
            float textX = left + badgeWidth / 2f - strWidth / 2f;
            c.drawText(text, textX, textY, textPaint);
            // Only one child can hold the target position, so the scan stops after drawing.
            break;
        }
    }
}
