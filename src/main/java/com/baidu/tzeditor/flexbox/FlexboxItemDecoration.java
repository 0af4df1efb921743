package com.baidu.tzeditor.flexbox;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * RecyclerView.ItemDecoration, which draws the divider for each FlexItem..FlexBox ，分割线
 */
public class FlexboxItemDecoration extends RecyclerView.ItemDecoration {
    public static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    /**
     * Bit set: value 1 turns on vertical dividers and value 2 turns on horizontal ones. Both may
     * be set at once.
     */
    public int dividerFlags;

    /**
     * Dereferenced whenever a flag bit is set, so it must be non-null then. Its intrinsic width
     * and height set the gap size.
     */
    public Drawable divider;

    /**
     * Draws one bar per child across its width. The bar sits above the child, or below it when
     * flexDirection is 3, in the top/bottom gap from getItemOffsets.
     */
    public final void drawVerticalDividers(Canvas canvas, RecyclerView parent) {
        if (!hasVerticalDivider()) {
            return;
        }

        // Assumes the RecyclerView uses a FlexboxLayoutManager; any other manager throws
        // ClassCastException here.
        FlexboxLayoutManager fm = (FlexboxLayoutManager) parent.getLayoutManager();
        int flexDirection = fm.getFlexDirection();
        // Reaches past the parent edge by its padding. Used only to clamp the corner extension
        // below.
        int parentLeft = parent.getLeft() - parent.getPaddingLeft();
        int parentRight = parent.getRight() + parent.getPaddingRight();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
            int top;
            int bottom;
            if (flexDirection == 3) {
                top = view.getBottom() + layoutParams.bottomMargin;
                bottom = top + divider.getIntrinsicHeight();
            } else {
                bottom = view.getTop() - layoutParams.topMargin;
                top = bottom - divider.getIntrinsicHeight();
            }
            int left;
            int right;
            // With a horizontal main axis the bar is widened by one divider width on the leading
            // side, so it also covers the corner where the horizontal divider sits.
            if (fm.isMainAxisHorizontal()) {
                if (fm.isLayoutRtl()) {
                    // In RTL the extension goes to the right instead, capped at parentRight.
                    right = Math.min(view.getRight() + layoutParams.rightMargin + divider.getIntrinsicWidth(), parentRight);
                    left = view.getLeft() - layoutParams.leftMargin;
                } else {
                    // Example: left 100, leftMargin 8, divider width 4 gives 88, unless parentLeft
                    // is larger.
                    left = Math.max(view.getLeft() - layoutParams.leftMargin - divider.getIntrinsicWidth(), parentLeft);
                    right = view.getRight() + layoutParams.rightMargin;
                }
            } else {
                left = view.getLeft() - layoutParams.leftMargin;
                right = view.getRight() + layoutParams.rightMargin;
            }

            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }

    /**
     * Draws one bar per child along its height, to the left of it, or to its right in RTL.
     */
    public final void drawHorizontalDividers(Canvas canvas, RecyclerView parent) {
        if (!hasHorizontalDivider()) {
            return;
        }

        FlexboxLayoutManager fm = (FlexboxLayoutManager) parent.getLayoutManager();
        int parentTop = parent.getTop() - parent.getPaddingTop();
        int parentBottom = parent.getBottom() + parent.getPaddingBottom();
        int childCount = parent.getChildCount();
        int flexDirection = fm.getFlexDirection();
        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
            int left;
            int right;
            if (fm.isLayoutRtl()) {
                left = view.getRight() + layoutParams.rightMargin;
                right = left + divider.getIntrinsicWidth();
            } else {
                right = view.getLeft() - layoutParams.leftMargin;
                left = right - divider.getIntrinsicWidth();
            }
            int top;
            int bottom;
            if (fm.isMainAxisHorizontal()) {
                top = view.getTop() - layoutParams.topMargin;
                bottom = view.getBottom() + layoutParams.bottomMargin;
            } else {
                // In FlexDirection.COLUMN or FlexDirection.COLUMN_REVERSE
                if (flexDirection == 3) {
                    // Extends down by one divider height to cover the corner, but not below
                    // parentBottom.
                    bottom = Math.min(view.getBottom() + layoutParams.bottomMargin + divider.getIntrinsicHeight(), parentBottom);
                    top = view.getTop() - layoutParams.topMargin;
                } else {
                    // Extends up by one divider height to cover the corner, but not above
                    // parentTop.
                    top = Math.max(view.getTop() - layoutParams.topMargin - divider.getIntrinsicHeight(), parentTop);
                    bottom = view.getBottom() + layoutParams.bottomMargin;
                }
            }

            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }

    public final boolean isFirstInFlexLine(int position, List<FlexLine> flexLines, FlexboxLayoutManager fm) {
        // -1 means the layout manager has no line for this position. The size check below guards
        // against an index past the internal list.
        int flexLineIndex = fm.getFlexLineIndex(position);

        // The first item can be recognized as following:
        // 1. Search corresponding FlexLine by position
        //    And check whether the position is the first index of that FlexLine.
        if (flexLineIndex != -1 && flexLineIndex < fm.getFlexLinesInternal().size()
                && fm.getFlexLinesInternal().get(flexLineIndex).firstIndex == position) {
            return true;
        }

        // 2. If not found from 1. the item is the first item on the RecyclerView
        if (position == 0) {
            return true;
        }

        // 3. If not found both from 1. and 2.,
        // Look for the FlexLine the last item belongs to by using list of flex lines.
        // And then check if that FlexLine ends right before this position.
        if (flexLines.size() == 0) {
            // With no lines known, only position 0 (handled above) counts as first.
            return false;
        }
        // Example: the last known line ends at 7, so position 8 starts a new line.
        FlexLine lastFlexLine = flexLines.get(flexLines.size() - 1);
        return lastFlexLine.lastIndex == position - 1;
    }

