// Stand-in for the Poly cashier SDK's signing-result notifier (com.baidu.poly.core.result.PolyResultNotifier): logged,
// as there is no pending cashier call to answer.
package com.baidu.poly.core.result;

import android.util.Log;

public class PolyResultNotifier {
    private static final PolyResultNotifier INSTANCE = new PolyResultNotifier();

    public static PolyResultNotifier getInstance() {
        return INSTANCE;
    }

    public void notifyResult(int errorCode, int sdkErrorCode, String errTag, Object extra) {
        Log.d("PolyCashier", "sign result " + errorCode + " " + sdkErrorCode + " " + errTag);
    }
}
