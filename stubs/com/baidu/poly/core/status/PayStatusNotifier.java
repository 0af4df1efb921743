// Stand-in for the Poly cashier SDK's pay-status notifier (com.baidu.poly.core.status.PayStatusNotifier): logged.
package com.baidu.poly.core.status;

import android.util.Log;

public final class PayStatusNotifier {
    private PayStatusNotifier() {}

    public static void sendStatus(int status) {
        Log.d("PolyCashier", "pay status " + status);
    }
}
