// Stand-in for the Poly cashier SDK's order-status queries (com.baidu.poly.wallet.check.CheckOrderStatus). Billing is
// not served: on the main thread, an order or pay result is never found paid (onFail), and a signing status cannot be
// had (onError).
package com.baidu.poly.wallet.check;

import android.os.Handler;
import android.os.Looper;

import com.baidu.poly.util.param.PolyParam;

public final class CheckOrderStatus {
    /** The error number reported for an order that is not paid. */
    public static final String ERR_NOT_PAID = "-1";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private CheckOrderStatus() {}

    public static void queryStatus(PolyParam param, final OrderStatusCallback callback) {
        if (callback != null) {
            MAIN.post(() -> callback.onError("payment service unavailable"));
        }
    }

    public static void queryOrderStatus(OrderStatusCallback callback) {
        notPaid(callback);
    }

    public static void queryPayResult(OrderStatusCallback callback) {
        notPaid(callback);
    }

    private static void notPaid(final OrderStatusCallback callback) {
        if (callback != null) {
            MAIN.post(() -> callback.onFail(ERR_NOT_PAID));
        }
    }
}
