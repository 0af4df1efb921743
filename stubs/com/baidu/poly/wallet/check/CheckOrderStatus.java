// Stand-in for the Poly cashier SDK's order-status queries (com.baidu.poly.wallet.check.CheckOrderStatus). Billing is
// not served: no order is ever found paid, so every query reports an error on the main thread.
package com.baidu.poly.wallet.check;

import android.os.Handler;
import android.os.Looper;

import com.baidu.poly.util.param.PolyParam;

public final class CheckOrderStatus {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final String NO_SERVICE = "payment service unavailable";

    private CheckOrderStatus() {}

    public static void queryStatus(PolyParam param, OrderStatusCallback callback) {
        fail(callback);
    }

    public static void queryOrderStatus(OrderStatusCallback callback) {
        fail(callback);
    }

    public static void queryPayResult(OrderStatusCallback callback) {
        fail(callback);
    }

    private static void fail(final OrderStatusCallback callback) {
        if (callback != null) {
            MAIN.post(() -> callback.onError(NO_SERVICE));
        }
    }
}
