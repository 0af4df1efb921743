/*
 * Fills a RecyclerView with blank level cells. The count is derived from the list's size, and
 * every cell's inner view is given the same width.
 */
package com.baidu.tzeditor.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.dumate.R;

import java.util.List;

public class AdjustLevelAdapter extends RecyclerView.Adapter<AdjustLevelAdapter.ItemViewHolder> {
    /**
     * Must be set before the first cell is created, because onCreateViewHolder inflates with it.
     */
    public Context context;
    public List<Object> items;
    public int itemWidth;

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        public View levelView;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            levelView = itemView.findViewById(R.id.view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        // No item data is bound; only the width is applied, so changing itemWidth needs a rebind
        // to take effect.
        ViewGroup.LayoutParams layoutParams = holder.levelView.getLayoutParams();
        layoutParams.width = itemWidth;
        holder.levelView.setLayoutParams(layoutParams);
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(context).inflate(R.layout.item_level_view, parent, false);
        return new ItemViewHolder(layoutView);
    }

    @Override
    public int getItemCount() {
        // Two fewer cells than list entries: five entries give three cells, and a list of two or
        // fewer, or null, gives none.
        return items != null && items.size() > 2 ? items.size() - 2 : 0;
    }
}
