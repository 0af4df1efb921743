// Stand-in for the Poly cashier SDK's order-status callback (com.baidu.poly.wallet.check.OrderStatusCallback).
package com.baidu.poly.wallet.check;

public abstract class OrderStatusCallback {
    public void onSuccess() {}

    public void onFail(String errNo) {}

    public void onError(String msg) {}
}
