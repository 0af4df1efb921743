/*
 * Spaces the items of a horizontal navigation list and, when enabled, draws one vertical divider.
 * getItemOffsets picks the left and right gaps by item count, position, the divider flag and
 * whether the adapter holds a special item. onDraw then paints the divider inside the right gap of
 * item 0, or of item 1 when a special item exists. getOffsetForPosition exposes the left gap so
 * callers can scroll to an item's content edge.
 */
package com.baidu.tzeditor.base.view.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.tzeditor.base.utils.DensityUtils;
import com.baidu.tzeditor.base.utils.ListUtils;
import com.baidu.tzeditor.base.view.NavigationBar;
import com.baidu.tzeditor.base.view.adapter.NavigationAdapter0;

import java.util.List;

import res.DrawableIds;
import res.ItemTypeRes;

import model.NavigationItem;

/**
 * 导航分割线 ItemDecoration
 */
public class ItemDecorationWithDivider extends RecyclerView.ItemDecoration {
    public int itemStartOffset;    //item 偏移量（首个 item ）
    public int itemMiddleOffset;   //item 偏移量（中间）
    /**
     * Used on both sides of every item when the list has fewer items than
     * NavigationBar.minItemCountForScroll.
     */
    public int smallListOffset;    //item 偏移量（数量较少的组合）
    public boolean dividerEnabled;
    public Drawable dividerDrawable;   // 分割线

    public ItemDecorationWithDivider(Context context, int itemStartOffset,
                                     int itemMiddleOffset, int smallListOffset, boolean dividerEnabled) {
        this.itemStartOffset = itemStartOffset;
        this.itemMiddleOffset = itemMiddleOffset;
        this.smallListOffset = smallListOffset;
        this.dividerEnabled = dividerEnabled;
        dividerDrawable = ContextCompat.getDrawable(context, DrawableIds.navigation_divider);
    }

    /**
     * @param parent
     * @return 是否存在特殊 item
     */
    public final boolean hasSpecialItem(RecyclerView parent) {
        // Only a NavigationAdapter0 can report a special item; any other adapter gives false. The
        // list is scanned on every call, once per laid-out child.
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter instanceof NavigationAdapter0) {
            List<NavigationItem.NavigationSubItem> list = ((NavigationAdapter0) adapter).getItemList();
            if (!ListUtils.isEmpty(list)) {
                for (int i = 0; i < list.size(); i++) {
                    NavigationItem.NavigationSubItem item = list.get(i);
                    if (item.getTitleId() == ItemTypeRes.special_item_title || item.getTitleId() == ItemTypeRes.special_item_title_alt) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public final int getItemCount(RecyclerView parent) {
        return parent != null && parent.getAdapter() != null ? parent.getAdapter().getItemCount() : 0;
    }

    public final int getChildPosition(View view, RecyclerView parent) {
        // RecyclerView returns NO_POSITION (-1) for a view no longer bound to the adapter, which
        // matches none of the position checks.
        return parent.getChildAdapterPosition(view);
    }

    public void setDividerEnabled(boolean enabled) {
        dividerEnabled = enabled;
    }

    /**
     * Returns the same left gap getItemOffsets gives a scrollable list: without the divider,
     * itemStartOffset for item 0 and itemMiddleOffset for the rest; with the divider,
     * itemStartOffset everywhere.
     */
    public int getOffsetForPosition(int position) {
        if (!dividerEnabled) {
            if (position == 0) {
                return itemStartOffset;
            }
            return itemMiddleOffset;
        }
        return itemStartOffset;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                               @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int position = getChildPosition(view, parent);
        final int count = getItemCount(parent);

        // 数量较少的组合，两侧使用相同间距
        if (count < NavigationBar.minItemCountForScroll) {
            // Small lists, e.g. 5 items, get equal side gaps so the spacing is even and ignores
            // the divider.
            outRect.left = smallListOffset;
            outRect.top = 0;
            outRect.right = smallListOffset;
            outRect.bottom = 0;
            return;
        }
        // 不带分割线的组合
        if (!dividerEnabled) {
            // Without the divider, only the first item has an itemStartOffset left edge and only
            // the last has an itemStartOffset right edge; items in between are separated by
            // itemMiddleOffset on their left.
            if (position == 0) {
                outRect.left = itemStartOffset;
                outRect.top = 0;
                outRect.right = 0;
                outRect.bottom = 0;
            } else if (position == (count - 1)) {
                outRect.left = itemMiddleOffset;
                outRect.top = 0;
                outRect.right = itemStartOffset;
                outRect.bottom = 0;
            } else {
                outRect.left = itemMiddleOffset;
                outRect.top = 0;
                outRect.right = 0;
                outRect.bottom = 0;
            }
            return;
        }

        // 带分割线的组合
        boolean hasSpecialItem = hasSpecialItem(parent);
        // With the divider, each item gets itemStartOffset on the left. A right gap is added only
        // where the divider is drawn, and on the last item.
        if (position == 0) {
            // 第一个按钮
            outRect.left = itemStartOffset;
            outRect.top = 0;
            // When a special item exists, the divider moves to item 1, so item 0 needs no right
            // gap.
            outRect.right = hasSpecialItem ? 0 : itemStartOffset;
            outRect.bottom = 0;
        } else if (position == (count - 1)) {
            // 最后一个按钮
            outRect.left = itemStartOffset;
            outRect.top = 0;
            outRect.right = itemStartOffset;
            outRect.bottom = 0;
        } else if (hasSpecialItem && position == 1) {
            // 拥有特殊 item 时用于绘制分割线
            outRect.left = itemStartOffset;
            // Reserves the right gap that onDraw fills with the divider.
            outRect.top = 0;
            outRect.right = itemStartOffset;
            outRect.bottom = 0;
        } else {
            outRect.left = itemStartOffset;
            outRect.top = 0;
            outRect.right = 0;
            outRect.bottom = 0;
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // 根据 item 偏移量绘制分割线
        if (dividerEnabled) {
            // Only the child at the divider index is drawn; if it is scrolled out of view, no
            // divider appears.
            boolean hasSpecialItem = hasSpecialItem(parent);
            int index = hasSpecialItem ? 1 : 0;
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                int position = getChildPosition(child, parent);
                if (position == index) {
                    // The 1dp line ends at the far edge of the right gap. For example, with right
                    // 200, itemStartOffset 60 and dp2px(1) = 3, it spans x 257 to 260, inset 12dp
                    // from the top and bottom.
                    int offset = itemStartOffset;
                    int right = child.getRight() + offset;
                    int left = right - DensityUtils.dp2px(1f);
                    int top = child.getTop() + DensityUtils.dp2px(12f);
                    int bottom = child.getBottom() - DensityUtils.dp2px(12f);
                    dividerDrawable.setBounds(left, top, right, bottom);
                    dividerDrawable.draw(c);
                    break;
                }
            }
        }
    }
}
