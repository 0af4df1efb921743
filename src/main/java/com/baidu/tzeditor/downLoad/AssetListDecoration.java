/*
 * Reserves space for a divider after each RecyclerView item and draws it there: below items when
 * orientation is 0, to their right otherwise. getItemOffsets and onDraw branch on the same field,
 * so the reserved gap and the painted divider match in size. The divider drawable must be set
 * before layout, because every method reads its intrinsic size.
 */
package com.baidu.tzeditor.downLoad;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class AssetListDecoration extends RecyclerView.ItemDecoration {

    public Drawable divider;

    public static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    // 为0时在条目下方留出分割线高度，否则在条目右侧留出分割线宽度
    public int orientation;

    /**
     * Spans the parent's width inside its padding and places each divider just past the child's
     * bottom margin, one intrinsic height tall. For example, a child ending at 200 px with a 4 px
     * bottom margin and a 2 px divider gets top 204 and bottom 206. Only attached children are
     * visited.
     */
    public void drawVertical(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }


    /**
     * Mirrors drawVertical on the other axis: it spans the parent's height inside its padding and
     * starts each divider at the child's right margin edge, one intrinsic width wide.
     */
    public void drawHorizontal(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom or right edge is offset, matching where onDraw paints the divider.
        if (orientation == 0) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }


    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (orientation == 0) {
            drawVertical(c, parent, state);
        } else {
            drawHorizontal(c, parent, state);
        }
    }
}
