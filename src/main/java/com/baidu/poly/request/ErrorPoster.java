/*
 * Runnable that reports a failed request. It uploads an event with the request URL, an empty
 * second argument and the error as JSON, then forwards error, code and message to the wrapped
 * callback of the ResponseCallback it was built with.
 */
package com.baidu.poly.request;

import com.baidu.poly.core.error.ErrorInfo;
import com.baidu.poly.http.net.PolyRequestConfig;

class ErrorPoster implements Runnable {

    final ResponseCallback outer;
    final Throwable error;
    final int code;
    final String message;

    public ErrorPoster(ResponseCallback outer, Throwable error, int code, String message) {
        this.outer = outer;
        this.error = error;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        ErrorInfo errorInfo = new ErrorInfo(error);
        PolyRequestConfig.uploadBdtlsEvent(outer.config.getUrl(), "", errorInfo.toJson());
        outer.callback.onError(error, code, message);
    }
}
