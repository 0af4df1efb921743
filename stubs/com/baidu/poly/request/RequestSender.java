// Stand-in for the Poly cashier SDK's request-sender interface (com.baidu.poly.request.RequestSender), written from
// HttpRequester's override.
package com.baidu.poly.request;

import com.baidu.poly.http.net.PolyRequestConfig;
import com.baidu.poly.http.net.callback.StringCallBack;

public interface RequestSender {
    void send(PolyRequestConfig config, StringCallBack callback);
}
