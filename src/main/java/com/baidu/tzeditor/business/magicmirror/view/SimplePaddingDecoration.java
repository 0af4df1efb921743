/*
 * Gives every RecyclerView item a right offset of paddingRight pixels and leaves the other sides
 * at the superclass values.
 */
package com.baidu.tzeditor.business.magicmirror.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 简单设置间隔样式
 */
public class SimplePaddingDecoration extends RecyclerView.ItemDecoration {
    public int paddingRight;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The field is read each time offsets are computed, so a change applies to items laid out
        // afterwards.
        outRect.right = paddingRight;
    }
}
