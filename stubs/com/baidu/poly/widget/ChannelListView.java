// Stand-in for the Poly cashier SDK's channel panel (com.baidu.poly.widget.ChannelListView), as the risk and lifecycle
// controllers drive it.
package com.baidu.poly.widget;

import android.os.Bundle;

import com.baidu.poly.wallet.PayParams;

public interface ChannelListView {
    Bundle getUserParam();

    void continuePay(boolean passed, PayParams payParams);

    void resetPayState();

    void closePay(boolean cancelled);

    void showLoading(String hint);

    void hideLoading();

    void showQueryFailView();

    void onPayResult(int status, String desc, String code, String extra, Object result, String payChannel);
}
