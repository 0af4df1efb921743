// Stand-in for the Poly cashier SDK's pay-result dispatcher (com.baidu.poly.core.result.PayResultDispatcher): the
// cashier screens report their outcome here; with the stand-in cashier there is no pending pay call to answer, so
// the outcome is logged.
package com.baidu.poly.core.result;

import android.util.Log;

public class PayResultDispatcher {
    private static final PayResultDispatcher INSTANCE = new PayResultDispatcher();

    public static PayResultDispatcher getInstance() {
        return INSTANCE;
    }

    public void dispatch(int status, int code, String msg, Object extra) {
        Log.d("PolyCashier", "pay result " + status + " " + code + " " + msg);
    }
}
