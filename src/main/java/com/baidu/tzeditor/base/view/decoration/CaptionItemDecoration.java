/*
 * Adds horizontal spacing between the items of a single-row list. The first item takes
 * rightSpacing on its left and nothing on its right. Middle items take leftSpacing on the left
 * only. The last item takes both leftSpacing and rightSpacing. bottomSpacing is applied to every
 * item.
 */
package com.baidu.tzeditor.base.view.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class CaptionItemDecoration extends RecyclerView.ItemDecoration {
    public int leftSpacing;
    public int rightSpacing;
    public int bottomSpacing;

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        outRect.right = rightSpacing;
        outRect.bottom = bottomSpacing;

        int itemPosition = parent.getChildAdapterPosition(view);
        int lastPosition = state.getItemCount() - 1;
        boolean TailOfRow = itemPosition == lastPosition;

        // A one-item list matches position 0 first, so that item gets rightSpacing on the left and
        // no right offset.
        if (itemPosition == 0) {
            outRect.left = rightSpacing;
            outRect.right = 0;
        } else if (TailOfRow) {
            outRect.left = leftSpacing;
            outRect.right = rightSpacing;
        } else {
            outRect.left = leftSpacing;
            outRect.right = 0;
        }
    }
}
