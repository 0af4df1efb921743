// Stand-in for the Poly cashier SDK's text-response callback (com.baidu.poly.http.net.callback.StringCallBack).
package com.baidu.poly.http.net.callback;

public abstract class StringCallBack {
    /** The response body as the caller gets it; encrypted bodies are the SDK's and are passed on as they came. */
    public String parseResponse(String url, boolean encrypt, String body) {
        return body;
    }

    public void onSuccess(String response, int httpCode) {}

    public void onError(Throwable error, int httpCode, String errorMsg) {}
}
