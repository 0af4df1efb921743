// Stand-in for the Poly cashier SDK's request description (com.baidu.poly.http.net.PolyRequestConfig): what the
// cashier's network code sets and reads.
package com.baidu.poly.http.net;

import android.util.Log;

import com.baidu.poly.http.Headers;

public class PolyRequestConfig {
    private String url;
    private final String method = "POST";
    private String body = "";
    private Headers headers = new Headers();
    private String contentType;
    private boolean encrypt;
    private final int connectTimeout = 15000;
    private final int readTimeout = 15000;

    /** BDTLS failures are a statistics event of the real SDK; no statistics server is called here. */
    public static void uploadBdtlsEvent(String url, String type, String errorJson) {
        Log.d("PolyStatistics", "bdtls " + url + " " + type + " " + errorJson);
    }

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getMethod() { return method; }
    public String getBody() { return body; }
    public void setBody(String body) { this.body = body; }
    public Headers getHeaders() { return headers; }
    public void setHeaders(Headers headers) { this.headers = headers != null ? headers : new Headers(); }
    public String getContentType() { return contentType; }
    public void setContentType(String contentType) { this.contentType = contentType; }
    public boolean isEncrypt() { return encrypt; }
    public void setEncrypt(boolean encrypt) { this.encrypt = encrypt; }
    /** No BDTLS transport exists in this build, so the flag changes nothing. */
    public void setBdtls(boolean bdtls) { }
    public int getConnectTimeout() { return connectTimeout; }
    public int getReadTimeout() { return readTimeout; }
}
