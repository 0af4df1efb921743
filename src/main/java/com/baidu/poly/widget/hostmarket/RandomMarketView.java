/*
 * Displays a channel's display name and subtitle in a fixed layout with no user interaction;
 * bindData fills the two text views.
 */
package com.baidu.poly.widget.hostmarket;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.poly.R;
import com.baidu.poly.widget.ChannelInfo;

/**
 * 随机营销
 */
public class RandomMarketView extends FrameLayout implements MarketView {

    private TextView subtitleView;
    private TextView titleView;

    public RandomMarketView(Context context) {
        super(context);
        initView();
    }

    /**
     * 初始化
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.poly_view_random_marekt, this, true);
        titleView = (TextView) findViewById(R.id.poly_random_market_title);
        subtitleView = (TextView) findViewById(R.id.poly_random_market_subtitle);
    }

    /**
     * No-op because this view has nothing clickable to report.
     */
    @Override
    public void setListener(HostMarketView.HostMarketListener listener) {
        // 暂无交互
    }

    public void bindData(ChannelInfo info) {
        // A null info returns before touching either view, so any earlier text stays.
        if (info == null) {
            return;
        }
        String title = info.getDisplayName();
        String subTitle = info.getSubtitle();
        if (titleView != null) {
            titleView.setText(title);
        }
        if (subtitleView != null) {
            subtitleView.setText(subTitle);
        }
    }
}
