/*
 * A ScrollView that lets a vertical drag run past the top by overScrollTop pixels and past the
 * bottom by overScrollBottom pixels, in place of the maxOverScrollY the platform passes in.
 * Horizontal limits still use the maxOverScrollX argument. overScrollBy works out the new
 * position, clamps it to those bounds, hands it to onOverScrolled and returns whether it clamped
 * on either axis.
 */
package com.baidu.tzeditor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class DampScrollView extends ScrollView {

    /**
     * These are pixel margins. They are public, so callers can change how far the content may be
     * dragged past each end.
     */
    public int overScrollTop = 150;
    public int overScrollBottom = 90;

    public DampScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DampScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    @Override
    public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {

        // Over-scroll is allowed on an axis when the mode is ALWAYS, or when the mode is
        // IF_CONTENT_SCROLLS and the content range is larger than the visible extent.
        final int overScrollMode = getOverScrollMode();
        final boolean canScrollHorizontal = computeHorizontalScrollRange() > computeHorizontalScrollExtent();
        final boolean canScrollVertical = computeVerticalScrollRange() > computeVerticalScrollExtent();
        final boolean overScrollHorizontal = overScrollMode == OVER_SCROLL_ALWAYS ||
                (overScrollMode == OVER_SCROLL_IF_CONTENT_SCROLLS && canScrollHorizontal);
        final boolean overScrollVertical = overScrollMode == OVER_SCROLL_ALWAYS ||
                (overScrollMode == OVER_SCROLL_IF_CONTENT_SCROLLS && canScrollVertical);

        int newScrollX = scrollX + deltaX;
        if (!overScrollHorizontal) {
            maxOverScrollX = 0;
        }

        int newScrollY = scrollY + deltaY;
        int marginTop = overScrollTop;
        int marginBottom = overScrollBottom;
        // Only local copies are set to 0, so the fields keep their margins for later calls.
        if (!overScrollVertical) {
            marginTop = 0;
            marginBottom = 0;
        }

        // Clamp values if at the limits and record
        final int left = -maxOverScrollX;
        // Example: scrollRangeY = 1000 and newScrollY = -200 give top = -150, so Y is clamped to
        // -150 and clampedY is true. The lower bound is 1090.
        final int right = maxOverScrollX + scrollRangeX;
        final int top = -marginTop;
        final int bottom = marginBottom + scrollRangeY;

        boolean clampedX = false;
        if (newScrollX > right) {
            newScrollX = right;
            clampedX = true;
        } else if (newScrollX < left) {
            newScrollX = left;
            clampedX = true;
        }

        boolean clampedY = false;
        if (newScrollY > bottom) {
            newScrollY = bottom;
            clampedY = true;
        } else if (newScrollY < top) {
            newScrollY = top;
            clampedY = true;
        }

        // Reports the clamped position so the scroll view moves there, with the clamp flags passed
        // along.
        onOverScrolled(newScrollX, newScrollY, clampedX, clampedY);

        // True means the drag hit a bound on at least one axis.
        return clampedX || clampedY;
    }
}
