// Stand-in for the Poly cashier SDK's transport (com.baidu.poly.http.net.HttpManager). The payment gateway is not
// served to this build, so no request leaves the device: every call fails, on the main thread, as a network error.
package com.baidu.poly.http.net;

import android.os.Handler;
import android.os.Looper;

import com.baidu.poly.http.net.callback.StringCallBack;

import java.io.IOException;

public class HttpManager {
    public static final int ERROR_NO_SERVICE = -1000;

    private static final HttpManager INSTANCE = new HttpManager();

    private final Handler main = new Handler(Looper.getMainLooper());

    public static HttpManager getInstance() {
        return INSTANCE;
    }

    public void post(PolyRequestConfig config, StringCallBack callback) {
        fail(config, callback);
    }

    public void get(PolyRequestConfig config, StringCallBack callback) {
        fail(config, callback);
    }

    private void fail(final PolyRequestConfig config, final StringCallBack callback) {
        if (callback == null) {
            return;
        }
        main.post(() -> callback.onError(new IOException("no payment service: " + config.getUrl()),
                ERROR_NO_SERVICE, "payment service unavailable"));
    }
}
