/*
 * Binds a list of Makeup entries into RecyclerView rows, each showing a cover image loaded through
 * Glide, the entry name and a selection mask. The owner fills the public fields (makeups, context,
 * selectMode, selectedPosition, firstBind, viewType) before the list is bound. onCreateViewHolder
 * inflates item_edit_make_up for every view type and wraps it in EditMakeupViewHolder, whose
 * cached views onBindViewHolder then updates. Selection is tracked through selectedPosition and
 * firstBind, and onBindViewHolder clears firstBind after its first use.
 */
package com.baidu.tzeditor.business.drafteditar.makeup.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.dumate.R;
import com.baidu.tzeditor.business.drafteditar.makeup.entity.Makeup;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

public class EditMakeupAdapter extends RecyclerView.Adapter<EditMakeupAdapter.EditMakeupViewHolder> {

    public List<Makeup> makeups;
    public boolean selectMode;
    public int selectedPosition;
    public Context context;
    public boolean firstBind;
    public int viewType;

    /**
     * 默认构造函数
     */
    public EditMakeupAdapter() {
    }

    @Override
    public void onBindViewHolder(@NonNull EditMakeupViewHolder holder, final int position) {
        // makeups is non-null whenever this runs, because getItemCount reports 0 for a null list
        // and then no row is ever bound.
        Makeup bean = makeups.get(position);
        String cover = bean.getCover();
        // An empty cover, or one starting with http, goes to Glide unchanged. Otherwise a real
        // file under the entry's assets directory is used, and failing that the name is turned
        // into an android_asset URL.
        if (!TextUtils.isEmpty(cover) && !cover.startsWith("http")) {
            String coverFile = bean.getAssetsDirectory() + File.separator + cover;
            if (new File(coverFile).exists()) {
                cover = coverFile;
            } else {
                cover = position == 0 ? "file:///android_asset/" + cover :
                        "file:///android_asset/" + coverFile;
            }
        }
        // Loading through the application context ties the Glide request to the app rather than to
        // the hosting screen's lifecycle.
        Glide.with(context.getApplicationContext()).load(cover).into(holder.getImageAsset());
        holder.getText().setText(bean.getName());
        if (selectMode) {
            // The selected row always shows the mask. Its layout is marked selected only after the
            // first bind and only for view type 101, so the very first pass shows the mask without
            // the selected look.
            if (selectedPosition == position) {
                holder.getIconMask().setVisibility(View.VISIBLE);
                // 101: make-up item view type
                if (!firstBind && viewType == 101) {
                    holder.getItemLayout().setSelected(true);
                }
                // firstBind is cleared by the first bind of the selected row, so later rebinds of
                // that row also mark its layout selected.
                if (firstBind) {
                    firstBind = false;
                }
            } else {
                // Holders are recycled, so a holder that showed the selected row earlier must have
                // its selected state reset before it shows another row.
                if (holder.getItemLayout().isSelected()) {
                    holder.getItemLayout().setSelected(false);
                }
                holder.getIconMask().setVisibility(View.GONE);
            }
        } else {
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

    @NonNull
    @Override
    public EditMakeupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_edit_make_up, parent, false);
        return new EditMakeupViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return makeups == null ? 0 : makeups.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports the same view type, taken from the field; onCreateViewHolder here
        // inflates the same layout whatever that value is.
        return viewType;
    }

    /**
     * 点击监听接口
     */
    public interface EditMakeupClickListener {
    }

    public static class EditMakeupViewHolder extends RecyclerView.ViewHolder {
        public View itemLayout;
        public RoundImageView imageAsset;
        public ImageView iconMask;
        public TextView text;

        /**
         * The four child views are looked up once per inflated row, so each bind reuses them
         * without searching again.
         */
        public EditMakeupViewHolder(View view) {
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

        public RoundImageView getImageAsset() {
            return imageAsset;
        }

        public ImageView getIconMask() {
            return iconMask;
        }
    }
}
