/*
 * Sends one HTTP request per PolyRequestConfig with HttpURLConnection on the shared thread pool
 * and delivers the outcome to a StringCallBack. The offline check and its error run synchronously
 * on the calling thread. Every other callback is posted to a Handler on the main looper, and a 2xx
 * body is parsed on the worker before that post. Each failure path also records a statistics event
 * named "1" with the request path and the error as JSON.
 */
package com.baidu.poly.request;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.poly.R;
import com.baidu.poly.app.AppContext;
import com.baidu.poly.core.error.ErrorInfo;
import com.baidu.poly.http.Headers;
import com.baidu.poly.http.RequestSigner;
import com.baidu.poly.http.api.UrlUtil;
import com.baidu.poly.http.net.PolyRequestConfig;
import com.baidu.poly.http.net.callback.StringCallBack;
import com.baidu.poly.statistics.PageStatistics;
import com.baidu.poly.statistics.StatisticsEvent;
import com.baidu.poly.statistics.StatisticsUtil;
import com.baidu.poly.thread.ThreadPoolUtil;
import com.baidu.poly.util.IoUtil;
import com.baidu.poly.util.Logger;
import com.baidu.poly.util.NetworkUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpRequester implements RequestSender {

    /**
     * Bound to the main looper in the constructor; all success and error callbacks from the worker
     * go through it.
     */
    private Handler mainHandler;

    public HttpRequester() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Static accessor the anonymous runnables use to reach mainHandler.
     */
    public static Handler getHandler(HttpRequester httpRequester) {
        return httpRequester.mainHandler;
    }

    private void sendRequest(final PolyRequestConfig config, final StringCallBack callback) {
        // When offline, no worker is started: onError gets code 119501 and the common error text
        // directly on the caller's thread, and nothing is sent.
        if (!NetworkUtil.isNetworkAvailable()) {
            Exception exception = new Exception("network error");
            callback.onError(exception, 119501,
                    AppContext.getContext().getResources().getString(R.string.common_error_tips));
            StatisticsUtil.record(
                    new StatisticsEvent("1")
                            .addParam("path", UrlUtil.getPath(config.getUrl()))
                            .addParam("errMsg", new ErrorInfo("", exception).toJson()));
            return;
        }
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                // Start time is recorded under an empty key before any network work.
                PageStatistics.recordStart("", System.currentTimeMillis());
                InputStream in = null;
                String requestBody = config.getBody();
                Headers headers = config.getHeaders();
                boolean isEncrypt = config.isEncrypt();
                final String path = UrlUtil.getPath(config.getUrl());
                DataOutputStream outputStream = null;
                try {
                    // Signing must run before the loop below, because only what is in headers at
                    // that point is copied onto the connection.
                    RequestSigner.sign(config, headers, false);
                    HttpURLConnection conn = (HttpURLConnection) new URL(config.getUrl()).openConnection();
                    for (Map.Entry<String, String> entry : headers.map().entrySet()) {
                        conn.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                    conn.setConnectTimeout(config.getConnectTimeout());
                    conn.setReadTimeout(config.getReadTimeout());
                    // Timeouts are in milliseconds, as HttpURLConnection expects. The method
                    // string is set as given, and only the exact string "POST" sends a body.
                    conn.setRequestMethod(config.getMethod());
                    if (TextUtils.equals(config.getMethod(), "POST")) {
                        conn.setDoInput(true);
                        conn.setDoOutput(true);
                        conn.setUseCaches(false);
                        // getBytes uses the platform default charset, and Content-Length is the
                        // byte count, not the character count; with UTF-8 a body of two Chinese
                        // characters gives 6. A null body throws here and ends in the -1000 error
                        // path.
                        byte[] buffer = requestBody.getBytes();
                        conn.setRequestProperty("Content-Length", String.valueOf(buffer.length));
                        conn.setRequestProperty("Content-Type", config.getContentType());
                        // Headers and length are fixed before connect, and writing to
                        // getOutputStream afterwards sends the body.
                        conn.connect();
                        outputStream = new DataOutputStream(conn.getOutputStream());
                        outputStream.write(buffer);
                        outputStream.flush();
                    }
                    // For methods other than POST no output stream is opened, and this call is
                    // what performs the request.
                    final int responseCode = conn.getResponseCode();
                    // Only 200 through 299 count as success; for example, 204 goes here and 304
                    // goes to the error branch.
                    if (responseCode >= 200 && responseCode <= 299) {
                        in = conn.getInputStream();
                        if (callback != null) {
                            // The callback decodes the body on this worker thread, using the
                            // encryption flag from config, so only the finished string is posted
                            // to the main thread. An exception from parsing goes to the catch
                            // block below.
                            final String response = callback
                                    .parseResponse(config.getUrl(), isEncrypt, IoUtil.readStream(in));
                            getHandler(HttpRequester.this).post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess(response, responseCode);
                                }
                            });
                        }
                    } else {
                        in = conn.getErrorStream();
                        if (callback != null) {
                            // The error body is read on the worker. The exception, the statistics
                            // record and onError all happen later on the main thread, with the
                            // HTTP status as the code.
                            final String s = IoUtil.readStream(in);
                            getHandler(HttpRequester.this).post(new Runnable() {
                                @Override
                                public void run() {
                                    IOException exception =
                                            new IOException("status code " + responseCode + ", response " + s);
                                    StatisticsUtil.record(
                                            new StatisticsEvent("1")
                                                    .addParam("path", path)
                                                    .addParam("errMsg", new ErrorInfo("", exception).toJson()));
                                    callback.onError(exception, responseCode, AppContext.getContext().getResources()
                                            .getString(R.string.poly_error_tips));
                                }
                            });
                        }
                    }
                } catch (final Throwable t) {
                    // Any throwable from signing, connecting, I/O or parsing ends here. It is
                    // recorded and logged on the worker, then reported to the callback on the main
                    // thread with code -1000.
                    StatisticsUtil.record(new StatisticsEvent("1")
                            .addParam("path", path)
                            .addParam("errMsg", new ErrorInfo("", t).toJson()));
                    Logger.error(config.getMethod() + " FAILED", t);
                    if (callback != null) {
                        getHandler(HttpRequester.this).post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(t, -1000, AppContext.getContext().getResources()
                                        .getString(R.string.poly_error_tips));
                            }
                        });
                    }
                } finally {
                    // Closes the response stream and, for POST, the body stream.
                    IoUtil.closeAll(in, outputStream);
                }
            }
        });
    }

    @Override
    public void send(final PolyRequestConfig config, final StringCallBack callback) {
        sendRequest(config, callback);
    }
}
