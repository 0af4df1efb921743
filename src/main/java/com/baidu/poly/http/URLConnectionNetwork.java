/*
 * Implements HttpNetwork on top of HttpManager. Each call builds a fresh PolyRequestConfig holding
 * the URL, body, headers, content type and encryption flags, and sends it. The StringCallBack
 * adapter passes the response data or the error straight on to the caller's Callback, skipping it
 * if the listener is null.
 */
package com.baidu.poly.http;

import android.os.Handler;
import android.os.Looper;

import com.baidu.poly.app.RequestBuilder;
import com.baidu.poly.http.net.HttpManager;
import com.baidu.poly.http.net.PolyRequestConfig;
import com.baidu.poly.http.net.callback.StringCallBack;
import com.baidu.poly.util.param.PolyParam;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class URLConnectionNetwork implements HttpNetwork {

    private static final String UTF_8 = "UTF-8";
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    public URLConnectionNetwork() {
        this(true);
    }

    public URLConnectionNetwork(boolean onUiBack) {
        this.onUiBack = onUiBack;
    }

    private boolean onUiBack;

    @Override
    public void doParamPost(String url, PolyParam polyParam, final Callback listener) {
        PolyRequestConfig requestConfig = new PolyRequestConfig();
        requestConfig.setUrl(url);
        String body = RequestBuilder.buildParamBody(polyParam);
        requestConfig.setBody(body);
        requestConfig.setHeaders(RequestBuilder.buildHeaders(body));
        requestConfig.setContentType("application/json");
        requestConfig.setEncrypt(true);
        requestConfig.setBdtls(listener.isBdtls());
        HttpManager.getInstance().post(requestConfig, new StringCallBack() {
            @Override
            public void onSuccess(String data, int respCode) {
                if (listener != null) {
                    listener.onSuccess(data);
                }

            }

            @Override
            public void onError(Throwable throwable, int errorCode, String notStandardErrorMessage) {
                if (listener != null) {
                    listener.onError(throwable, errorCode, notStandardErrorMessage);
                }

            }
        });
    }

    @Override
    public void doPost(String url, Headers headers, Forms forms, final Callback listener) {
        // The listener's isEncrypt picks the format. If it is encrypted, the forms become a JSON
        // body with generated headers, and the caller's headers are ignored. Otherwise the forms
        // are URL-encoded and the caller's headers are sent.
        boolean isEncrypt = listener.isEncrypt();

        PolyRequestConfig requestConfig = new PolyRequestConfig();
        requestConfig.setUrl(url);
        requestConfig.setEncrypt(isEncrypt);
        requestConfig.setBdtls(listener.isBdtls());
        if (isEncrypt) {
            String body = RequestBuilder.buildFormBody(forms);
            requestConfig.setBody(body);
            requestConfig.setHeaders(RequestBuilder.buildHeaders(body));
            requestConfig.setContentType("application/json");
        } else {
            requestConfig.setBody(getBody(forms));
            requestConfig.setHeaders(headers);
            requestConfig.setContentType("application/x-www-form-urlencoded");
        }
        HttpManager.getInstance().post(requestConfig, new StringCallBack() {
            @Override
            public void onSuccess(String data, int respCode) {
                if (listener != null) {
                    listener.onSuccess(data);
                }

            }

            @Override
            public void onError(Throwable throwable, int errorCode, String notStandardErrorMessage) {
                if (listener != null) {
                    listener.onError(throwable, errorCode, notStandardErrorMessage);
                }

            }
        });

    }

    @Override
    public void post(String url, Headers headers, Forms forms,
                     final Callback listener) {
        // The request is always a plain form post with encryption and bdtls off, whatever the
        // listener reports.
        PolyRequestConfig requestConfig = new PolyRequestConfig();
        requestConfig.setUrl(url);
        requestConfig.setHeaders(headers);
        requestConfig.setBody(getBody(forms));
        requestConfig.setContentType("application/x-www-form-urlencoded");
        requestConfig.setEncrypt(false);
        requestConfig.setBdtls(false);
        HttpManager.getInstance().post(requestConfig, new StringCallBack() {
            @Override
            public void onSuccess(String data, int respCode) {
                if (listener != null) {
                    listener.onSuccess(data);
                }

            }

            @Override
            public void onError(Throwable throwable, int errorCode, String notStandardErrorMessage) {
                if (listener != null) {
                    listener.onError(throwable, errorCode, notStandardErrorMessage);
                }

            }
        });
    }


    public void get(String url, Headers headers,
                    final Callback listener) {
        // No body is set, and encryption and bdtls are left unset on the config.
        final PolyRequestConfig requestConfig = new PolyRequestConfig();
        requestConfig.setUrl(url);
        requestConfig.setHeaders(headers);
        requestConfig.setContentType("application/x-www-form-urlencoded");
        HttpManager.getInstance().get(requestConfig, new StringCallBack() {
            @Override
            public void onSuccess(String data, int respCode) {
                if (listener != null) {
                    listener.onSuccess(data);
                }
            }

            @Override
            public void onError(Throwable throwable, int errorCode, String notStandardErrorMessage) {
                if (listener != null) {
                    listener.onError(throwable, errorCode, notStandardErrorMessage);
                }
            }
        });
    }

    private String getBody(Forms forms) {
        StringBuilder sb = new StringBuilder();
        // Only values are URL-encoded. Keys are appended as given, and each pair ends with "&".
        // For example, {a:"x y", b:"1"} gives "a=x+y&b=1&", in the map's iteration order.
        for (Map.Entry<String, String> entry : forms.map().entrySet()) {
            String value = null;
            try {
                // UTF-8 is a charset every Java platform must support, so the catch is not
                // expected to run.
                value = URLEncoder.encode(entry.getValue(), UTF_8);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            sb.append(entry.getKey()).append("=").append(value).append("&");
        }
        return sb.toString();
    }
}
