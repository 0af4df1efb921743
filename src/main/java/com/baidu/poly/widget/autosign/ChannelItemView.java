/*
 * Draws one clickable sign channel row with an icon, name, check mark and optional description.
 * bind fills the row from a SignChannel and stores the listener that the row's own click is
 * forwarded to.
 */
package com.baidu.poly.widget.autosign;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.poly.R;
import com.baidu.poly.image.ImageLoader2;

/**
 * 自动签约页的channel展示项
 */
public class ChannelItemView extends FrameLayout implements View.OnClickListener {
    private ImageView icon;
    private TextView nameText;
    private ImageView selectIcon;
    private TextView descText;
    private ItemClickListener listener;

    public ChannelItemView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.poly_view_auto_sign_channel_item, this, true);
        icon = (ImageView) findViewById(R.id.poly_sign_item_image);
        nameText = (TextView) findViewById(R.id.poly_sign_item_name);
        selectIcon = (ImageView) findViewById(R.id.poly_sign_item_select_view);
        descText = (TextView) findViewById(R.id.poly_sign_channel_desc_view);
        this.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks before bind are ignored, since no listener is stored yet.
        if (listener != null) {
            listener.onItemClick(this);
        }
    }

    /**
     * State 1 shows the checked drawable and any other state the unchecked one. The description is
     * shown only when non-empty; the list builds new rows on every render, so no old text carries
     * over.
     */
    public void bind(SignChannel channel, ItemClickListener listener) {
        ImageLoader2.getInstance().display(icon, channel.getIcon());
        nameText.setText(channel.getName());
        final int state = channel.getState();
        selectIcon.setImageResource(state == 1 ? R.drawable.channel_checked : R.drawable.unchecked);
        this.listener = listener;

        final String desc = channel.getDesc();
        if (!TextUtils.isEmpty(desc)) {
            descText.setText(desc);
            descText.setVisibility(VISIBLE);
        }
    }

    public interface ItemClickListener {
        void onItemClick(ChannelItemView target);
    }

}
