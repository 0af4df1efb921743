/*
 * Shows a list of navigation items in a RecyclerView, like the adapter in the same package, but
 * type 0 items also show an unread badge. In long lists every item's left margin is set to 0.
 * onBindViewHolder decides whether to call updateItemLayout before the base binding runs.
 * updateItemLayout fixes the item width and clears the margin. convert then fills the text, icon,
 * divider, expand marker and badge from ListItem fields. selectedPosition and m_item_width are
 * public, and callers must set them before binding.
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

public class NavigationAdapter0 extends BaseMultiItemQuickAdapter<ListItem, BaseViewHolder> {

    // 当列表长度大于 m_vertex_threshold 时，项的左边距置为0
    public float m_vertex_threshold;

    /**
     * Adapter position whose type 1 title is drawn in the selected colour; every other position
     * uses the normal colour.
     */
    public int selectedPosition;

    /**
     * Width in pixels applied to each type 0 item view by updateItemLayout. It is also the value
     * onBindViewHolder checks to skip layout work.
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
        if (holder.itemView.getWidth() == m_item_width) {
            // When the width already matches, a layout update is skipped for every case except
            // position 0 in a list longer than the threshold.
            if (CollectionUtils.isEmpty(data) || !(data.size() > m_vertex_threshold) || position != 0) {
                super.onBindViewHolder(holder, position);
                return;
            }
            ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            // Position 0 in a long list is skipped only when its margin equals 10dp; with any
            // other margin, updateItemLayout runs and sets it to 0.
            if (params != null && params.leftMargin == DensityUtils.dpToPx(10.0F)) {
                super.onBindViewHolder(holder, position);
                return;
            }
        }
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
        // A positive group index is passed to setText(int) as a string resource id; otherwise the
        // title text is used.
        if (item.getGroupIndex() > 0) {
            textView.setText(item.getGroupIndex());
        } else {
            textView.setText(item.getTitle());
        }
        if (item.getItemType() == 0 || item.getItemType() == 3) {
            ImageView iconImage = (ImageView) helper.getView(R.id.item_image);
            View divideView = helper.getView(R.id.item_divide_view);
            View rightExpand = helper.getView(R.id.item_right_expand);
            TextView unRead = (TextView) helper.getView(R.id.unread_number);
            // The span count field is used as the icon's drawable resource id.
            iconImage.setImageResource(item.getSpanCount());
            textView.setEnabled(item.isVisible());
            iconImage.setEnabled(item.isVisible());
            helper.itemView.setEnabled(item.isVisible());
            // A checked item's icon is 24dp tall, an unchecked one 20dp.
            if (item.isChecked()) {
                iconImage.getLayoutParams().height = dpToPx(24.0F);
            } else {
                iconImage.getLayoutParams().height = dpToPx(20.0F);
            }
            ((ViewGroup.MarginLayoutParams) textView.getLayoutParams()).topMargin = dpToPx(2.0F);
            divideView.setVisibility(item.isSelectable() ? View.VISIBLE : View.GONE);
            rightExpand.setVisibility(item.isExpanded() ? View.VISIBLE : View.GONE);

            // Overrides the line above: a selectable item with a positive sort order still hides
            // its divider.
            if (item.getSortOrder() > 0 && item.isSelectable()) {
                divideView.setVisibility(View.GONE);
            }

            // The selected index is shown as an unread count. Examples: count 5 gives a 17x17dp
            // badge showing "5", and count 150 gives 22x17dp showing "150".
            int count = item.getSelectedIndex();
            int width;
            int height;
            String text = String.valueOf(count);
            // Count 0 gets a 6x6dp size and empty text, but the visibility check below hides the
            // badge anyway.
            if (count == 0) {
                width = 6;
                height = 6;
                text = "";
            } else {
                height = 17;
                if (count > 99) {
                    width = 22;
                } else {
                    width = 17;
                }
            }
            unRead.setText(text);
            ViewGroup.LayoutParams layoutParams = unRead.getLayoutParams();
            // The size is only applied when the badge already has layout params; otherwise the
            // text is set and the size is left unchanged.
            if (layoutParams != null) {
                layoutParams.width = DensityUtils.dpToPx(width);
                layoutParams.height = DensityUtils.dpToPx(height);
                unRead.setLayoutParams(layoutParams);
                unRead.requestLayout();
            }
            // Only a positive count shows the badge; zero and negative counts hide it.
            unRead.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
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
     * Sets the item width to m_item_width and, when the list is longer than m_vertex_threshold,
     * sets every item's left margin to 0. With a shorter list the margin is left as it was.
     */
    public final void updateItemLayout(View itemView, int position) {
        ViewGroup.MarginLayoutParams params =
                (RecyclerView.LayoutParams) itemView.getLayoutParams();
        // Creates wrap-content params when the view has none, so the width can still be applied.
        if (params == null) {
            params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT);
        }
        if (!CollectionUtils.isEmpty(data) && data.size() > m_vertex_threshold) {
            params.leftMargin = 0;
        }
        params.width = m_item_width;
        itemView.setLayoutParams(params);
    }
}
