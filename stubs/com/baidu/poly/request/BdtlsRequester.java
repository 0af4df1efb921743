// Stand-in for the Poly cashier SDK's BDTLS requester (com.baidu.poly.request.BdtlsRequester), as its response posters
// use it: a main-thread handler, and the response passed on as it came (no BDTLS session exists in this build).
package com.baidu.poly.request;

import android.os.Handler;
import android.os.Looper;

public class BdtlsRequester {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static Handler getHandler(BdtlsRequester requester) {
        return requester == null ? null : requester.handler;
    }

    public static String parseResponse(BdtlsRequester requester, String response) {
        return response;
    }
}
