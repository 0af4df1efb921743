package com.baidu.poly.http;

import com.baidu.poly.util.param.PolyParam;

public interface HttpNetwork {
    /**
     * @param baseUrl 请求 url
     * @param forms   请求参数
     * @param listener    回调接口
     */
    public void post(String baseUrl, Headers headers, Forms forms, final Callback listener);
    /**
     * doParamPost sends a PolyParam in place of headers and forms. Results arrive through
     * Callback.
     */
    public void doParamPost(String baseUrl, PolyParam polyParam, final Callback listener);
    public void doPost(String baseUrl, Headers headers, Forms forms, final Callback listener);

}
