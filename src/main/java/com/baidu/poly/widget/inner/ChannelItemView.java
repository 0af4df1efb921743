/*
 * Shows one payment channel as a clickable list row. The constructor inflates the row layout and
 * caches its child views. bind() copies a ChannelInfo's name, icons, description, selection state
 * and availability into those views, and keeps the click listener only for available channels.
 * onClick() reads the ChannelInfo stored by bind(), so bind() must run before the row can be
 * clicked. A disabled channel (disableState 1) swallows clicks even when a listener was kept.
 */
package com.baidu.poly.widget.inner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.poly.R;
import com.baidu.poly.image.ImageLoader2;
import com.baidu.poly.widget.ChannelInfo;

public class ChannelItemView extends RelativeLayout implements View.OnClickListener {

    private ImageView iconView;
    private TextView nameView;
    /**
     * Assigned only by bind() when getAvailable() is 1, so it stays null for a row bound only to
     * unavailable channels.
     */
    private OnItemClickListener listener;
    private ImageView selectView;
    /**
     * Set by bind() and dereferenced unguarded in onClick().
     */
    private ChannelInfo channelInfo;
    private ImageView secondIconView;
    private TextView descView;
    private View selectBgView;
    private TextView disableDescView;

    public interface OnItemClickListener {
        void onItemClick(ChannelItemView view);
    }

    /**
     * Has no members; bind() accepts an instance as its third argument.
     */
    public interface ItemTag {
        // marker
    }

    public ChannelItemView(Context context) {
        this(context, null);
    }

    public ChannelItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChannelItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // attachToRoot is true, so the inflated views become children of this RelativeLayout and
        // the findViewById calls below resolve against this row.
        LayoutInflater.from(context).inflate(R.layout.poly_view_channel_list_inner_item, this, true);
        iconView = findViewById(R.id.channel_icon_view);
        nameView = findViewById(R.id.channel_name_view);
        descView = findViewById(R.id.channel_desc_view);
        selectView = findViewById(R.id.channel_select_view);
        TextView installmentTitleView = findViewById(R.id.installmentTitle);
        disableDescView = findViewById(R.id.poly_sdk_pay_channel_disable_desc);
        secondIconView = findViewById(R.id.poly_channel_second_icon);
        selectBgView = findViewById(R.id.poly_inner_select_bg);
        // The whole row is the touch target; the check icon and other children don't take their
        // own clicks here.
        setOnClickListener(this);
    }

    /**
     * For example, getIsSelected() == 1 shows a coloured oval behind the check and the checked
     * icon. getAvailable() == 0 dims the icon, name and description to 0.4 alpha, hides the check
     * mark and leaves the listener unset, so clicks do nothing.
     */
    public void bind(ChannelInfo channelInfo, OnItemClickListener listener, ItemTag tag) {
        this.channelInfo = channelInfo;
        String channelName = channelInfo.getName();
        String disabledDesc = channelInfo.getDesc();
        String channelIconUrl = channelInfo.getIcon();

        int channelSelectState = channelInfo.getIsSelected();
        int isSelectable = channelInfo.getAvailable();
        String secondIconUrl = channelInfo.getSecondIcon();
        // A null select colour is normalised so createColorDrawable() never receives null.
        String gradientColor = TextUtils.isEmpty(channelInfo.getSelectBgColor()) ? "" : channelInfo.getSelectBgColor();

        ImageLoader2.getInstance().load(iconView, channelIconUrl);

        nameView.setText(channelName);

        // Only the value 1 counts as selected; any other value shows the unchecked state and hides
        // the background.
        if (channelSelectState == 1) {
            GradientDrawable gradientDrawable = createColorDrawable(gradientColor);
            selectBgView.setVisibility(View.VISIBLE);
            selectBgView.setBackground(gradientDrawable);
            selectView.setImageResource(R.drawable.poly_inner_item_channel_checked);
        } else {
            selectBgView.setVisibility(View.GONE);
            selectView.setImageResource(R.drawable.unchecked);
        }

        // Availability decides whether clicks reach the caller: only 1 stores the listener.
        if (1 == isSelectable) {
            this.listener = listener;
        } else {
            iconView.setAlpha(0.4f);
            nameView.setAlpha(0.4f);
            descView.setAlpha(0.4f);
            selectView.setVisibility(GONE);
        }

        // 渠道不可用时置灰
        if ((1 == channelInfo.disableState) && !TextUtils.isEmpty(channelInfo.disableDesc)) {
            try {
                nameView.setTextColor(Color.parseColor(""));
            } catch (Exception e) {
                // 颜色格式错误时保留默认颜色
            }
            disableDescView.setVisibility(View.VISIBLE);
            disableDescView.setText(channelInfo.disableDesc);
            selectView.setAlpha(0.4f);
        } else {
            try {
                nameView.setTextColor(Color.parseColor(""));
            } catch (Exception e) {
                // 颜色格式错误时保留默认颜色
            }
            disableDescView.setVisibility(View.GONE);
            selectView.setAlpha(1f);
        }

        // The description row is only shown when there is text; its colour is applied only when
        // getDescColor() is non-empty and parses, otherwise the layout colour stays.
        if (!TextUtils.isEmpty(disabledDesc)) {
            String descColor = channelInfo.getDescColor();
            if (!TextUtils.isEmpty(descColor)) {
                try {
                    descView.setTextColor(Color.parseColor(descColor));
                } catch (Exception e) {
                    // 颜色格式错误时保留默认颜色
                }

            }
            descView.setText(disabledDesc);
            descView.setVisibility(VISIBLE);
        }

        // An empty second-icon URL hides that view, so no image load is started for it.
        if (TextUtils.isEmpty(secondIconUrl)) {//视为不需要二级信息
            secondIconView.setVisibility(View.GONE);
        } else {
            secondIconView.setVisibility(View.VISIBLE);
            ImageLoader2.getInstance().load(secondIconView, secondIconUrl);
        }


    }

    /**
     * Builds the oval background behind a selected row; when the colour string fails to parse, the
     * drawable keeps no fill colour rather than throwing.
     */
    private GradientDrawable createColorDrawable(String gradientColor) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        try {
            gradientDrawable.setColor(Color.parseColor(gradientColor));
        } catch (Exception e) {
            // 颜色格式错误时保留默认颜色
        }

        gradientDrawable.setShape(GradientDrawable.OVAL);
        return gradientDrawable;
    }

    @Override
    public void onClick(View v) {
        // A disabled channel swallows the click before the listener is consulted.
        if (1 == channelInfo.disableState) {
            return;
        }

        // Null when the bound channel was not available, so the click is dropped.
        if (listener != null) {
            listener.onItemClick(ChannelItemView.this);
        }

    }

    public void setShowInstallDetail(boolean show) {
    }
}
