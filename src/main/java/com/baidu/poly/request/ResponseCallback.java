/*
 * Adapter between a request and the caller's StringCallBack that reposts each outcome, as a
 * SuccessPoster or ErrorPoster, onto the handler BdtlsRequester.getHandler returns for its
 * requester. If the wrapped callback or that handler is null, the outcome is dropped silently.
 */
package com.baidu.poly.request;

import com.baidu.poly.http.net.PolyRequestConfig;
import com.baidu.poly.http.net.callback.StringCallBack;

class ResponseCallback extends StringCallBack {

    final BdtlsRequester requester;
    final StringCallBack callback;
    final PolyRequestConfig config;

    public ResponseCallback(BdtlsRequester bdtlsRequester, StringCallBack httpCallback, PolyRequestConfig httpConfig) {
        this.requester = bdtlsRequester;
        this.callback = httpCallback;
        this.config = httpConfig;
    }

    @Override
    public void onSuccess(final String response, final int httpResult) {
        if (callback != null && BdtlsRequester.getHandler(requester) != null) {
            BdtlsRequester.getHandler(requester).post(new SuccessPoster(this, response, httpResult));
        }
    }

    @Override
    public void onError(final Throwable error, final int httpResult, final String errorMsg) {
        if (callback != null && BdtlsRequester.getHandler(requester) != null) {
            BdtlsRequester.getHandler(requester).post(new ErrorPoster(this, error, httpResult, errorMsg));
        }
    }
}
