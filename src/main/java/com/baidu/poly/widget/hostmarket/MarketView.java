package com.baidu.poly.widget.hostmarket;

/**
 * A marketing view of the cashier that takes the host's market listener.
 */
public interface MarketView {
    void setListener(HostMarketView.HostMarketListener listener);
}
