// Stand-in for the Poly cashier SDK's record upload (com.baidu.poly.http.api.NetWorkApiKt). The settlement server is not
// served: uploads fail with result -1.
package com.baidu.poly.http.api;

import com.baidu.poly.settle.SettleResultListener;

import org.json.JSONArray;

public final class NetWorkApiKt {
    private NetWorkApiKt() {}

    public static void sendRecords(JSONArray records, SettleResultListener listener) {
        if (listener != null) {
            listener.onResult(-1, "settlement service unavailable");
        }
    }
}
