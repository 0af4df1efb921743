/*
 * Binds Makeup entries into RecyclerView rows with a Glide-loaded cover, a name label and a
 * selection mask, styling each row by whether selection is enabled and whether it is the selected
 * one. The owner sets the public fields, including the requestOptions applied to every Glide load,
 * before binding. onCreateViewHolder picks between a round-icon layout for view type 103 and the
 * default layout. Because getItemViewType returns the viewType field for every position, all rows
 * share one layout. A selected row's layout is placed at a smaller Y offset than a row that has
 * just lost its selection.
 */
package com.baidu.tzeditor.business.drafteditar.makeup.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.dumate.R;
import com.baidu.tzeditor.base.utils.DensityUtils;
import com.baidu.tzeditor.business.drafteditar.makeup.entity.Makeup;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.List;

public class MakeupAdapter extends RecyclerView.Adapter<MakeupAdapter.MakeupViewHolder> {

    public List<Makeup> makeups;
    public boolean selectMode;
    public int selectedPosition;
    public Context context;
    public RequestOptions requestOptions;
    public boolean firstBind;
    public int viewType;

    /**
     * 默认构造函数
     */
    public MakeupAdapter() {
    }

    @Override
    public void onBindViewHolder(MakeupViewHolder holder, final int position) {
        // makeups is non-null here because getItemCount reports 0 for a null list.
        Makeup bean = makeups.get(position);
        String cover = bean.getCover();
        // Same rule as the other makeup adapter: http or empty covers pass through, a real file in
        // the assets directory wins, and otherwise an android_asset URL is built, using the bare
        // name only at position 0.
        if (!TextUtils.isEmpty(cover) && !cover.startsWith("http")) {
            String coverFile = bean.getAssetsDirectory() + File.separator + cover;
            if (new File(coverFile).exists()) {
                cover = coverFile;
            } else {
                cover = position == 0 ? "file:///android_asset/" + cover :
                        "file:///android_asset/" + coverFile;
            }
        }
        // Both backgrounds are set on every bind, so a recycled holder never keeps colours from an
        // earlier item.
        holder.getText().setBackgroundColor(context.getResources().getColor(R.color.colorTranslucent));
        holder.getItemLayout().setBackgroundColor(context.getResources().getColor(R.color.white));
        // The shared requestOptions is applied to each cover load, so every row uses the same
        // Glide options.
        Glide.with(context.getApplicationContext()).load(cover).apply(requestOptions).into(holder.getImageAsset());
        holder.getText().setText(bean.getName());
        // Alpha is restored to 1 when selection is enabled, so a row dimmed earlier in disabled
        // mode becomes fully opaque again.
        if (selectMode) {
            holder.getItemLayout().setAlpha(1);
            holder.getImageAsset().setAlpha(1);
            if (selectedPosition == position) {
                holder.getText().setTextColor(context.getResources().getColorStateList(R.color.ms_makeup_select_text));
                holder.getText().setAlpha(1);
                holder.getIconMask().setVisibility(View.VISIBLE);
                // After the first bind, the selected layout is marked selected and moved to a Y of
                // 2.5dp converted to pixels. On the very first bind only the text colour and mask
                // change, and firstBind is then cleared.
                if (!firstBind) {
                    holder.getItemLayout().setSelected(true);
                    int px = DensityUtils.dpToPx(2.5f);
                    holder.getItemLayout().setY(px);
                }
                if (firstBind) {
                    firstBind = false;
                }
            } else {
                // Only a layout that was marked selected is moved back down to 10dp. A row that
                // was never selected keeps whatever Y its layout gave it.
                if (holder.getItemLayout().isSelected()) {
                    holder.getItemLayout().setSelected(false);
                    int px = DensityUtils.dpToPx(10f);
                    holder.getItemLayout().setY(px);
                }
                holder.getText().setTextColor(Color.BLACK);
                // Unselected names are drawn in black at 80% opacity.
                holder.getText().setAlpha(0.8f);
                holder.getIconMask().setVisibility(View.GONE);
            }
        } else {
            // Disabled mode greys the text and dims the layout, text and cover to half opacity,
            // and it always hides the mask.
            holder.getText().setTextColor(context.getResources().getColor(R.color.ms_disable_color));
            holder.getItemLayout().setAlpha(0.5f);
            holder.getText().setAlpha(0.5f);
            holder.getImageAsset().setAlpha(0.5f);
            holder.getIconMask().setVisibility(View.GONE);
        }

        holder.getItemLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selectMode) {
                    return;
                }
            }
        });
    }

    @Override
    public MakeupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout depends only on viewType, and getItemViewType supplies the same field value
        // for every position.
        View view;
        // 103: round icon view type
        if (viewType == 103) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_make_up_round_icon, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_make_up, parent, false);
        }
        return new MakeupViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return makeups == null ? 0 : makeups.size();
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    /**
     * 点击监听接口
     */
    public interface MakeupClickListener {
    }

    public static class MakeupViewHolder extends RecyclerView.ViewHolder {
        public View itemLayout;
        public ImageView imageAsset;
        public ImageView iconMask;
        public TextView text;

        /**
         * Child views are looked up once per inflated row and reused on every bind.
         */
        public MakeupViewHolder(View view) {
            super(view);
            itemLayout = view.findViewById(R.id.makeup_item_layout);
            imageAsset = view.findViewById(R.id.makeup_imageAsset);
            iconMask = view.findViewById(R.id.makeup_icon_mask);
            text = view.findViewById(R.id.makeup_text);
        }

        public TextView getText() {
            return text;
        }

        public View getItemLayout() {
            return itemLayout;
        }

        public ImageView getImageAsset() {
            return imageAsset;
        }

        public ImageView getIconMask() {
            return iconMask;
        }
    }
}
