// Stand-in for the Poly cashier SDK's membership-offer toggle listener (com.baidu.poly.widget.duvip.DuVipSelectListener).
package com.baidu.poly.widget.duvip;

import com.baidu.poly.wallet.calculate.CalculatePriceCallBack;

public interface DuVipSelectListener {
    void requestToggle(boolean select, CalculatePriceCallBack callBack);

    void onSelectSuccess();

    void onSelectFailed(int statusCode, String message);
}
