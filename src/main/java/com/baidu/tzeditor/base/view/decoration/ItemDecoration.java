/*
 * Gives every list item fixed spacing on all four sides, with optional extra insets for the first
 * and last items. When skipEdges is set, the first item drops its left spacing and the last drops
 * its right spacing. Position and item count come from the adapter, so the result follows the
 * adapter's data rather than the visible children.
 */
package com.baidu.tzeditor.base.view.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ItemDecoration extends RecyclerView.ItemDecoration {
    public int leftSpacing;
    public int rightSpacing;
    public int topSpacing;
    public int bottomSpacing;
    public int leadingInset;
    public int trailingInset;
    public boolean skipEdges;

    /**
     * Returns 0 when there is no parent or no adapter, so the last-item checks in getItemOffsets
     * then compare against -1.
     */
    public final int getAdapterItemCount(RecyclerView parent) {
        if (parent == null || parent.getAdapter() == null) {
            return 0;
        }
        return parent.getAdapter().getItemCount();
    }

    public final int getChildPosition(View view, RecyclerView parent) {
        return parent.getChildAdapterPosition(view);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = getChildPosition(view, parent);
        int itemCount = getAdapterItemCount(parent);

        boolean lastPosition = position == (itemCount - 1),
                firstPosition = position == 0;

        int leading;
        int trailing;

        // Both insets must be non-positive for the extra offsets to be zero; if either is
        // positive, each one is applied at its own end, whatever its sign.
        if (trailingInset <= 0 && leadingInset <= 0) {
            leading = 0;
            trailing = 0;
        } else {
            trailing = lastPosition ? trailingInset : 0;
            leading = firstPosition ? leadingInset : 0;
        }

        // Example: leftSpacing 8, leadingInset 16, skipEdges true. Position 0 gets left 0 + 16 =
        // 16, and position 1 gets left 8.
        outRect.left = (skipEdges && position == 0 ? 0 : leftSpacing) + leading;
        outRect.top = topSpacing;
        outRect.right = (skipEdges && position == (itemCount - 1) ? 0 : rightSpacing) + trailing;
        outRect.bottom = bottomSpacing;
    }
}
