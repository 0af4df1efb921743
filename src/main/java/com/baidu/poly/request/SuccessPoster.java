/*
 * Runnable that passes the raw response through BdtlsRequester.parseResponse for its requester,
 * then calls the wrapped callback's onSuccess with the result and the original status code.
 */
package com.baidu.poly.request;

class SuccessPoster implements Runnable {

    final ResponseCallback outer;
    final String response;
    final int statusCode;

    public SuccessPoster(ResponseCallback outer, String response, int statusCode) {
        this.outer = outer;
        this.response = response;
        this.statusCode = statusCode;
    }

    @Override
    public void run() {
        outer.callback.onSuccess(BdtlsRequester.parseResponse(outer.requester, response), statusCode);
    }
}
