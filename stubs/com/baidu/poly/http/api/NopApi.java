// Stand-in for the Poly cashier SDK's gateway API (com.baidu.poly.http.api.NopApi). The payment gateway is not served:
// every call fails through its callback, on the main thread, so no channel, signing or order is ever granted. The
// sign request and the sign-URL request fail through the older two-argument onError, the form their callers override.
package com.baidu.poly.http.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.baidu.poly.http.Callback;
import com.baidu.poly.http.net.HttpManager;
import com.baidu.poly.util.param.PolyParam;

import java.io.IOException;

public class NopApi {
    private static final NopApi INSTANCE = new NopApi();

    private final Handler main = new Handler(Looper.getMainLooper());

    public static NopApi getInstance() {
        return INSTANCE;
    }

    public void requestChannels(Bundle params, boolean refresh, Callback callback) { fail(callback); }
    public void requestChannelList(PolyParam param, Callback callback) { fail(callback); }
    public void requestAutoSign(PolyParam param, Callback callback) { fail(callback); }
    public void applySign(PolyParam param, Callback callback) { failLegacy(callback); }
    public void querySignResult(Bundle params, Callback callback) { fail(callback); }
    public void querySignStatus(Bundle params, Callback callback) { fail(callback); }

    public void requestSignUrl(String token, String payChannelType, String merchantId, String bizNo, String agreeId,
                               Callback callback) {
        failLegacy(callback);
    }

    @SuppressWarnings("deprecation")
    private void failLegacy(final Callback callback) {
        if (callback != null) {
            main.post(() -> callback.onError(new IOException("no payment service"), "payment service unavailable"));
        }
    }

    private void fail(final Callback callback) {
        if (callback != null) {
            main.post(() -> callback.onError(new IOException("no payment service"), HttpManager.ERROR_NO_SERVICE,
                    "payment service unavailable"));
        }
    }
}
