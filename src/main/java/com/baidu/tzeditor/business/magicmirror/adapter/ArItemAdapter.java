/*
 * Lists the AR items returned by ArItemProvider. Each row shows a name, an icon, a dot when
 * ArEffectHelper reports non-zero progress for that item's id, and a selected state driven by
 * selectedId. The constructor loads the items and fills idToPosition, which maps each item id to
 * its list index. selectedId starts at -1 and may be set to 1 as a side effect of binding. The
 * last row gets END_PADDING on its right edge.
 */
package com.baidu.tzeditor.business.magicmirror.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.dumate.R;
import com.baidu.tzeditor.base.utils.DensityUtils;

import java.util.HashMap;
import java.util.List;

import areffect.ArEffectHelper;
import armodel.ArItemData;
import arsource.ArItemProvider;

public class ArItemAdapter extends RecyclerView.Adapter<ArItemAdapter.ViewHolder> {
    public interface ArItemClickListener {
    }

    public List<ArItemData> items = null;
    public int selectedId = -1;
    public HashMap<Integer, Integer> idToPosition = new HashMap<>();
    /**
     * Right padding applied only to the last row, converted from 20dp to pixels once per adapter.
     */
    public final int END_PADDING = DensityUtils.dpToPx(20.0f);

    public ArItemAdapter() {
        items = ArItemProvider.getItems();
        buildPositionMap(items);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final ArItemData item = items.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getId() == selectedId) {
                    return;
                }
            }
        });
        holder.textView.setText(item.getName());
        holder.iconView.setImageResource(item.getIconRes());

        // The selected state is set in both directions because holders are recycled and could
        // otherwise keep the state of an earlier item.
        if (selectedId == item.getId()) {
            holder.itemView.setSelected(true);
        } else {
            holder.itemView.setSelected(false);
        }
        // The dot shows whenever the helper's progress for this id is anything other than exactly
        // 0.0f.
        if (ArEffectHelper.getProgress(item.getId()) != 0.0f) {
            holder.dotView.setVisibility(View.VISIBLE);
        } else {
            holder.dotView.setVisibility(View.INVISIBLE);
        }
        // When nothing is selected and the helper does not report first use, binding the item with
        // id 1 selects it and writes selectedId. Rows bound afterwards then see id 1 as the
        // selection.
        if (selectedId == -1 && item.getId() == 1 && !ArEffectHelper.isFirstUse()) {
            holder.itemView.setSelected(true);
            selectedId = 1;
        }

        // Right padding is written on every row, so a holder that was last used for the final
        // position loses the extra padding when reused elsewhere.
        if (position == getItemCount() - 1) {
            holder.itemView.setPadding(holder.itemView.getPaddingLeft(), holder.itemView.getPaddingTop(),
                    END_PADDING, holder.itemView.getPaddingBottom());
        } else {
            holder.itemView.setPadding(holder.itemView.getPaddingLeft(), holder.itemView.getPaddingTop(),
                    0, holder.itemView.getPaddingBottom());
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ar_list, parent, false);
        return new ViewHolder(view);
    }

    public final void buildPositionMap(List<ArItemData> items) {
        // If two items share an id, put overwrites the earlier entry, so the map keeps the last
        // index for that id.
        for (int i = 0; i < items.size(); i++) {
            ArItemData item = items.get(i);
            idToPosition.put(item.getId(), i);
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView textView;
        public final ImageView iconView;
        public final View dotView;

        /**
         * The three child views are looked up once per inflated row and kept in final fields for
         * every later bind.
         */
        public ViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.tv_tag);
            iconView = view.findViewById(R.id.iv_icon);
            dotView = view.findViewById(R.id.dot);
        }
    }
}
