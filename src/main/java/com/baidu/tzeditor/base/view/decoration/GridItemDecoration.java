/*
 * Computes left and right offsets for grid cells so that items in a row are spread across
 * gridWidth. It works column by column, chaining each cell's left offset from the right offset of
 * the cell before it. Each call appends its right offset to the shared itemOffsets list, and the
 * next column reads the entry at index column - 1. Cells must therefore be measured in column
 * order, and itemOffsets must be non-null before the first call.
 */
package com.baidu.tzeditor.base.view.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.tzeditor.base.utils.DensityUtils;

import java.util.List;

/**
 * @Description： 网格间距设置
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {
    public int spanCount;
    public int gridWidth;
    public int spacing;
    /**
     * Right offsets recorded by earlier calls. Every call appends one entry, so the list grows
     * with each measured item.
     */
    public List<Integer> itemOffsets;
    /**
     * Width value from which the previous cell's right offset is subtracted to give the next
     * cell's left offset.
     */
    public int rowWidth;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // If the spacing for all columns uses up the whole grid width, no offsets are set and the
        // rect keeps its incoming values.
        if (gridWidth - spanCount * spacing <= 0) {
            return;
        }

        int pad = DensityUtils.dpToPx(3.0F);
        //当前行元素第几个
        int column = position % spanCount;
        //根据网格整体宽度算出平均格子宽度
        int everyGridWidth = gridWidth / spanCount;
        //一行所有格子的宽度
        int everyRowWidth = rowWidth;
        // Example: gridWidth 300, spanCount 3, spacing 10, pad 9px. Column 0 gets left 9 and right
        // 100 - 10 - 9 = 81. With rowWidth 90, column 1 gets left 90 - 81 = 9 and right 81.
        if (column == 0) {
            //第一个元素
            outRect.left = pad;
            //第一个元素右边间距 = 格子宽度 - 中间间距 - 左边间距
            outRect.right = everyGridWidth - spacing - pad;
            itemOffsets.add(outRect.right);
        } else if (column == spanCount - 1) {
            //最后一个元素左间距 = 一行所有格子宽度 - 前一个元素的右间距
            outRect.left = everyRowWidth - itemOffsets.get(column - 1);
            //最后一个元素右边间距 = 格子宽度 - 中间间距 - 左边间距
            outRect.right = everyGridWidth - spacing - outRect.left;
            //记录右间距
            itemOffsets.add(outRect.right);
        } else {
            //中间元素
            //当前元素左间距 = 一行所有格子宽度 - 前一个元素的右间距
            outRect.left = everyRowWidth - itemOffsets.get(column - 1);
            //当前元素右间距 = 格子宽度 - 中间间距 - 左边间距
            outRect.right = everyGridWidth - spacing - outRect.left;

            //记录右间距
            itemOffsets.add(outRect.right);
        }
    }

}
