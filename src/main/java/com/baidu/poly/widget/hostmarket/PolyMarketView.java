/*
 * Hosts a single marketing view chosen by the channel's market type. showMarket clears the inner
 * container, then adds a RandomMarketView for type 4 or a HostMarketView for type 1, and hides
 * itself for any other type. Only the host view is stored as marketListener, so setListener
 * reaches it only when called after showMarket has bound a type 1 channel.
 */
package com.baidu.poly.widget.hostmarket;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.poly.R;
import com.baidu.poly.widget.ChannelInfo;

/**
 * 营销容器
 */
public class PolyMarketView extends FrameLayout implements MarketView {

    private FrameLayout marketContainer;
    private MarketView marketListener;

    public PolyMarketView(Context context) {
        this(context, null);
    }

    public PolyMarketView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PolyMarketView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * 初始化
     *
     * @param context
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.poly_view_market, this, true);
    }

    /**
     * Looks up the inner container once and caches it for later calls.
     */
    public FrameLayout getMarketView() {
        if (marketContainer == null) {
            marketContainer = (FrameLayout) findViewById(R.id.poly_market_view);
        }
        return marketContainer;
    }

    @Override
    public void setListener(HostMarketView.HostMarketListener listener) {
        // Before any type 1 channel is shown, marketListener is null and the listener is dropped;
        // after a later type 4 channel it still points at the last host view.
        if (marketListener != null) {
            marketListener.setListener(listener);
        }
    }

    /**
     * 显示内容
     *
     * @param channelInfo
     */
    public void showMarket(final ChannelInfo channelInfo) {
        // A null channel returns early and leaves the current visibility and content untouched.
        if (channelInfo == null) {
            return;
        }
        int channelStyle = channelInfo.getMarketType();
        if (4 == channelStyle) {
            setVisibility(View.VISIBLE);
            // Clearing first keeps at most one marketing view in the container.
            getMarketView().removeAllViews();
            RandomMarketView randomMarketView = new RandomMarketView(getContext());
            getMarketView().addView(randomMarketView);
            randomMarketView.bindData(channelInfo);
        } else if (1 == channelStyle) {
            setVisibility(View.VISIBLE);
            getMarketView().removeAllViews();
            HostMarketView hostMarketView = new HostMarketView(getContext());
            setMarketListener(hostMarketView);
            getMarketView().addView(hostMarketView);
            hostMarketView.setChannel(channelInfo);
        } else {
            setVisibility(View.GONE);
        }
    }

    public void setMarketListener(MarketView marketListener) {
        this.marketListener = marketListener;
    }

}
