/*
 * Shows a list of navigation items in a RecyclerView. The item type chooses the layout, and
 * ListItem fields set each item's text, icon, sizes and enabled state. For type 0 items,
 * onBindViewHolder first checks whether the item view already has the expected width and margin;
 * if not, updateItemLayout applies a fixed width and, in long lists, a 10dp left margin on the
 * first item. The base binding then runs, and convert fills the views. selectedPosition and
 * m_item_width are public, and callers must set them before binding.
 */
package com.baidu.tzeditor.base.view.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.tzeditor.base.third.adpater.BaseMultiItemQuickAdapter;
import com.baidu.tzeditor.base.third.adpater.BaseViewHolder;
import com.baidu.tzeditor.base.utils.CollectionUtils;
import com.baidu.tzeditor.base.utils.DensityUtils;
import com.baidu.tzeditor.base.utils.ShapeUtils;

import app.list.ListItem;
import resources.R;

public class NavigationAdapter extends BaseMultiItemQuickAdapter<ListItem, BaseViewHolder> {
    // 当列表长度大于 m_vertex_threshold 时，首项左边距为10dp，其余项为0
    public float m_vertex_threshold;
    /**
     * Adapter position whose type 1 title gets the selected text colour in convert; every other
     * position gets the normal colour.
     */
    public int selectedPosition;
    /**
     * Width in pixels that updateItemLayout gives every type 0 item view; onBindViewHolder also
     * compares against it to decide whether a layout pass can be skipped.
     */
    public int m_item_width;

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // Only type 0 items get the width and margin adjustment; all other types go straight to
        // the base binding.
        if (holder.getItemViewType() != 0) {
            super.onBindViewHolder(holder, position);
            return;
        }
        TextView t = holder.itemView.findViewById(R.id.vertex_text);
        // Fast path: if the view already has the target width and the margin its position needs,
        // the base binding runs without touching layout params, so a rebind does not cause a new
        // layout request.
        if (holder.itemView.getWidth() == m_item_width) {
            ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            // Example with threshold 4 and 5 items: position 0 is skipped only when its left
            // margin already equals 10dp.
            if (!CollectionUtils.isEmpty(data) && data.size() > m_vertex_threshold && position == 0) {
                if (params != null && params.leftMargin == DensityUtils.dpToPx(10.0F)) {
                    super.onBindViewHolder(holder, position);
                    return;
                }
            } else if (!CollectionUtils.isEmpty(data) && data.size() > m_vertex_threshold && position != 0) {
                if (params != null && params.leftMargin == 0) {
                    super.onBindViewHolder(holder, position);
                    return;
                }
            }
        }
        // Reached when the width differs, the margin is off, or the list is not longer than the
        // threshold. In that last case only the width is set.
        updateItemLayout(holder.itemView, position);
        super.onBindViewHolder(holder, position);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseViewHolder holder = super.onCreateViewHolder(parent, viewType);
        // Type 1 items get a solid rounded background once, at creation; every other type
        // registers the item's parent layout as a child click target.
        if (viewType == 1) {
            holder.setBackground(R.id.vertex_text,
                    ShapeUtils.createSolidDrawable(15, context.getResources().getColor(R.color.edit_first_title_selected_background_color)));
        } else {
            holder.addOnClickListener(R.id.ll_item_parent);
        }
        return holder;
    }

    @Override
    public void convert(BaseViewHolder helper, ListItem item) {
        TextView textView = (TextView) helper.getView(R.id.vertex_text);
        // A positive group index is passed to setText(int), so it is read as a string resource id;
        // otherwise the item's title text is shown.
        if (item.getGroupIndex() > 0) {
            textView.setText(item.getGroupIndex());
        } else {
            textView.setText(item.getTitle());
        }
        if (item.getItemType() == 0 || item.getItemType() == 3) {
            ImageView iconImage = (ImageView) helper.getView(R.id.item_image);
            View divideView = helper.getView(R.id.item_divide_view);
            View rightExpand = helper.getView(R.id.item_right_expand);
            // The span count field is used as the icon's drawable resource id.
            iconImage.setImageResource(item.getSpanCount());
            textView.setEnabled(item.isVisible());
            iconImage.setEnabled(item.isVisible());
            helper.itemView.setEnabled(item.isVisible());
            // A checked item's icon is 24dp tall and an unchecked one 20dp, so the checked icon
            // stands out by height alone.
            if (item.isChecked()) {
                iconImage.getLayoutParams().height = dpToPx(24.0F);
            } else {
                iconImage.getLayoutParams().height = dpToPx(20.0F);
            }
            ((ViewGroup.MarginLayoutParams) textView.getLayoutParams()).topMargin = dpToPx(4.0F);
            divideView.setVisibility(item.isSelectable() ? View.VISIBLE : View.GONE);
            rightExpand.setVisibility(item.isExpanded() ? View.VISIBLE : View.GONE);
        } else if (item.getItemType() == 1) {
            // Child count and depth hold the title's pixel width and height. They are only
            // reassigned when they differ, which avoids extra layout requests.
            if (textView.getWidth() != item.getChildCount()) {
                textView.setWidth(item.getChildCount());
            }
            if (textView.getHeight() != item.getDepth()) {
                textView.setHeight(item.getDepth());
            }
            if (helper.getAdapterPosition() == selectedPosition) {
                textView.setTextColor(context.getResources().getColor(R.color.edit_first_title_selected_color));
            } else {
                textView.setTextColor(context.getResources().getColor(R.color.edit_first_title_normal_color));
            }
        }
    }

    /**
     * Sets the item view's width to m_item_width and, only when the list is longer than
     * m_vertex_threshold, gives position 0 a 10dp left margin and every other position 0. The
     * result is written back with setLayoutParams so the view is laid out again.
     */
    public final void updateItemLayout(View itemView, int position) {
        ViewGroup.MarginLayoutParams params =
                (RecyclerView.LayoutParams) itemView.getLayoutParams();
        // A view not yet attached may have no params; a wrap-content RecyclerView params object is
        // created so the width and margin can still be applied.
        if (params == null) {
            params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT);
        }
        if (!CollectionUtils.isEmpty(data) && data.size() > m_vertex_threshold) {
            params.leftMargin = DensityUtils.dpToPx(position == 0 ? 10.0F : 0.0F);
        }
        params.width = m_item_width;
        itemView.setLayoutParams(params);
    }
}