    /**
     * Bit value 1 of dividerFlags.
     */
    public final boolean hasVerticalDivider() {
        return (dividerFlags & 1) > 0;
    }

    /**
     * Bit value 2 of dividerFlags.
     */
    public final boolean hasHorizontalDivider() {
        return (dividerFlags & 2) > 0;
    }

    /**
     * Adds the cross-axis gap before every item outside the first flex line. It writes only the
     * two sides that setItemStartOffsets leaves alone.
     */
    public final void setItemEndOffsets(Rect outRect, int itemPosition, FlexboxLayoutManager flexboxLayoutManager, List<FlexLine> flexLines) {
        if (flexLines.size() == 0) {
            return;
        }

        int flexLineIndex = flexboxLayoutManager.getFlexLineIndex(itemPosition);
        // Items in the first line get no gap before their line.
        if (flexLineIndex == 0) {
            return;
        }

        if (flexboxLayoutManager.isMainAxisHorizontal()) {
            if (!hasVerticalDivider()) {
                outRect.top = 0;
                outRect.bottom = 0;
            } else {
                outRect.top = divider.getIntrinsicHeight();
                outRect.bottom = 0;
            }
        } else {
            // Unlike the branch above, left and right are left unchanged here when the flag is
            // off.
            if (!hasHorizontalDivider()) {
                return;
            }
            if (flexboxLayoutManager.isLayoutRtl()) {
                outRect.right = divider.getIntrinsicWidth();
                outRect.left = 0;
            } else {
                outRect.left = divider.getIntrinsicWidth();
                outRect.right = 0;
            }
        }
    }

    /**
     * Adds the main-axis gap before every item that is not first in its flex line, so no divider
     * leads a line.
     */
    public final void setItemStartOffsets(Rect outRect, int itemPosition, FlexboxLayoutManager flexboxLayoutManager, List<FlexLine> flexLines, int flexDirection) {
        if (isFirstInFlexLine(itemPosition, flexLines, flexboxLayoutManager)) {
            return;
        }

        if (flexboxLayoutManager.isMainAxisHorizontal()) {
            if (!hasHorizontalDivider()) {
                outRect.left = 0;
                outRect.right = 0;
            } else {
                if (flexboxLayoutManager.isLayoutRtl()) {
                    outRect.right = divider.getIntrinsicWidth();
                    outRect.left = 0;
                } else {
                    outRect.left = divider.getIntrinsicWidth();
                    outRect.right = 0;
                }
            }
        } else {
            if (!hasVerticalDivider()) {
                outRect.top = 0;
                outRect.bottom = 0;
            } else {
                // With flexDirection 3 the gap goes under the item, matching where
                // drawVerticalDividers draws.
                if (flexDirection == 3) {
                    outRect.bottom = divider.getIntrinsicHeight();
                    outRect.top = 0;
                } else {
                    outRect.top = divider.getIntrinsicHeight();
                    outRect.bottom = 0;
                }
            }
        }
    }

    /**
     * Retrieve any offsets for the given item. Each field of <code>outRect</code> specifies
     * the number of pixels that the item view should be inset by, similar to padding or margin.
     *
     * @param outRect Rect to receive the output.
     * @param view    The child view to decorate.
     * @param parent  The RecyclerView this ItemDecoration is decorating.
     * @param state   The current RecyclerView.State.
     */
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, RecyclerView parent, @NonNull RecyclerView.State state) {
        int itemPosition = parent.getChildAdapterPosition(view);
        // Position 0 returns without writing outRect, so it gets no gap from here.
        if (itemPosition == 0) {
            return;
        }
        // With both flags off, every side is forced to zero.
        if ((!hasVerticalDivider()) && (!hasHorizontalDivider())) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        FlexboxLayoutManager fm = (FlexboxLayoutManager) parent.getLayoutManager();
        List<FlexLine> flexLines = fm.getCurrentFlexLines();
        // Start and end offsets write different sides, so their order does not change the result.
        setItemStartOffsets(outRect, itemPosition, fm, flexLines, fm.getFlexDirection());
        setItemEndOffsets(outRect, itemPosition, fm, flexLines);
    }

    /**
     * Draw any appropriate decorations into the Canvas supplied to the RecyclerView.
     * Any content drawn by this method will be drawn before the item views are drawn,
     * and will thus appear underneath the views.
     *
     * @param c      Canvas to draw into
     * @param parent RecyclerView this ItemDecoration is drawing into
     * @param state  The current state of RecyclerView.
     */
    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Both passes run before the children draw, so bars appear under item views.
        drawVerticalDividers(c, parent);
        drawHorizontalDividers(c, parent);
    }
}
